/*
 * Parses an XML response whose users element is built into a UserConcises list. The handler waits
 * in state 0 for the users tag and then forwards every nested start, text and end event to that
 * list's own parser. On </users> it stores the list through setUsers and drops back to state 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.UserConcises;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSearch extends Base {

	/**
	 * Stays null until a users element has been fully parsed.
	 */
	private UserConcises users;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public UserConcises getUsers() {
		return users;
	}

	public void setUsers(UserConcises users) {
		this.users = users;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {

		private static final int USERS = 1;

		UserConcises tempUsers = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case 0:
				if ("users".equals(localName)) {
					// Only the users tag starts collection. Tags before it, and their text, are
					// ignored.
					tempUsers = new UserConcises(null);
					state = USERS;
				}
				break;

			case USERS:
				if (tempUsers != null) {
					tempUsers.getUserConciseesParser().StartElement(uri,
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
			case USERS:
				if (tempUsers != null)
					tempUsers.getUserConciseesParser().characters(ch, start,
							length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case USERS:
				// Storing and nulling before the forwarding step means the list's parser never
				// receives </users>, only the end tags nested inside it. The return to state 0
				// lets a later users element replace this result.
				if ("users".equals(localName)) {
					setUsers(tempUsers);
					tempUsers = null;
					state = 0;
				}
				if (tempUsers != null)
					tempUsers.getUserConciseesParser().endElement(uri,
							localName, name);
				break;
			}
		}

	}
}
