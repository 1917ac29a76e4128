/*
 * Collects a friend's visited places into a Vector of FriendPoi. FriendPoisXmlParser opens a
 * FriendPoi on each "friend_poi" element and passes every nested event to that item's parser. On
 * the item's closing tag it appends the item to the list and returns to STATE_ROOT.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;


public class FriendPois {
	/**
	 * Starts empty so parsing can append without a setter call. The parser appends through
	 * getFriendPois, so a list passed to setFriendPois receives any later items.
	 */
	private Vector<FriendPoi> friendPois = new Vector<FriendPoi>();

	public Vector<FriendPoi> getFriendPois() {
		return friendPois;
	}

	public void setFriendPois(Vector<FriendPoi> friendPois) {
		this.friendPois = friendPois;
	}
	
	
	/**
	 * Returns a new parser on each call; each one appends to this object's list.
	 */
	public FriendPoisXmlParser getFriendPoisXmlParser(){
		return new FriendPoisXmlParser();
	}

	
	
	public class FriendPoisXmlParser implements XmlParserInterface {

		private static final int STATE_ROOT = 0;
		private static final int STATE_FRIEND_POI = 1;
		
		private int state = STATE_ROOT;
		
		private FriendPoi tempFriendPoi;
		private FriendPoi.FriendPoiXmlParser tempFriendPoiXmlParser;
		
		@Override
		public void StartElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			switch(state){
			case STATE_ROOT:
				if("friend_poi".equals(localName)){
					tempFriendPoi = new FriendPoi();
					tempFriendPoiXmlParser = tempFriendPoi.getFriendPoiXmlParser();
					state = STATE_FRIEND_POI;
				}
				break;
			case STATE_FRIEND_POI:
				tempFriendPoiXmlParser.StartElement(uri, localName, name, attributes);
				break;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state){
			case STATE_FRIEND_POI:tempFriendPoiXmlParser.characters(ch, start, length);
								  break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state){
			case STATE_FRIEND_POI:
				tempFriendPoiXmlParser.endElement(uri, localName, name);
				// The item parser has already seen this closing tag. Items are appended in
				// document order, and text or other tags at the root are ignored.
				if("friend_poi".equals(localName)){
					getFriendPois().add(tempFriendPoi);
					tempFriendPoi = null;
					tempFriendPoiXmlParser = null;
					state = STATE_ROOT;
				}
				break;
			}
			
		}
		
	}
}
