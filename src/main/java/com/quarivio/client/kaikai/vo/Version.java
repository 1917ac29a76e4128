/*
 * Holds an update check result read from XML. The nested parser buffers each element's text and
 * stores it on the action, message, url or ver end tag, parsing action as an int.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 升级检查结果（version）
 */
public class Version {
	/**
	 * Until a non-empty action is parsed the field keeps Java's default 0, the same value the
	 * comment gives to being up to date.
	 */
	private int action;//-1 强制升级，0 已是最新，1/2 可选升级
	private String message;
	private String url;//新版本下载地址
	private String ver;

	private XmlParser versionParser = new XmlParser();

	/**
	 * 解析 version 的子元素 action、message、url、ver；空的 action 保留原值。
	 */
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
			String value = buffer.toString();
			// The text "-1" parses to -1. An empty action falls past the other tag names and
			// leaves the field as it was.
			if ("action".equals(localName) && !"".equals(value)) {
				setAction(Integer.parseInt(value));
			} else if ("message".equals(localName)) {
				setMessage(value);
			} else if ("url".equals(localName)) {
				setUrl(value);
			} else if ("ver".equals(localName)) {
				setVer(value);
			}
			buffer = null;
		}
	}

	public XmlParser getVersionParser() {
		return versionParser;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
