/*
 * Gathers Status objects into a Vector from element callbacks. Each status start tag begins a new
 * Status, and callbacks inside it are passed to that Status's own parser. The status end tag adds
 * the finished object and goes back to waiting for the next one. Anything outside a status element
 * is ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Photos {
	private Vector<Status> statuses;

	public Vector<Status> getStatuses() {
		return statuses;
	}

	private XmlParser statusesParser;

	public XmlParser getStatusesParser() {
		return statusesParser;
	}

	public Photos() {

		statuses = new Vector<Status>();
		statusesParser = new XmlParser();
	}

	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private int state = LIST;

		private Status tempStatus = null;
		private static final String ITEM_TAG_NAME = "status";

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case LIST:
				if (ITEM_TAG_NAME.equals(localName)) {
					tempStatus = new Status();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempStatus != null)
					tempStatus.getStatusParser().StartElement(namespaceURI,
							localName, qName, atts);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text between items is dropped because tempStatus is null there.
			if (tempStatus != null)
				tempStatus.getStatusParser().characters(ch, start, length);
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch (state) {
			case ITEM:
				// The status end tag is matched here before forwarding, so the child parser never
				// receives it. Since tempStatus is then null, the forward below is skipped.
				if (ITEM_TAG_NAME.equals(localName)) {
					statuses.add(tempStatus);
					tempStatus = null;
					state = LIST;
				}
				if (tempStatus != null)
					tempStatus.getStatusParser().endElement(namespaceURI,
							localName, qName);
				break;
			}
		}

	}
}
