/*
 * Holds a total and a friend count read from XML. The parser opens a buffer at every start tag.
 * When a tag closes, the text goes into total or friend according to the tag name.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VisitorsCount{
	protected String total;
	protected String friend;

	public String getFriend() {
		return friend;
	}

	public void setFriend(String id) {
		this.friend = id;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	
	/**
	 * Created with the object; it keeps the open buffer between calls.
	 */
	private XmlParser userConciseParser = new XmlParser();

	public XmlParser getUserConciseParser() {
		return userConciseParser;
	}

	public class XmlParser implements XmlParserInterface {

		private int state = USER_CONCISE;
		private StringBuffer buffer = null;

		/**
		 * The only state; the parser never leaves it.
		 */
		private static final int USER_CONCISE = 1;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case USER_CONCISE:
					buffer = new StringBuffer();
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case USER_CONCISE:
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case USER_CONCISE:
				// Any other closing tag discards its text, and text between a close and the next
				// start is dropped because the buffer is null.
				if ("friend".equals(localName)) {
					VisitorsCount.this.setFriend(buffer.toString());
				} else if ("total".equals(localName)) {
					VisitorsCount.this.setTotal(buffer.toString());
				}
				buffer = null;
				break;
			}
		}

	}
}
