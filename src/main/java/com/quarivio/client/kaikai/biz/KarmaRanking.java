/*
 * Collects three lists of UserConcise entries, one each from the myfriends, mycity and global
 * sections of a response. The nested handler is a two-level state machine. In state 0 a section
 * start tag selects a section state, and in a section state each user_concise start creates an
 * entry and enters the matching _UC state. A _UC state forwards inner events to that entry's
 * parser until user_concise closes. Then the entry is appended to the section's Vector and the
 * state returns to the section.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.XmlParserInterface;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KarmaRanking extends Base {

	/**
	 * Each list starts empty and is filled in document order, so a missing or empty section leaves
	 * an empty list rather than null unless a setter replaces it.
	 */
	private Vector<UserConcise> myfriends = new Vector<UserConcise>();
	private Vector<UserConcise> mycity = new Vector<UserConcise>();
	private Vector<UserConcise> global = new Vector<UserConcise>();
	
	public Vector<UserConcise> getMyfriends() {
		return myfriends;
	}
	public void setMyfriends(Vector<UserConcise> myfriends) {
		this.myfriends = myfriends;
	}
	public Vector<UserConcise> getMycity() {
		return mycity;
	}
	public void setMycity(Vector<UserConcise> mycity) {
		this.mycity = mycity;
	}
	public Vector<UserConcise> getGlobal() {
		return global;
	}
	public void setGlobal(Vector<UserConcise> global) {
		this.global = global;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return null;
	}
	
	class MyDefaultHandler extends ProtocolErrorHandler{
		private static final int STATE_MY_FRIENDS = 1;
		private static final int STATE_MY_CITY = 2;
		private static final int STATE_GLOBAL = 3;
		private static final int STATE_MY_FRIENDS_UC = 4;
		private static final int STATE_MY_CITY_UC = 5;
		private static final int STATE_GLOBAL_UC = 6;
		
		private static final String USER_CONCISE = "user_concise";
		private static final String MY_FRIENDS = "myfriends";
		private static final String MY_CITY = "mycity";
		private static final String GLOBAL = "global";
		
		private UserConcise tempUserConcise;
		private XmlParserInterface tempParser;
		
		@Override
		public void startElement(String uri, String localName, String fullName,
				Attributes attrs) throws SAXException {
			// Start tags other than the three section names leave the state at 0, so wrapper
			// elements around the sections are skipped.
			switch (this.state) {
			case 0:
				if (MY_FRIENDS.equals(localName)) {
					state = STATE_MY_FRIENDS;
				} else if (MY_CITY.equals(localName)) {
					state = STATE_MY_CITY;
				} else if (GLOBAL.equals(localName)) {
					state = STATE_GLOBAL;
				}
				break;
			case STATE_MY_FRIENDS:
				// The user_concise start tag itself is not passed to the new parser; only its
				// child elements are.
				if(USER_CONCISE.equals(localName)){
					tempUserConcise = new UserConcise();
					tempParser = tempUserConcise.getUserConciseParser();
					state = STATE_MY_FRIENDS_UC;
				}
				break;
			case STATE_MY_CITY:
				if(USER_CONCISE.equals(localName)){
					tempUserConcise = new UserConcise();
					tempParser = tempUserConcise.getUserConciseParser();
					state = STATE_MY_CITY_UC;
				}
				break;
			case STATE_GLOBAL:
				if(USER_CONCISE.equals(localName)){
					tempUserConcise = new UserConcise();
					tempParser = tempUserConcise.getUserConciseParser();
					state = STATE_GLOBAL_UC;
				}
				break;
			case STATE_MY_FRIENDS_UC:
			case STATE_MY_CITY_UC:
			case STATE_GLOBAL_UC:
				// tempParser is assigned whenever a _UC state is entered, so it is set in each of
				// these cases.
				tempParser.StartElement(uri, localName, fullName, attrs);
				break;
			}
		}

		@Override
		public void characters(char[] xml, int start, int length)
				throws SAXException {
			switch (this.state) {
			case STATE_MY_FRIENDS_UC:
			case STATE_MY_CITY_UC:
			case STATE_GLOBAL_UC:
				tempParser.characters(xml, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String fullName)
				throws SAXException {
			// Any end tag seen in a section state returns to 0. Each user_concise end has already
			// moved back to this state, so this is normally the section's own closing tag.
			switch (this.state) {
			case STATE_MY_FRIENDS:
			case STATE_MY_CITY:
			case STATE_GLOBAL:
				state = 0;
				break;
			case STATE_MY_FRIENDS_UC:
				// The end tag is forwarded before the name check, so the entry's parser also sees
				// the closing user_concise tag before the entry is stored.
				tempParser.endElement(uri, localName, fullName);
				if (USER_CONCISE.equals(localName)) {
					getMyfriends().add(tempUserConcise);
					tempUserConcise = null;
					state = STATE_MY_FRIENDS;
				}
				break;
			case STATE_MY_CITY_UC:
				tempParser.endElement(uri, localName, fullName);
				if (USER_CONCISE.equals(localName)) {
					getMycity().add(tempUserConcise);
					tempUserConcise = null;
					state = STATE_MY_CITY;
				}
				break;
			case STATE_GLOBAL_UC:
				tempParser.endElement(uri, localName, fullName);
				if (USER_CONCISE.equals(localName)) {
					getGlobal().add(tempUserConcise);
					tempUserConcise = null;
					state = STATE_GLOBAL;
				}
				break;
			}
		}
		
	}
}
