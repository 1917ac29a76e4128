/*
 * Collects Phone objects from element callbacks, with a configurable item element name. The inner
 * parser opens a new Phone on a start tag whose local name equals userConciseAlian. It forwards
 * start, text and end callbacks to that Phone's own parser, and on the matching end tag adds the
 * Phone to the list and returns to waiting.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Phones {
	private String userConciseAlian = "phone";

	private Vector<Phone> phones;

	public Vector<Phone> getPhones() {
		return phones;
	}

	private XmlParser userConcisesParser;

	public XmlParser getUserConciseesParser() {
		return userConcisesParser;
	}

	/**
	 * Null keeps the default phone. Any other string, including an empty one, replaces it and must
	 * equal each item element's local name exactly.
	 */
	public Phones(String userConciseAlian) {
		if (userConciseAlian != null)
			this.userConciseAlian = userConciseAlian;

		phones = new Vector<Phone>();
		userConcisesParser = new XmlParser();
	}

	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private int state = LIST;

		private Phone tempPhone = null;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case LIST:
				if (userConciseAlian.equals(localName)) {
					tempPhone = new Phone();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempPhone != null)
					tempPhone.getUserConciseParser().StartElement(namespaceURI,
							localName, qName, atts);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tempPhone != null)
				tempPhone.getUserConciseParser().characters(ch, start, length);
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch (state) {
			case ITEM:
				// The item end tag is matched before forwarding, so the Phone's parser never sees
				// it and tempPhone is null for the check below.
				if (userConciseAlian.equals(localName)) {
					phones.add(tempPhone);
					tempPhone = null;
					state = LIST;
				}
				if (tempPhone != null)
					tempPhone.getUserConciseParser().endElement(namespaceURI,
							localName, qName);
				break;
			}
		}

	}
}
