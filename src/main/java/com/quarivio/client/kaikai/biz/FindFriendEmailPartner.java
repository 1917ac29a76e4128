/*
 * Parses an emails element into a vector of Email objects. The handler moves from START to EMAILS
 * at the emails start tag, then to EMAIL at each email start tag. There a new Email receives every
 * nested event through its own parser. The email end tag appends it to the temporary vector, and
 * the emails end tag publishes that vector with setEmails and returns to START.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Email;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FindFriendEmailPartner extends Base {

	private Vector<Email> emails;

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

	protected class MyDefaultHandler extends ProtocolErrorHandler {

		private static final int START = 0;
		private static final int EMAILS = 10;
		private static final int EMAIL = 1;
		private Vector<Email> tempEmails = null;
		private Email tempEmail = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (this.state) {
			case START:
				// A new vector is made for each emails element, so a later emails element replaces
				// the earlier result instead of adding to it.
				if ("emails".equals(localName)) {
					this.tempEmails = new Vector<Email>();
					this.state = EMAILS;
				}
				break;
			case EMAILS:
				if ("email".equals(localName)) {
					this.tempEmail = new Email();
					state = EMAIL;
				}
				break;
			case EMAIL:
				if (this.tempEmail != null) {
					this.tempEmail.getEmailParser().StartElement(uri,
							localName, name, attributes);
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
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (this.state) {
			case EMAIL:
				// The email end tag is handled before forwarding, so it never reaches the Email
				// parser. An emails element with no email children yields an empty vector.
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
			case EMAILS:
				if ("emails".equals(localName)) {
					setEmails(this.tempEmails);
					this.tempEmails = null;
					this.state = START;
				}
				break;
			}
		}

	}
}
