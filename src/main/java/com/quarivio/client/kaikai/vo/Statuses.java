/*
 * Collects Status objects from XML. Its parser waits for each status element and passes every
 * callback inside it to a new Status's parser. When the element closes, it appends the finished
 * Status to the vector. The status start and end tags themselves are consumed here and never reach
 * the Status parser.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Statuses {
	private Vector<Status> statuses = new Vector<Status>();
	private XmlParser statusesParser = new XmlParser();
	
	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private static final String ITEM_TAG_NAME = "status";
		
		private int state = LIST;
		/**
		 * Non-null only between a status start tag and its end tag.
		 */
		private Status tempStatus = null;
		
		public void StartElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				if (ITEM_TAG_NAME.equals(localName)) {
					tempStatus = new Status();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempStatus != null)
					tempStatus.getStatusParser().StartElement(uri, localName, name, attributes);
				break;
			}
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Testing tempStatus alone is enough to route text, since it is non-null only in the
			// ITEM state.
			if (tempStatus != null) {
				tempStatus.getStatusParser().characters(ch, start, length);
			}
		}
		
		public void endElement(String uri, String localName, String name) throws SAXException {
			switch (state) {
			// In the LIST state end tags are ignored, including the list's own closing tag.
			case ITEM:
				if (ITEM_TAG_NAME.equals(localName)) {
					Statuses.this.getStatuses().add(tempStatus);
					tempStatus = null;
					state = LIST;
				}
				if (tempStatus != null)
					tempStatus.getStatusParser().endElement(uri, localName, name);
				break;
			}
		}
	}
	
	/**
	 * Returns the live vector; parsing more status elements appends to it.
	 */
	public Vector<Status> getStatuses() {
		return statuses;
	}
	
	public XmlParser getStatusesParser() {
		return statusesParser;
	}
}
