/*
 * Parses a favorites element into one PoiConcises object. Each getDefaultHandler call returns a
 * new handler. Once the first favorites element opens, the handler stays in STATE_FAVORITES and
 * forwards every later start, text and end event to that object's parser, including the favorites
 * end tag. At end of document the result is published through setPoiConcises and the handler drops
 * its references.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.PoiConcises;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FavoritesBiz extends Base {
	private PoiConcises favorites;
	/**
	 * This flag is kept on the outer object, not the handler. After one favorites element has been
	 * seen it stays false for every later handler from this instance.
	 */
	private boolean isFirstFavorites = true;

	public PoiConcises getPoiConcises() {
		return this.favorites;
	}

	public void setPoiConcises(PoiConcises p) {
		this.favorites = p;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new FavoritesBizHandler();
	}

	public class FavoritesBizHandler extends ProtocolErrorHandler {
		private static final int START = 0;
		private static final int STATE_FAVORITES = 1;
		private PoiConcises tempFavorites;
		private PoiConcises.XmlParser tempFavoritesXmlParser;

		public FavoritesBizHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (this.state) {
			case START:
				// only the first favorites element of the document is parsed
				if ("favorites".equals(localName) && isFirstFavorites) {
					isFirstFavorites = false;
					tempFavorites = new PoiConcises();
					tempFavoritesXmlParser = tempFavorites
							.getPoiConcisesParser();

					state = STATE_FAVORITES;
				}
				break;
			case STATE_FAVORITES:
				tempFavoritesXmlParser.StartElement(uri, localName, name,
						attributes);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (this.state) {
			case STATE_FAVORITES:
				tempFavoritesXmlParser.characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (this.state) {
			case STATE_FAVORITES:
				tempFavoritesXmlParser.endElement(uri, localName, name);
				break;

			}
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// If no favorites element appeared, tempFavorites is still null and the stored result
			// becomes null.
			setPoiConcises(tempFavorites);
			tempFavoritesXmlParser = null;
			tempFavorites = null;
		}

	}
}
