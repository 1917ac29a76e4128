/*
 * Collects poiext elements into a Vector, creating a Poiext for each one and passing every event
 * inside it to that Poiext's parser. The inner parser switches between LIST, where only a poiext
 * start tag matters, and ITEM, where events are forwarded until the poiext end tag appends the
 * finished record and returns to LIST.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Poiexts {
	/**
	 * The parser appends with addElement, so three poiext elements give three entries in document
	 * order.
	 */
	private Vector poiexts = new Vector();
	
	private XmlParser poiextsParser = new XmlParser();

	public void setPoiexts(Vector poiexts) {
		this.poiexts = poiexts;
	}

	public Vector getPoiexts() {
		return poiexts;
	}

	public XmlParser getPoiextsParser() {
		return poiextsParser;
	}

	public void setPoiextsParser(XmlParser poiextsParser) {
		this.poiextsParser = poiextsParser;
	}
	
	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private int state = LIST;
		
		private Poiext tempPoiext = null;
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				if ("poiext".equals(localName)) {
					tempPoiext = new Poiext();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempPoiext != null) {
					tempPoiext.getPoiextXmlParser().StartElement(uri, localName, name, attributes);
				}
				break;
				default:
					break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// No state check is needed: tempPoiext is non-null only in ITEM, so text outside any
			// poiext is dropped.
			if (tempPoiext != null) {
				tempPoiext.getPoiextXmlParser().characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				if ("poiext".equals(localName)) {
					getPoiexts().addElement(tempPoiext);
					tempPoiext = null;
					state = LIST;
				}

				if (tempPoiext != null) {
					tempPoiext.getPoiextXmlParser().endElement(uri, localName, name);
				}
				break;
				default:
					break;
			}
		}

	}
}
