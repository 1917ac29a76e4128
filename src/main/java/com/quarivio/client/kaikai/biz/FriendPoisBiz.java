/*
 * Parses a reply into one FriendPois by handing the elements inside friend_pois to that object's
 * parser, using a small state machine on top of the inherited state.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.FriendPois;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of explore/friend_pois: <friend_pois> of <friend_poi>.
 */
public class FriendPoisBiz extends Base {
	/**
	 * Stays null until a closing friend_pois tag is seen; with several such elements the last one
	 * wins.
	 */
	private FriendPois friendPois;

	public FriendPois getFriendPois() {
		return friendPois;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	private class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int FRIEND_POIS = 1;

		private FriendPois tempFriendPois;
		private FriendPois.FriendPoisXmlParser tempParser;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("friend_pois".equals(localName)) {
					tempFriendPois = new FriendPois();
					// The opening friend_pois tag starts the state but is not passed to the
					// parser; the matching closing tag is passed before state returns to START.
					tempParser = tempFriendPois.getFriendPoisXmlParser();
					state = FRIEND_POIS;
				}
				break;
			case FRIEND_POIS:
				tempParser.StartElement(uri, localName, name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (state == FRIEND_POIS) {
				tempParser.characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			if (state == FRIEND_POIS) {
				tempParser.endElement(uri, localName, name);
				if ("friend_pois".equals(localName)) {
					// Publishing only at the close means a reply cut off inside friend_pois leaves
					// friendPois null.
					friendPois = tempFriendPois;
					tempFriendPois = null;
					tempParser = null;
					state = START;
				}
			}
		}
	}
}
