/*
 * Reads one badge element from a SAX stream into a Badge, available through getBadge after the
 * element closes. Every callback first runs the inherited error handler, which shares the state
 * field; state 1 means a badge is open, and while in it each nested start, text and end event goes
 * to the Badge's own parser.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Badge;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BadgeShow extends Base {

	private Badge badge;

	public BadgeShow() {
		super();
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public Badge getBadge() {
		return badge;
	}

	public void setBadge(Badge status) {
		this.badge = status;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int BADGE = 1;

		Badge tempBadge = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case START:
				if ("badge".equals(localName)) {
					tempBadge = new Badge();
					state = BADGE;
				}
				break;
			case BADGE:
				if (tempBadge != null)
					tempBadge.getBadgeParser().StartElement(uri, localName, name,
							attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case BADGE:
				if (tempBadge != null)
					tempBadge.getBadgeParser().characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case BADGE:
				// Checked before forwarding: tempBadge is cleared here, so the null check below
				// skips the closing badge tag and the parser never sees it.
				if ("badge".equals(localName)) {
					setBadge(tempBadge);
					tempBadge = null;
					state = START;
				}
				if (tempBadge != null)
					tempBadge.getBadgeParser()
							.endElement(uri, localName, name);

				break;
			}
		}
	}
}
