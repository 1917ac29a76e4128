/*
 * Collects a list of UserConcise objects from a stream of XML events. The XmlParser waits in LIST
 * for an element named by the alias, user_concise by default, then creates a UserConcise and
 * forwards each nested event to that object's parser. When the alias tag closes, the object is
 * appended to the vector and the parser returns to LIST. Elements outside an item are ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserConcises {

	private String userConciseAlian = "user_concise";

	private Vector<UserConcise> userConcises;

	private XmlParser userConcisesParser;

	/**
	 * A null alias keeps the default, so new UserConcises(null) matches user_concise elements.
	 */
	public UserConcises(String userConciseAlianString) {
		if (userConciseAlianString != null) {
			this.userConciseAlian = userConciseAlianString;
		}
		this.userConcises = new Vector<UserConcise>();
		userConcisesParser = new XmlParser();
	}

	public Vector<UserConcise> getUserConcisees() {
		return userConcises;
	}

	public XmlParser getUserConciseesParser() {
		return userConcisesParser;
	}

	public class XmlParser implements XmlParserInterface {

		private UserConcise tempUserConcise = null;

		private static final int LIST = 1;
		private static final int ITEM = 2;

		private int state = LIST;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				if (userConciseAlian.equals(localName)) {
					tempUserConcise = new UserConcise();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			// Text is forwarded only while an item is open; between items tempUserConcise is null
			// and the text is dropped.
			if (tempUserConcise != null) {
				tempUserConcise.getUserConciseParser().characters(ch, start,
						length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				// The closing alias tag is not forwarded, because tempUserConcise is cleared
				// before the check below.
				if (userConciseAlian.equals(localName)) {
					getUserConcisees().add(tempUserConcise);
					tempUserConcise = null;
					state = LIST;
				}
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().endElement(uri,
							localName, name);
				}
				break;
			default:
				break;
			}
		}

	}
}
