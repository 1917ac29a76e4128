/*
 * Gathers friend entries into a Vector of FriendUser. FriendsXmlParser opens a FriendUser on each
 * "friend_user" element and forwards all nested events to that entry's parser. On the entry's
 * closing tag it appends the entry to the list and resets to STATE_ROOT. Text and other tags
 * between entries are ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Friends {
	/**
	 * Starts empty so the parser can append straight away. Because the parser appends through
	 * getFriends, a list passed to setFriends receives later entries.
	 */
	private Vector<FriendUser> friends = new Vector<FriendUser>();

	public Vector<FriendUser> getFriends() {
		return friends;
	}

	public void setFriends(Vector<FriendUser> friends) {
		this.friends = friends;
	}
	
	/**
	 * Returns a new parser on each call; each one appends to this object's list.
	 */
	public FriendsXmlParser getFriendsXmlParser(){
		return new FriendsXmlParser();
	}
	public class FriendsXmlParser implements XmlParserInterface {

		private static final int STATE_ROOT = 0;
		private static final int STATE_FRIENDS = 1;
		
		private int state = STATE_ROOT;
		
		private FriendUser tempFriendUser;
		private FriendUser.FriendUserXmlParser tempFriendUserXmlParser;
		
		@Override
		public void StartElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			switch(state)
			{
			case STATE_ROOT:
				if("friend_user".equals(localName)){
					tempFriendUser = new FriendUser();
					tempFriendUserXmlParser = tempFriendUser.getFriendUserXmlParser();
					state = STATE_FRIENDS;
				}
				break;
			case STATE_FRIENDS:
				tempFriendUserXmlParser.StartElement(uri, localName, name, attributes);
				break;
			}
			
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state)
			{
			case STATE_FRIENDS:
				tempFriendUserXmlParser.characters(ch, start, length);
								
								break;
			}
			
			
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state)
			{
			case STATE_FRIENDS:
				tempFriendUserXmlParser.endElement(uri, localName, name);
								// The entry parser receives the closing tag before the entry is
								// stored. For example, two friend_user elements give a list of two
								// entries in document order.
								if("friend_user".equals(localName)){
									getFriends().add(tempFriendUser);
									tempFriendUser = null;
									tempFriendUserXmlParser = null;
									state = STATE_ROOT;
									
								}break;
			}
			
		}
		
	}
}
