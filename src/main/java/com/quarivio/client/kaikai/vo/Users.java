/*
 * Builds a list of User objects from XML events. Each user element starts a new User, whose own
 * parser receives every nested event, and the matching closing tag appends the finished User to
 * the vector.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Users {
	private Vector<User> users = new Vector<User>();
	private XmlParser usersParser = new XmlParser();

	public Vector<User> getUsers() {
		return users;
	}

	/**
	 * The parser appends through getUsers() on each closing user tag, so replacing the vector
	 * redirects later items into the new one.
	 */
	public void setUsers(Vector<User> users) {
		this.users = users;
	}

	public XmlParser getUsersParser() {
		return usersParser;
	}
	public class XmlParser implements XmlParserInterface{
		/**
		 * The item tag is fixed here, whereas the other list classes take an alias.
		 */
		private static final String ITEM_TAG_NAME = "user";
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private int state = LIST;
		
		private User tempUser = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				if(ITEM_TAG_NAME.equals(localName)){
					tempUser = new User();
					state = ITEM; 
				}
				break;
			case ITEM:
				if(tempUser != null){
					tempUser.getUserParser().StartElement(uri, localName, name, attributes);
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(tempUser != null){
				tempUser.getUserParser().characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				// The closing user tag is consumed here and not forwarded, since tempUser is
				// cleared before the check below.
				if(ITEM_TAG_NAME.equals(localName)){
					getUsers().add(tempUser);
					tempUser = null;
					state = LIST;
				}
				if(tempUser != null){
					tempUser.getUserParser().endElement(uri, localName, name);
				}
				break;
			default:
				break;
			}
		}
	}
}
