/*
 * Holds two counts, friend and total, each kept as the raw text of the element with that name. Its
 * parser runs in a single state and buffers text for every element alike.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusesCount {
	private String friend;
	private String total;
	private XmlParser statusescountParser = new XmlParser();
	
    public class XmlParser implements XmlParserInterface {
		private static final int STATUSES_COUNT = 1;

		private int state = STATUSES_COUNT;
		private StringBuffer buffer = null;

		
		/**
		 * Every start tag, including any wrapper element, gets a fresh buffer. Only the text of
		 * the innermost element before an end tag is kept.
		 */
		public void StartElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			switch (state) {
				case STATUSES_COUNT:
					buffer = new StringBuffer();
					break;
			}
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			switch (state) {
			case STATUSES_COUNT:
					if (buffer != null) {
						buffer.append(ch, start, length);
					}
					break;
			}
		}
	
		/**
		 * buffer is read only for friend or total, so closing a wrapper after buffer was cleared
		 * never touches it. The text is stored unchecked; for example, "12a" is kept as is.
		 */
		public void endElement(String uri, String localName, String name) throws SAXException {
			switch (state) {
				case STATUSES_COUNT:
					if ("friend".equals(localName)) {
						StatusesCount.this.setFriend(buffer.toString());
					} else if ("total".equals(localName)) {
						StatusesCount.this.setTotal(buffer.toString());
					}
					buffer = null;
					break;
			}
		}
		
	}
	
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

	public XmlParser getStatusesCountParser() {
		return statusescountParser;
	}
}
