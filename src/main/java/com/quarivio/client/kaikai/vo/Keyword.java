/*
 * Holds one keyword taken from an element's text. Any end tag, whatever its name, stores the text
 * gathered since the last reset.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 热词（keyword），取元素的文本
 */
public class Keyword {
	private String keyword;

	private XmlParser keywordParser = new XmlParser();

	/**
	 * Keywords 连同 keyword 的起止标签一并转发；起始标签未转发时（KeyPhraseSingle）文本照样收集，
	 * 结束标签时保存。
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
			// Creating the buffer here lets text be captured even when no start tag was forwarded.
			// Stray chunks after an end tag are simply replaced by the next start.
			if (buffer == null) {
				buffer = new StringBuffer();
			}
			buffer.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (buffer != null) {
				setKeyword(buffer.toString());
			}
			buffer = null;
		}
	}

	public XmlParser getKeywordParser() {
		return keywordParser;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
