/*
 * Reads a login_partners response into a Partners list and a version string. The handler stays in
 * state 0 between children. The login_partners start creates an empty list, and each partner
 * element is built by its own Partner parser and appended when it closes. Version text is buffered
 * separately. The login_partners end wraps the collected list in a Partners object stored on the
 * outer instance.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Partner;
import com.quarivio.client.kaikai.vo.Partners;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginPartners extends Base {

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int PARTNER = 2;
		private static final int VERSION = 3;
		private static final int PARTNERS = 1;
		private Partners tempPartners;
		private Partner partner;
		/**
		 * Created only by the login_partners start tag, so partner elements must appear inside it;
		 * the partner end tag appends here.
		 */
		private Vector<Partner> partnerList;
		private Partner.XmlParser xmlParser;
		private StringBuilder builder;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if ("login_partners".equals(localName)) {
					// The state stays 0 here, so partner and version children of this element are
					// still matched by the branches below.
					partnerList = new Vector<Partner>();
				} else if ("version".equals(localName)) {
					builder = new StringBuilder();
					state = VERSION;
				} else if ("partner".equals(localName)) {
					partner = new Partner();
					xmlParser = partner.getPartnerParser();
					state = PARTNER;
				}
				break;
			case PARTNER:
				// The partner start tag itself is not forwarded, only its nested elements.
				xmlParser.StartElement(uri, localName, name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case PARTNER:
				xmlParser.characters(ch, start, length);
				break;
			case VERSION:
				// SAX may split text across several calls, so chunks are appended; for example
				// "1." then "0" yields "1.0".
				builder.append(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			// Partners reach the outer object only at this closing tag; if it never arrives,
			// getPartners stays null.
			case 0:
				if ("login_partners".equals(localName)) {
					Partners partners = new Partners();
					partners.setPartners(partnerList);
					setPartners(partners);
				}
				break;
			case PARTNER:
				// Forwarded before the name check, so the Partner parser also sees the closing
				// partner tag.
				xmlParser.endElement(uri, localName, name);
				if ("partner".equals(localName)) {
					partnerList.add(partner);
					partner = null;
					xmlParser = null;
					state = 0;
				}
				break;
			case VERSION:
				// The first end tag in this state finishes the version, normally its own closing
				// tag.
				setVersion(builder.toString());
				builder = null;
				state = 0;
				break;
			}
		}

	}

	private Partners partners;
	private String version;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public Partners getPartners() {
		return partners;
	}

	public void setPartners(Partners partners) {
		this.partners = partners;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
