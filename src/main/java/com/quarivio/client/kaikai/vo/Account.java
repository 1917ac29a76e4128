/*
 * Holds one bound partner account as a name and account pair, filled from XML by its own nested
 * parser. Each start tag opens a fresh text buffer and character chunks are appended to it. The
 * end tag named name or account copies the buffered text into that field.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 已绑定的第三方账号（account）：name 为网站 key，account 为绑定的账号名
 */
public class Account {
	private String name;
	private String account;

	/**
	 * One parser instance is created with the object and returned on every call, so every event it
	 * receives writes into this Account.
	 */
	private XmlParser parser = new XmlParser();

	public class XmlParser implements XmlParserInterface {
		private StringBuffer buffer = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			buffer = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (buffer == null) {
				return;
			}
			if ("name".equals(localName)) {
				setName(buffer.toString());
			} else if ("account".equals(localName)) {
				setAccount(buffer.toString());
			}
			// Clearing the buffer means text after an end tag, such as whitespace between
			// siblings, is ignored until the next start tag. It also lets the enclosing element's
			// end tag return early.
			buffer = null;
		}
	}

	public XmlParser getAccountParser() {
		return parser;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
