/*
 * Holds one player entry, a nested UserConcise and a last_time string, filled through the inner
 * XmlParser. In STATUS_PLAYER every start tag except user_concise opens a text buffer, and at the
 * end tag the text is kept only for last_time. A user_concise start tag creates a UserConcise and
 * switches to USER_CONCISE. There the callbacks go to the UserConcise's own parser until the
 * closing user_concise tag stores it and switches back.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Player {
	public static final int CATEGORY_NORMAL = 0;
	public static final int CATEGORY_TIP = 1;
	public static final int CATEGORY_CHECKIN = 2;
	public static final int CATEGORY_NONE = -1;

	private UserConcise user_concise;

	public UserConcise getUser_concise() {
		return user_concise;
	}

	public void setUser_concise(UserConcise user_concise) {
		this.user_concise = user_concise;
	}

	private String last_time;

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public XmlParser getPlayerParser() {
		return playerParser;
	}

	private XmlParser playerParser;

	public Player() {
		playerParser = new XmlParser();
	}

	public class XmlParser implements XmlParserInterface {
		private static final int STATUS_PLAYER = 1;
		private static final int USER_CONCISE = 2;

		private int state = STATUS_PLAYER;
		private StringBuffer buffer = null;

		/**
		 * Non-null only between the user_concise start and end tags.
		 */
		private UserConcise tempUserConcise = null;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case STATUS_PLAYER:
				if ("user_concise".equals(localName)) {
					tempUserConcise = new UserConcise();
					state = USER_CONCISE;
				} else {
					// Any other start tag replaces the buffer, so only the text of the most recent
					// element reaches endElement.
					buffer = new StringBuffer();
				}
				break;
			case USER_CONCISE:
				if (tempUserConcise != null)
					tempUserConcise.getUserConciseParser().StartElement(
							namespaceURI, localName, qName, atts);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case STATUS_PLAYER:
				if (buffer != null)
					buffer.append(ch, start, length);
				break;
			case USER_CONCISE:
				if (tempUserConcise != null)
					tempUserConcise.getUserConciseParser().characters(ch, start,
							length);
				break;
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch (state) {
			case STATUS_PLAYER:
				if ("last_time".equals(localName)) {
					// Text from every other element is discarded when the buffer is reset below.
					setLast_time(buffer.toString());
				}
				// Reset after every end tag, so characters appends nothing until the next start
				// tag, and whitespace between siblings never reaches last_time.
				buffer = null;
				break;
			case USER_CONCISE:
				// The closing user_concise tag is handled before forwarding. Nulling
				// tempUserConcise keeps that tag from reaching the child parser.
				if ("user_concise".equals(localName)) {
					setUser_concise(tempUserConcise);
					tempUserConcise = null;
					state = STATUS_PLAYER;
				}
				if (tempUserConcise != null)
					tempUserConcise.getUserConciseParser().endElement(
							namespaceURI, localName, qName);
				break;
			}
		}

	}
}
