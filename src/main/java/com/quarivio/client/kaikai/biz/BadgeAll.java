/*
 * Reads a badges element from a SAX stream into a Badges object, exposed through getBadges once
 * the element closes. The handler shares its state field with the inherited error handler, which
 * runs first in every callback; state 10 marks that a badges element is open, and while it is, all
 * nested events go to the object's own parser.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Badges;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BadgeAll extends Base {
	private Badges badges;

	public BadgeAll() {
		super();
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public Badges getBadges() {
		return badges;
	}

	public void setBadges(Badges badges) {
		this.badges = badges;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int BADGES = 10;

		Badges tempBadges = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case START:
				if ("badges".equals(localName)) {
					tempBadges = new Badges();
					state = BADGES;
				}
				break;
			case BADGES:
				if (tempBadges != null)
					tempBadges.getBadgesParser().StartElement(uri, localName,
							name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case BADGES:
				if (tempBadges != null)
					tempBadges.getBadgesParser().characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case BADGES:
				// The name is checked before forwarding and tempBadges is cleared here, so the
				// closing badges tag never reaches the parser; the first closing tag with this
				// local name ends capture, whatever its depth.
				if ("badges".equals(localName)) {
					setBadges(tempBadges);
					tempBadges = null;
					state = START;
				}
				if (tempBadges != null)
					tempBadges.getBadgesParser()
							.endElement(uri, localName, name);

				break;
			}
		}
	}
}
