/*
 * Parses a response that can hold a users section and an emails section, each into its own
 * container object. Between sections the handler is in START. A users or emails start tag creates
 * the matching container and switches state, and nested events go to that container's parser. The
 * matching end tag stores the container through setUsers or setEmails and returns to START.
 * Sections may come in either order, but a section tag that opens inside another is passed to the
 * open container's parser instead.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ByEmails;
import com.quarivio.client.kaikai.vo.UserConcises;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 邮箱搜索朋友
 * 
 */
public class FindFriendByEmailNew extends Base {

	private UserConcises users;

	private ByEmails emails;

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

	public ByEmails getEmails() {
		return emails;
	}

	public void setEmails(ByEmails p) {
		this.emails = p;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {

		private static final int START = 0;
		private static final int USERS = 1;
		private static final int EMAILS = 2;

		UserConcises tempUsers = null;
		ByEmails tempEmails = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (this.state) {
			case START:
				if ("users".equals(localName)) {
					// Both containers are built with a null argument, and the section start tag
					// itself is not forwarded to the new parser.
					this.tempUsers = new UserConcises(null);
					this.state = USERS;
				} else if ("emails".equals(localName)) {
					this.tempEmails = new ByEmails(null);
					this.state = EMAILS;
				}
				break;
			case USERS:
				if (tempUsers != null) {
					this.tempUsers.getUserConciseesParser().StartElement(uri,
							localName, name, attributes);
				}

				break;
			case EMAILS:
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
			case USERS:
				if (this.tempUsers != null) {
					this.tempUsers.getUserConciseesParser().characters(ch,
							start, length);
				}
				break;
			case EMAILS:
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
			case USERS:
				// The section end tag is matched before forwarding, so clearing the temporary
				// object keeps that tag from reaching the parser.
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
			case EMAILS:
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
