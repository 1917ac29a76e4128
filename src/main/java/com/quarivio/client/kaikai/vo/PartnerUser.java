/*
 * Holds a partner user's nickname, password, gender and image URL, filled by the inner XmlParser
 * from element callbacks. Each start tag opens a fresh buffer and text is appended to it. The end
 * tag stores the text in the field matching the element name. Other names are ignored, and the
 * buffer is cleared after every end tag.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PartnerUser {

	/** 昵称 */
	private String nickname;
	/** 登录密码 */
	private String password;
	/** 性别 */
	private String gender;
	/** 头像图片URL */
	private String image_url;

	public XmlParser getPartnerParser() {
		return partnerParser;
	}

	private XmlParser partnerParser;

	public PartnerUser() {
		partnerParser = new XmlParser();
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String username) {
		this.nickname = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String token) {
		this.password = token;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getImageurl() {
		return image_url;
	}

	public void setImageurl(String image_url) {
		this.image_url = image_url;
	}

	public class XmlParser implements XmlParserInterface {
		private StringBuffer buffer;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// A new buffer per start tag means only the text after the latest start tag is stored
			// at the next end tag.
			buffer = new StringBuffer();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if ("nickname".equals(localName)) {
				setNickname(buffer.toString());
			} else if ("password".equals(localName)) {
				setPassword(buffer.toString());
			} else if ("gender".equals(localName)) {
				setGender(buffer.toString());
			} else if ("image_url".equals(localName)) {
				setImageurl(buffer.toString());
			}
			// Clearing here drops text between sibling elements, because characters appends only
			// while a buffer exists.
			buffer = null;
		}
	}
}
