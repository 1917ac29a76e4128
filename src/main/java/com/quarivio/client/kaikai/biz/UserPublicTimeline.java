/*
 * Parses a userspace_public XML response into a user, a concise user, three status lists, a
 * mention count and a place. The handler waits in state 0 for the root tag. From the root state,
 * each known child tag opens a section state, which forwards nested events to that value object's
 * own parser. The section's closing tag stores the result through its setter and returns to the
 * root state. The mention count is plain text gathered in a buffer rather than an object.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.User;
import com.quarivio.client.kaikai.vo.UserConcise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserPublicTimeline extends Base {

	/**
	 * Each field stays null unless the response contains the matching section and that section is
	 * closed.
	 */
	private User user;
	private UserConcise user_concise;
	private Statuses statuses_friend;
	private Statuses statuses_nearby;
	private Statuses statuses_mentionme;
	private String mentionmeCount;
	private Place place;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public UserConcise getUser_concise() {
		return user_concise;
	}

	public void setUser_concise(UserConcise user_concise) {
		this.user_concise = user_concise;
	}

	public Statuses getStatuses_friend() {
		return statuses_friend;
	}

	public void setStatuses_friend(Statuses statuses_friend) {
		this.statuses_friend = statuses_friend;
	}

	public Statuses getStatuses_nearby() {
		return statuses_nearby;
	}

	public void setStatuses_nearby(Statuses statuses_nearby) {
		this.statuses_nearby = statuses_nearby;
	}

	public Statuses getStatuses_mentionme() {
		return statuses_mentionme;
	}

	public void setStatuses_mentionme(Statuses statuses_mentionme) {
		this.statuses_mentionme = statuses_mentionme;
	}

	public String getMentionmeCount() {
		return mentionmeCount;
	}

	public void setMentionmeCount(String mentionmeCount) {
		this.mentionmeCount = mentionmeCount;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	private class MyDefaultHandler extends ProtocolErrorHandler {

		private static final int USERSPACE_PUBLIC = 10; // root
		private static final int USER = 1;
		private static final int USER_CONCISE = 2;
		private static final int STATUSES_FRIEND = 3;
		private static final int STATUSES_NEARBY = 4;
		private static final int STATUSES_MENTIONME = 5;
		private static final int STATUSES_MENTIONMECOUNT = 6;
		private static final int PLACE = 7;

		private User tempUser = null;
		private UserConcise tempUserConcise = null;
		/**
		 * The three status sections share this one temp. That works because the states never
		 * overlap: a status section must close and null the temp before the root state can open
		 * another.
		 */
		private Statuses tempStatuses = null;
		private Place tempPlace = null;

		/**
		 * Collects the text of the mentionmes element. Text may come in several characters calls,
		 * so it is appended instead of assigned.
		 */
		private StringBuffer buffer = new StringBuffer();


		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case 0:
				if ("userspace_public".equals(localName))
					state = USERSPACE_PUBLIC;
				break;
			// The tags statuses_friend, statuses_nearby and statuses_mention each get a new
			// Statuses but a different state. Only the state decides which setter the closing tag
			// calls.
			case USERSPACE_PUBLIC:
				if ("user".equals(localName)) {
					tempUser = new User();
					state = USER;
				} else if ("user_concise".equals(localName)) {
					tempUserConcise = new UserConcise();
					state = USER_CONCISE;
				} else if ("statuses_friend".equals(localName)) {
					tempStatuses = new Statuses();
					state = STATUSES_FRIEND;
				} else if ("statuses_nearby".equals(localName)) {
					tempStatuses = new Statuses();
					state = STATUSES_NEARBY;
				} else if ("statuses_mention".equals(localName)) {
					tempStatuses = new Statuses();
					state = STATUSES_MENTIONME;
				} else if ("mentionmes".equals(localName)) { 
					state = STATUSES_MENTIONMECOUNT;
				} else if ("place".equals(localName)) {
					tempPlace = new Place();
					state = PLACE;
				}
				break;

			case USER_CONCISE:
				if (tempUserConcise != null)
					tempUserConcise.getUserConciseParser().StartElement(uri,
							localName, name, attributes);
				break;
			case USER:
				if (tempUser != null)
					tempUser.getUserParser().StartElement(uri, localName, name,
							attributes);
				break;
			case STATUSES_FRIEND:
			case STATUSES_NEARBY:
			case STATUSES_MENTIONME:
				if (tempStatuses != null)
					tempStatuses.getStatusesParser().StartElement(uri,
							localName, name, attributes);
				break;
			// Start tags inside mentionmes are ignored, though their text still reaches the
			// buffer.
			case STATUSES_MENTIONMECOUNT:
				break;
			case PLACE:
				if (tempPlace != null)
					tempPlace.getPlaceParser().StartElement(uri, localName, name,
							attributes);
				break;
			}
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case USER_CONCISE:
				if (tempUserConcise != null)
					tempUserConcise.getUserConciseParser().characters(ch, start,
							length);
				break;
			case USER:
				if (tempUser != null)
					tempUser.getUserParser().characters(ch, start, length);
				break;
			case STATUSES_FRIEND:
			case STATUSES_NEARBY:
			case STATUSES_MENTIONME:
				if (tempStatuses != null)
					tempStatuses.getStatusesParser()
							.characters(ch, start, length);
				break;
			case STATUSES_MENTIONMECOUNT:
				this.buffer.append(ch, start, length);
				break;
			case PLACE:
				if (tempPlace != null)
					tempPlace.getPlaceParser().characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case USERSPACE_PUBLIC:
				if ("userspace_public".equals(localName)) {
					state = 0;
				}
				break;
			// The closing tag is matched before forwarding, and the temp is nulled first, so the
			// inner parser never receives the section's own end tag. Every other end tag inside
			// the section is passed on.
			case USER:
				if ("user".equals(localName)) {
					setUser(tempUser);
					tempUser = null;
					state = USERSPACE_PUBLIC;
				}
				if (tempUser != null)
					tempUser.getUserParser().endElement(uri, localName, name);
				break;
			case USER_CONCISE:
				if ("user_concise".equals(localName)) {
					setUser_concise(tempUserConcise);
					tempUserConcise = null;
					state = USERSPACE_PUBLIC;
				}
				if (tempUserConcise != null)
					tempUserConcise.getUserConciseParser().endElement(uri,
							localName, name);
				break;
			// Each status state checks its own closing tag name, so </statuses_nearby> ends only a
			// section opened by statuses_nearby.
			case STATUSES_FRIEND:
				if ("statuses_friend".equals(localName)) {
					setStatuses_friend(tempStatuses);
					tempStatuses = null;
					state = USERSPACE_PUBLIC;
				}
				if (tempStatuses != null)
					tempStatuses.getStatusesParser().endElement(uri, localName,
							name);
				break;
			case STATUSES_NEARBY:
				if ("statuses_nearby".equals(localName)) {
					setStatuses_nearby(tempStatuses);
					tempStatuses = null;
					state = USERSPACE_PUBLIC;
				}
				if (tempStatuses != null)
					tempStatuses.getStatusesParser().endElement(uri, localName,
							name);
				break;
			case STATUSES_MENTIONME:
				if ("statuses_mention".equals(localName)) {
					setStatuses_mentionme(tempStatuses);
					tempStatuses = null;
					state = USERSPACE_PUBLIC;
				}
				if (tempStatuses != null)
					tempStatuses.getStatusesParser().endElement(uri, localName,
							name);
				break;
			// The count is stored on every end tag seen in this state, but the state leaves only
			// on </mentionmes>. For example, <mentionmes>3</mentionmes> appends "3" to the buffer
			// and then calls setMentionmeCount("3") before returning to the root state.
			case STATUSES_MENTIONMECOUNT:
				setMentionmeCount(buffer.toString());
				if ("mentionmes".equals(localName))
					state = USERSPACE_PUBLIC;
				break;
			case PLACE:
				if ("place".equals(localName)) {
					setPlace(tempPlace);
					tempPlace = null;
					state = USERSPACE_PUBLIC;
				}
				if (tempPlace != null)
					tempPlace.getPlaceParser().endElement(uri, localName, name);
				break;
			}
		}
	}
}
