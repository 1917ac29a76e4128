/*
 * Parses a response containing one treasure element into a Treasure object held on the outer
 * instance. Each call to getDefaultHandler returns a fresh handler. The handler waits in state 0
 * for a treasure start tag, then passes nested start tags, text and end tags to the Treasure's own
 * parser. When treasure closes, the object is stored through setTreasure and the state drops back
 * to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Treasure;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameHuntingTreasureThrowAdd extends Base {
	/**
	 * Stays null until a closing treasure tag is seen; a second treasure element in the same
	 * response replaces the first.
	 */
	private Treasure treasure;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int TREASURE = 2;
		Treasure tempTreasure = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if ("treasure".equals(localName)) {
					tempTreasure = new Treasure();
					state = TREASURE;
				}
				break;
			case TREASURE:
				if (tempTreasure != null) {
					tempTreasure.getTreasureParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case TREASURE:
				if (tempTreasure != null) {
					tempTreasure.getTreasureParser().characters(ch, start,
							length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case TREASURE:
				if ("treasure".equals(localName)) {
					setTreasure(tempTreasure);
					tempTreasure = null;
					state = 0;
				}
				// This check runs after the reset, so the closing treasure tag itself never
				// reaches the nested parser; only end tags of its children are forwarded.
				if (tempTreasure != null) {
					tempTreasure.getTreasureParser().endElement(uri, localName,
							name);
				}
				break;
			}
		}
	}

	public Treasure getTreasure() {
		return treasure;
	}

	public void setTreasure(Treasure treasure) {
		this.treasure = treasure;
	}
}
