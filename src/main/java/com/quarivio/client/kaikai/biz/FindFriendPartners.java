/*
 * Parses a partners element containing emails and ims lists into vectors of Email and Im objects.
 * The handler nests its states: START, then PARTNERS inside a partners element, then EMAILS or IMS
 * inside a list, then EMAIL or IM inside one item. Each item collects its nested events through
 * its own parser and is appended to its list at its end tag. Each list end tag publishes its
 * vector through setEmails or setIms and returns to PARTNERS, and the partners end tag returns to
 * START.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Email;
import com.quarivio.client.kaikai.vo.Im;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FindFriendPartners extends Base {

	private Vector<Email> emails;
	private Vector<Im> ims;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public Vector<Email> getEmails() {
		return emails;
	}

	public void setEmails(Vector<Email> p) {
		this.emails = p;
	}

	public Vector<Im> getIms() {
		return ims;
	}

	public void setIms(Vector<Im> p) {
		this.ims = p;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {

		/**
		 * State codes only need to be distinct, because the switch statements compare them by
		 * value, not by order.
		 */
		private static final int START = 0;
		private static final int PARTNERS = 11;
		private static final int EMAILS = 10;
		private static final int IMS = 12;

		private static final int EMAIL = 1;
		private static final int IM = 22;

		private Vector<Email> tempEmails = null;
		private Email tempEmail = null;

		private Vector<Im> tempIms = null;
		private Im tempIm = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (this.state) {
			case START:
				if ("partners".equals(localName)) {
					this.state = PARTNERS;
				}
				break;
			// The two lists may come in either order. Other tags are ignored here, and text is
			// kept only inside an email or im item.
			case PARTNERS:
				if ("emails".equals(localName)) {
					this.tempEmails = new Vector<Email>();
					this.state = EMAILS;
				} else if ("ims".equals(localName)) {
					this.tempIms = new Vector<Im>();
					this.state = IMS;
				}
				break;
			case EMAILS:
				if ("email".equals(localName)) {
					this.tempEmail = new Email();
					this.state = EMAIL;
				}
				break;
			case IMS:
				if ("im".equals(localName)) {
					this.tempIm = new Im();
					this.state = IM;
				}
				break;
			case EMAIL:
				if (this.tempEmail != null) {
					this.tempEmail.getEmailParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			case IM:
				if (this.tempIm != null) {
					this.tempIm.getImParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (this.state) {
			case EMAIL:
				if (this.tempEmail != null) {
					this.tempEmail.getEmailParser().characters(ch, start,
							length);
				}
				break;
			case IM:
				if (this.tempIm != null) {
					this.tempIm.getImParser().characters(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (this.state) {
			case PARTNERS:
				if ("partners".equals(localName)) {
					this.state = START;
				}
				break;
			case EMAILS:
				if ("emails".equals(localName)) {
					setEmails(this.tempEmails);
					this.tempEmails = null;
					this.state = PARTNERS;
				}
				break;
			case IMS:
				if ("ims".equals(localName)) {
					setIms(this.tempIms);
					this.state = PARTNERS;
				}
				break;
			case EMAIL:
				// Each item's end tag is matched before forwarding, so the closing email or im tag
				// never reaches the item parser.
				if ("email".equals(localName)) {
					this.tempEmails.add(this.tempEmail);
					this.tempEmail = null;
					this.state = EMAILS;
				}
				if (this.tempEmail != null) {
					this.tempEmail.getEmailParser().endElement(uri, localName,
							name);
				}
				break;
			case IM:
				// IM is reachable only from IMS, where tempIms was just created, so the vector
				// exists whenever an im item is appended.
				if ("im".equals(localName)) {
					this.tempIms.add(this.tempIm);
					this.tempIm = null;
					this.state = IMS;
				}
				if (this.tempIm != null) {
					this.tempIm.getImParser().endElement(uri, localName, name);
				}
				break;
			}

		}
	}
}
