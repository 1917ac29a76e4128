/*
 * Holds a username and token pair read from XML by a nested parser. Each start tag opens a fresh
 * buffer and text is appended while it is open. The username or token end tag copies the text into
 * that field.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 第三方登录后的开开凭据（login_token），用作 HTTP Basic 的用户名和密码
 */
public class LoginToken {
	private String username;
	private String token;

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
			if ("username".equals(localName)) {
				setUsername(buffer.toString());
			} else if ("token".equals(localName)) {
				setToken(buffer.toString());
			}
			// Clearing the buffer lets the enclosing element's end tag fall through the null check
			// instead of re-storing text.
			buffer = null;
		}
	}

	public XmlParser getPartnerParser() {
		return parser;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
