/*
 * Parses one friend entry, made of a user_concise summary and a friend_pois list of visited
 * places. FriendUserXmlParser starts at STATE_ROOT and creates the UserConcise or FriendPois for
 * whichever tag opens. It routes all nested start, text and end events to that object's parser.
 * When the same tag closes, it stores the object with the matching setter and goes back to
 * STATE_ROOT. Only one of the two parts is open at a time, and a repeated part replaces the
 * earlier one.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;


public class FriendUser {

	private UserConcise userConcise;
	private FriendPois friendPois;
	
	public UserConcise getUserConcise() {
		return userConcise;
	}

	public void setUserConcise(UserConcise userConcise) {
		this.userConcise = userConcise;
	}

	public FriendPois getFriendPois() {
		return friendPois;
	}

	public void setFriendPois(FriendPois friendPois) {
		this.friendPois = friendPois;
	}
	
	/**
	 * Returns a new parser on each call; each one writes into this FriendUser.
	 */
	public FriendUserXmlParser getFriendUserXmlParser(){
		return new FriendUserXmlParser();		
	}

	public class FriendUserXmlParser implements XmlParserInterface{
		private static final int STATE_ROOT = 0;
		private static final int STATE_USER_CONCISE = 1;
		private static final int STATE_FRIEND_POIS = 2;

		private int state = STATE_ROOT;
		
		private UserConcise tempUserConcise;
		private UserConcise.XmlParser tempUserConciseXmlParser;
		private FriendPois tempFriendPois;
		private FriendPois.FriendPoisXmlParser tempFriendPoisXmlParser;
		
		@Override
		public void StartElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			switch(state)
			{
			// Any other tag at the root is ignored, and text there is dropped.
			case STATE_ROOT:
				if("user_concise".equals(localName)){
					tempUserConcise = new UserConcise();
					tempUserConciseXmlParser = tempUserConcise.getUserConciseParser();
					state = STATE_USER_CONCISE;
				}
				else if("friend_pois".equals(localName)){
					tempFriendPois = new FriendPois();
					tempFriendPoisXmlParser = tempFriendPois.getFriendPoisXmlParser();
					state = STATE_FRIEND_POIS;
				}
				break;
			case STATE_USER_CONCISE:
				tempUserConciseXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case STATE_FRIEND_POIS:
				tempFriendPoisXmlParser.StartElement(uri, localName, name, attributes);
				break;
			}
				
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state)
			{
			case STATE_USER_CONCISE:tempUserConciseXmlParser.characters(ch, start, length);
									break;
			case STATE_FRIEND_POIS:tempFriendPoisXmlParser.characters(ch, start, length);
									break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state)
			{
			// The nested parser sees the closing tag first, and then a "user_concise" end finishes
			// the part. Nested end tags with other names are only forwarded, so a part stays open,
			// for example across each "friend_poi" inside friend_pois, until its own tag closes.
			case STATE_USER_CONCISE:tempUserConciseXmlParser.endElement(uri, localName, name);
									if("user_concise".equals(localName)){
										setUserConcise(tempUserConcise);
										tempUserConcise = null;
										tempUserConciseXmlParser = null;
										state = STATE_ROOT;
										
									}break;
			case STATE_FRIEND_POIS:tempFriendPoisXmlParser.endElement(uri, localName, name);
									if("friend_pois".equals(localName)){
										setFriendPois(tempFriendPois);
										tempFriendPois = null;
										tempFriendPoisXmlParser = null;
										state = STATE_ROOT;
										
									}break;
			}
		}
		
		
	}
}
