/*
 * Holds one contact number or address in no, filled by a nested parser. It opens a buffer on each
 * start tag, appends text while the buffer is open, and stores the text when the no element
 * closes. Phone and Im reuse this parser unchanged under their own accessor names.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 可邀请的联系方式（email 等）：no 为地址/号码
 */
public class Email {
	private String no;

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
			if ("no".equals(localName)) {
				setNo(buffer.toString());
			}
			buffer = null;
		}
	}

	public XmlParser getEmailParser() {
		return parser;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}
}
