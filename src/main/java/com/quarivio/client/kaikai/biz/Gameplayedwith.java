/*
 * Parses a response containing one players element into a Players object held on the outer
 * instance. The handler starts in state 0 and switches to PLAYERS on the players start tag. In
 * that state it forwards each inner start tag, text chunk and end tag to the Players parser. The
 * players end tag stores the object through setPlayers and returns the state to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Players;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Gameplayedwith extends Base {
	/**
	 * Null until a players element has closed; a later players element overwrites it.
	 */
	private Players players;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int PLAYERS = 1;
		Players tempPlayers = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if ("players".equals(localName)) {
					tempPlayers = new Players();
					state = PLAYERS;
				}
				break;
			case PLAYERS:
				if (tempPlayers != null) {
					tempPlayers.getPlayersParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case PLAYERS:
				if (tempPlayers != null) {
					tempPlayers.getPlayersParser().characters(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case PLAYERS:
				if ("players".equals(localName)) {
					setPlayers(tempPlayers);
					tempPlayers = null;
					state = 0;
				}
				// Because tempPlayers was just cleared, the closing players tag is not forwarded;
				// only inner end tags reach the nested parser.
				if (tempPlayers != null) {
					tempPlayers.getPlayersParser().endElement(uri, localName,
							name);
				}
				break;
			}
		}
	}

	public Players getPlayers() {
		return players;
	}

	public void setPlayers(Players players) {
		this.players = players;
	}
}
