/*
 * Collects a list of UserSimaple objects from XML events. The parser stays in LIST until an
 * element named by the alias, user_simple by default, opens. It then forwards every nested event
 * to a new UserSimaple's parser. The closing alias tag appends that object to the vector and
 * returns the parser to LIST, so tags outside items are skipped.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserSimaples {

	private String userConciseAlian = "user_simple";

	private Vector<UserSimaple> userSimaple;

	private XmlParser userSimapleParser;

	/**
	 * Passing null keeps user_simple as the item tag.
	 */
	public UserSimaples(String userConciseAlianString) {
		if (userConciseAlianString != null) {
			this.userConciseAlian = userConciseAlianString;
		}
		this.userSimaple = new Vector<UserSimaple>();
		userSimapleParser = new XmlParser();
	}

	public Vector<UserSimaple> getUserSimaples() {
		return userSimaple;
	}

	public XmlParser getUserSimaplesParser() {
		return userSimapleParser;
	}

	public class XmlParser implements XmlParserInterface {

		private UserSimaple tempUserSimaple = null;

		private static final int LIST = 1;
		private static final int ITEM = 2;

		private int state = LIST;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				if (userConciseAlian.equals(localName)) {
					tempUserSimaple = new UserSimaple();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempUserSimaple != null) {
					tempUserSimaple.getUserSimapleParser().StartElement(uri,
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

			// Text outside an item is dropped because tempUserSimaple is null there.
			if (tempUserSimaple != null) {
				tempUserSimaple.getUserSimapleParser().characters(ch, start,
						length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				// The object is appended and cleared before the forwarding check, so its parser
				// never sees the closing alias tag.
				if (userConciseAlian.equals(localName)) {
					getUserSimaples().add(tempUserSimaple);
					tempUserSimaple = null;
					state = LIST;
				}
				if (tempUserSimaple != null) {
					tempUserSimaple.getUserSimapleParser().endElement(uri,
							localName, name);
				}
				break;
			default:
				break;
			}
		}

	}
}
