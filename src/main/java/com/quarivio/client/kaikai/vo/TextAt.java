/*
 * Gathers a list of At entries from parser events. Each "at" opening tag creates an At and routes
 * all later events to that At's own parser. The matching closing tag appends the At to ats and
 * returns to the root state, and events outside an "at" element are ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TextAt {
	private XmlParserInterface textAtParser = new XmlParser();
	private Vector<At> ats = new Vector<At>();

	public Vector<At> getAts() {
		return ats;
	}

	public void setAts(Vector<At> ats) {
		this.ats = ats;
	}

	public XmlParserInterface getTextAtParser() {
		return textAtParser;
	}

	public class XmlParser implements XmlParserInterface {
		private static final String NODE_AT = "at";
		
		// state
		private static final int STATE_ROOT = 0;
		private static final int STATE_AT = STATE_ROOT+1;
		
		private int state = STATE_ROOT;

		private XmlParserInterface atParser;
		private At tempAt;

		

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case STATE_AT:
				// Everything inside an open at element, including nested elements, goes to the
				// current At's parser.
				atParser.StartElement(namespaceURI, localName, qName, atts);
				break;
			case STATE_ROOT:
				if (NODE_AT.equals(localName)) {
					tempAt = new At();
					atParser = tempAt.getAtParser();
					state = STATE_AT;
				}
				break;
			default:
				break;
			}

		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case STATE_AT:
				atParser.characters(ch, start, length);
				break;
			default:
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case STATE_AT:
				// This is forwarded before the tag check, so the At parser sees the closing at tag
				// even though it never saw the opening one.
				atParser.endElement(uri, localName, name);
				if (NODE_AT.equals(localName)) {
					// Entries are appended in document order, and the list is never cleared here,
					// so a second document's entries are added after the first's.
					getAts().add(tempAt);
					tempAt = null;
					atParser = null;
					state = STATE_ROOT;
				}
				break;
			default:
				break;
			}
		}

	}
}
