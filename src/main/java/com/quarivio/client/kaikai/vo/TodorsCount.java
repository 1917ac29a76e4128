/*
 * Adds a me value on top of VisitorsCount and parses both from one stream. Its parser keeps its
 * own buffer for me. It forwards start tags, and also text and end tags while its own buffer is
 * open, to the inherited parser returned by getUserConciseParser.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 想来的人数（todors_count）：VisitorsCount 的 friend、total，加上 me（"1" 表示我也想来）
 */
public class TodorsCount extends VisitorsCount {
	private String me;

	private XmlParser todorsCountParser = new XmlParser();

	/**
	 * 读取 me，其余元素交给 VisitorsCount 的解析器。
	 */
	public class XmlParser implements XmlParserInterface {
		private StringBuffer buffer = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			buffer = new StringBuffer();
			getUserConciseParser().StartElement(uri, localName, name, attributes);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
				getUserConciseParser().characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Returning here also skips the forward below. So an end tag arriving with no open
			// buffer, such as the one closing the outer element, never reaches the parent parser.
			if (buffer == null) {
				return;
			}
			if ("me".equals(localName)) {
				setMe(buffer.toString());
			}
			buffer = null;
			getUserConciseParser().endElement(uri, localName, name);
		}
	}

	public XmlParser getTodorsCountParser() {
		return todorsCountParser;
	}

	public String getMe() {
		return me;
	}

	public void setMe(String me) {
		this.me = me;
	}
}
