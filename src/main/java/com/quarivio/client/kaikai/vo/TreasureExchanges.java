/*
 * Builds a list of TreasureExchange records from parser events. Each "treasure_exchange" opening
 * tag creates a record and moves to the item state, where inner events go to that record's parser.
 * The matching closing tag appends the record to the list and returns to waiting, and events
 * outside an item are ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TreasureExchanges {
	/**
	 * The element name that marks one record; both the start handler and the end handler compare
	 * the local name with it.
	 */
	private String treasureExchangesAlian = "treasure_exchange";

	private Vector<TreasureExchange> treasureExchanges = new Vector<TreasureExchange>();
	private XmlParser treasureExchangesParser = new XmlParser();

	public TreasureExchanges() {
	}

	public Vector<TreasureExchange> getTreasureExchanges() {
		return treasureExchanges;
	}

	public void setTreasureExchanges(
			Vector<TreasureExchange> treasureExchanges) {
		this.treasureExchanges = treasureExchanges;
	}

	public XmlParser getTreasureExchangesParser() {
		return treasureExchangesParser;
	}

	public class XmlParser implements XmlParserInterface {

		private static final int LIST = 1;
		private static final int ITEM = LIST + 1;

		private TreasureExchange tempTreasureExchange = null;
		private int state = LIST;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case LIST:
				if (treasureExchangesAlian.equals(localName)) {
					tempTreasureExchange = new TreasureExchange();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempTreasureExchange!=null) {
					tempTreasureExchange.getTreasureExchangeParser()
							.StartElement(namespaceURI, localName, qName, atts);
				}
				break;

			default:
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// No state check is needed, because the temporary record is non-null only between an
			// item's opening and closing tags.
			if (tempTreasureExchange!=null) {
				tempTreasureExchange.getTreasureExchangeParser().characters(ch, start,
						length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				if (treasureExchangesAlian.equals(localName)) {
					// The record is added before being cleared, so the closing item tag is not
					// forwarded to it; the list is never cleared here, so a second parse appends
					// to the first.
					getTreasureExchanges().add(tempTreasureExchange);
					tempTreasureExchange = null;
					state = LIST;
				}
				if (tempTreasureExchange != null) {
					tempTreasureExchange.getTreasureExchangeParser()
							.endElement(uri, localName, name);
				}
				break;
			default:
				break;
			}

		}

	}
}
