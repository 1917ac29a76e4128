/*
 * Builds a Vector of Partner objects from element callbacks. The inner XmlParser waits in LIST for
 * a partner start tag, creates a new Partner and switches to ITEM. It then forwards every later
 * callback to that Partner's own parser until the partner end tag adds the Partner to the list and
 * returns to LIST. Elements outside a partner are ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 第三方账号列表API封装为Partners 对象
 * 
 */
public class Partners {
	private Vector<Partner> partners;

	public Vector<Partner> getPartners() {
		return partners;
	}

	public void setPartners(Vector<Partner> partners) {
		this.partners = partners;
	}

	private XmlParser partnersParser;

	public XmlParser getPartnersParser() {
		return partnersParser;
	}

	public Partners() {

		partners = new Vector<Partner>();
		partnersParser = new XmlParser();
	}

	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private int state = LIST;

		private Partner tempPartner = null;
		private static final String ITEM_TAG_NAME = "partner";

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case LIST:
				if (ITEM_TAG_NAME.equals(localName)) {
					tempPartner = new Partner();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempPartner != null)
					tempPartner.getPartnerParser().StartElement(namespaceURI,
							localName, qName, atts);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text is forwarded whenever a partner is open. Between partners tempPartner is null,
			// so the text is dropped.
			if (tempPartner != null)
				tempPartner.getPartnerParser()
						.characters(ch, start, length);
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch (state) {
			case ITEM:
				// The partner end tag is checked before forwarding and tempPartner is nulled, so
				// the child parser never receives its own closing tag.
				if (ITEM_TAG_NAME.equals(localName)) {
					partners.add(tempPartner);
					tempPartner = null;
					state = LIST;
				}
				if (tempPartner != null)
					tempPartner.getPartnerParser().endElement(namespaceURI,
							localName, qName);
				break;
			}
		}

	}
}
