/*
 * Parses a response into users, phones and emails containers plus two text values, cell_no and
 * hash. Unlike the sibling parsers, its handler extends DefaultHandler directly and keeps its own
 * state, starting at START. A users, phones or emails start tag opens that section and routes
 * nested events to the container's parser. The matching end tag stores the container and returns
 * to START. cell_no and hash are read as plain text only while no section is open, and every
 * result is read from the getters after parsing.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Emails;
import com.quarivio.client.kaikai.vo.Phones;
import com.quarivio.client.kaikai.vo.UserConcises;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 手机搜索朋友
 * 
 */
public class FindFriendByPhoneNew extends Base {

	private UserConcises users;

	private Phones phones;
	private Emails emails;
	private String cell_no;
	private String hash;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public UserConcises getUsers() {
		return users;
	}

	public void setUsers(UserConcises p) {
		this.users = p;
	}

	public Phones getPhones() {
		return phones;
	}

	public void setPhones(Phones p) {
		this.phones = p;
	}
	
	public Emails getEmails() {
		return emails;
	}

	public void setEmails(Emails p) {
		this.emails = p;
	}
	
	public String getCell_no() {
		return cell_no;
	}

	public void setCell_no(String cell_no) {
		this.cell_no = cell_no;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	protected class MyDefaultHandler extends DefaultHandler {
		private static final int START = 0;
		private static final int USERS = 1;
		private static final int PHONES = 2;
		private static final int EMAIL = 3;

		/**
		 * DefaultHandler has no state field, so the handler keeps its own; each handler made by
		 * getDefaultHandler starts at START.
		 */
		private int state = START;
		/**
		 * Collects the text of a top-level cell_no or hash element. Null means no such element is
		 * open, so text between sections is dropped.
		 */
		private StringBuffer buffer = null;
		UserConcises tempUsers = null;
		Phones tempPhones = null;
		Emails tempEmails = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (this.state) {
			case START:
				if ("users".equals(localName)) {
					this.tempUsers = new UserConcises(null);
					this.state = USERS;
				} else if ("phones".equals(localName)) {
					this.tempPhones =  new Phones(null);
					this.state = PHONES;
				} else if ("emails".equals(localName)) {
					this.tempEmails =  new Emails(null);
					this.state = EMAIL;
				} else if ("cell_no".equals(localName)) {
					this.buffer = new StringBuffer();
				}else if ("hash".equals(localName)) {
					this.buffer = new StringBuffer();
				}
				break;
			case USERS:
				if (tempUsers != null) {
					this.tempUsers.getUserConciseesParser().StartElement(uri,
							localName, name, attributes);
				}

				break;
			case PHONES:
				if (tempPhones != null) {
					this.tempPhones.getUserConciseesParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			case EMAIL:
				if (tempEmails != null) {
					this.tempEmails.getUserConciseesParser().StartElement(uri,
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
			// Only text arriving while buffer is set, that is inside cell_no or hash, is kept. For
			// example, the characters of <cell_no>123</cell_no> go into a fresh buffer and become
			// the value 123 at its end tag.
			case START:
				if (this.buffer != null) {
					this.buffer.append(ch, start, length);
				}
				break;
			case USERS:
				if (this.tempUsers != null) {
					this.tempUsers.getUserConciseesParser().characters(ch,
							start, length);
				}
				break;
			case PHONES:
				if (this.tempPhones != null) {
					this.tempPhones.getUserConciseesParser().characters(ch,
							start, length);
				}
				break;
			case EMAIL:
				if (this.tempEmails != null) {
					this.tempEmails.getUserConciseesParser().characters(ch,
							start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (this.state) {
			case START:
				if ("cell_no".equals(localName)) {
					setCell_no(this.buffer.toString());
				}else if ("hash".equals(localName)){
					setHash(this.buffer.toString());
				}
				// Any end tag at top level clears the buffer, so later text is not appended to a
				// value already stored.
				this.buffer = null;
				break;

			case USERS:
				// The section end tag is checked first; once the temporary object is nulled, that
				// tag is not forwarded to its parser.
				if ("users".equals(localName)) {
					setUsers(this.tempUsers);
					this.tempUsers = null;
					this.state = START;
				}

				if (this.tempUsers != null) {
					this.tempUsers.getUserConciseesParser().endElement(uri,
							localName, name);
				}
				break;
			case PHONES:
				if ("phones".equals(localName)) {
					setPhones(this.tempPhones);
					this.tempPhones = null;
					this.state = START;
				}

				if (this.tempPhones != null) {
					this.tempPhones.getUserConciseesParser().endElement(uri,
							localName, name);
				}
				break;
			case EMAIL:
				if ("emails".equals(localName)) {
					setEmails(this.tempEmails);
					this.tempEmails = null;
					this.state = START;
				}

				if (this.tempEmails != null) {
					this.tempEmails.getUserConciseesParser().endElement(uri,
							localName, name);
				}
				break;
			}
		}

	}
}
