/*
 * Builds the list of Poi objects from SAX events. A poi start tag creates a Poi, the events inside
 * it go to that Poi's parser, and the poi end tag adds it to the Vector and returns the state to
 * LIST.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Pois {
	private Vector<Poi> pois = new Vector<Poi>();
	private XmlParser poisParser = new XmlParser();

	public Vector<Poi> getPois() {
		return pois;
	}

	public void setPois(Vector<Poi> pois) {
		this.pois = pois;
	}

	public XmlParser getPoisParser() {
		return poisParser;
	}

	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;

		private static final String ITEM_TAG_NAME = "poi";

		private int state = LIST;

		private Poi tempPoi = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				// Start tags other than poi are ignored in LIST, so wrapper elements around the
				// list need no handling.
				if (ITEM_TAG_NAME.equals(localName)) {
					tempPoi = new Poi();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempPoi != null) {
					tempPoi.getPoiParser().StartElement(uri, localName, name,
							attributes);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tempPoi != null) {
				tempPoi.getPoiParser().characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				// The end tag is checked before forwarding, so the Poi's parser never sees its own
				// closing poi tag.
				if (ITEM_TAG_NAME.equals(localName)) {
					getPois().add(tempPoi);
					tempPoi = null;
					state = LIST;
				}

				if (tempPoi != null) {
					tempPoi.getPoiParser().endElement(uri, localName, name);
				}
				break;
			default:
				break;
			}
		}

	}

}
