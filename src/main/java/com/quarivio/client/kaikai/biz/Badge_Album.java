/*
 * Collects every family element of a SAX stream into a Vector of BadgeFamily, each appended when
 * its closing tag arrives, while nested events inside a family go to that family's own parser.
 * Unlike the sibling handlers, this one declares its own state field, so the inherited error
 * handler tracks hash elements in a separate state and the two run side by side.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.BadgeFamily;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Badge_Album extends Base {

	/**
	 * Starts empty and is never cleared by the handler, so parsing twice with the same Badge_Album
	 * appends to the same list.
	 */
	private Vector<BadgeFamily> families = new Vector<BadgeFamily>();

	public Vector<BadgeFamily> getFamilies() {
		return families;
	}

	public void setFamilies(Vector<BadgeFamily> families) {
		this.families = families;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int START = 0;
		private static final int FAMILY = 1;

		private int state = START;
		private BadgeFamily tempBadgeFamily = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case START:
				if ("family".equals(localName)) {
					tempBadgeFamily = new BadgeFamily();
					state = FAMILY;
				}
				break;
			case FAMILY:
				if (tempBadgeFamily != null) {
					tempBadgeFamily.getBadgeFamilyXmlParser().StartElement(
							uri, localName, name, attributes);
				}

				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Not gated on state: text is forwarded whenever a family is open.
			if (tempBadgeFamily != null) {
				tempBadgeFamily.getBadgeFamilyXmlParser().characters(ch, start,
						length);
			}

		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case FAMILY:
				if ("family".equals(localName) && tempBadgeFamily != null) {
					getFamilies().add(tempBadgeFamily);
					tempBadgeFamily = null;
					state = START;
				}
				if (tempBadgeFamily != null) {
					tempBadgeFamily.getBadgeFamilyXmlParser().endElement(uri,
							localName, name);
				}
				break;
			}
		}

	}

}
