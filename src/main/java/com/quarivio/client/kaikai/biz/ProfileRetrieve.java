/*
 * Parses the own-profile reply with a two-state SAX handler. In START, each closing element's text
 * goes to endText, which stores it by tag name. Inside <bind_sns> the state switches to SNS, and
 * every event of its children goes to a fresh Accounts parser instead. When </bind_sns> closes,
 * the finished Accounts becomes snsList and the state returns to START. Tags missing from the
 * reply keep their defaults: null text, gender 0 and false flags.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Accounts;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of profile/retrieve: the own profile's text fields and the bound SNS accounts
 * (<bind_sns> of <sns>{name, account}, as in User; the item is not named account, which is a
 * child tag of Account).
 */
public class ProfileRetrieve extends MessageBase {
	private String username;
	private String nickname;
	private String email;
	private String phone;
	private String image_url;
	private String city;
	private String birthday;
	private String description;
	private int gender;
	private boolean allow_rt;
	private boolean fr_mes;
	private Accounts snsList;

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getCity() {
		return city;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getDescription() {
		return description;
	}

	/** 0 secret, 1 male, 2 female */
	public int getGender() {
		return gender;
	}

	public boolean isAllow_rt() {
		return allow_rt;
	}

	public boolean isFr_mes() {
		return fr_mes;
	}

	public Accounts getSnsList() {
		return snsList;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new ProfileHandler();
	}

	/**
	 * SNS forwards the children of <bind_sns> to the Accounts parser.
	 */
	private class ProfileHandler extends MyDefaultHandler {
		private static final int SNS = 1;

		private Accounts tempAccounts = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("bind_sns".equals(localName)) {
					// A new Accounts is made for each <bind_sns>, so a second block replaces the
					// first rather than adding to it.
					tempAccounts = new Accounts("sns");
					state = SNS;
				}
				break;
			case SNS:
				// The <bind_sns> start tag itself was handled in the START branch and is never
				// forwarded; only its descendants reach the Accounts parser.
				tempAccounts.getAccountsParser().StartElement(uri, localName, name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (state == SNS) {
				tempAccounts.getAccountsParser().characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// MyDefaultHandler runs first and sees state SNS for every tag inside the block. Child
			// texts such as <name> therefore never reach endText and cannot overwrite the
			// profile's own fields.
			super.endElement(uri, localName, name);
			if (state == SNS) {
				if ("bind_sns".equals(localName)) {
					snsList = tempAccounts;
					tempAccounts = null;
					state = START;
				} else {
					tempAccounts.getAccountsParser().endElement(uri, localName, name);
				}
			}
		}

		@Override
		protected void endText(String localName, String text) {
			if ("username".equals(localName)) {
				username = text;
			} else if ("nickname".equals(localName)) {
				nickname = text;
			} else if ("email".equals(localName)) {
				email = text;
			} else if ("phone".equals(localName)) {
				phone = text;
			} else if ("image_url".equals(localName)) {
				image_url = text;
			} else if ("city".equals(localName)) {
				city = text;
			} else if ("birthday".equals(localName)) {
				birthday = text;
			} else if ("description".equals(localName)) {
				description = text;
			} else if ("gender".equals(localName)) {
				// Throws NumberFormatException on text that is not a whole number, including empty
				// text.
				gender = Integer.parseInt(text.trim());
			} else if ("allow_rt".equals(localName)) {
				// Boolean.parseBoolean is true only for "true" in any letter case, so "1" gives
				// false.
				allow_rt = Boolean.parseBoolean(text.trim());
			} else if ("fr_mes".equals(localName)) {
				fr_mes = Boolean.parseBoolean(text.trim());
			}
		}
	}
}
