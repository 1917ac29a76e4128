/*
 * Builds a list of Treasure objects from parser events, one per "treasure" element. A treasure
 * opening tag creates a Treasure and switches to the item state, where all nested events go to
 * that Treasure's own parser. The closing tag appends the Treasure to the list and returns to the
 * list state.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Treasures {

	private Vector<Treasure> treasures = new Vector<Treasure>();
	private XmlParser treasuresParser = new XmlParser();

	public Treasures() {
	}

	public Vector<Treasure> getTreasures() {
		return treasures;
	}

	public void setTreasures(Vector<Treasure> treasures) {
		this.treasures = treasures;
	}

	public XmlParser getTreasuresParser() {
		return treasuresParser;
	}

	public class XmlParser implements XmlParserInterface {

		private static final int LIST = 1;
		private static final int ITEM = LIST + 1;

		private static final String ITEM_TAG_NAME = "treasure";

		private Treasure tempTreasure = null;
		private int state = LIST;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case LIST:
				// The item tag itself is not forwarded, so each Treasure parser sees only its
				// inner elements.
				if (ITEM_TAG_NAME.equals(localName)) {
					tempTreasure = new Treasure();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempTreasure!=null) {
					tempTreasure.getTreasureParser()
							.StartElement(namespaceURI, localName, qName, atts);
				}
				break;

			default:
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// This checks the temporary object rather than the state; it is non-null only while
			// inside an item, so text outside items is dropped.
			if (tempTreasure!=null) {
				tempTreasure.getTreasureParser().characters(ch, start,
						length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				if (ITEM_TAG_NAME.equals(localName)) {
					getTreasures().add(tempTreasure);
					tempTreasure = null;
					state = LIST;
				}
				// Skipped for the item's own closing tag, because tempTreasure was just cleared
				// above.
				if (tempTreasure != null) {
					tempTreasure.getTreasureParser()
							.endElement(uri, localName, name);
				}
				break;
			default:
				break;
			}

		}

	}

}
