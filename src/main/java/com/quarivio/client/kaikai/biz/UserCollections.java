/*
 * Parses an XML response into up to three results: a status collection, a POI collection and a
 * user. The handler from getDefaultHandler drives a state machine on the inherited state field.
 * State 0 waits for userspace_private, and the root state waits for a section tag. Each section
 * state then forwards every start, text and end event to the matching value object's own parser
 * until that section closes.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.PoiConcises;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserCollections extends Base {

	/**
	 * Set only when the handler meets the matching closing tag, so a response without that section
	 * leaves it as it was, null on a fresh instance.
	 */
	private Statuses StatusesCollection;
	private PoiConcises PoisCollection;
	private User user;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public Statuses getStatusesCollection() {
		return StatusesCollection;
	}

	public void setStatusesCollection(Statuses statusesCollection) {
		StatusesCollection = statusesCollection;
	}

	public PoiConcises getPoisCollection() {
		return PoisCollection;
	}

	public void setPoisCollection(PoiConcises poisCollection) {
		PoisCollection = poisCollection;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * getDefaultHandler builds a new handler on each call, so these temps and the state belong to
	 * a single parse.
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int USERSPACE = 10; // root

		private static final int COLLECTION_STATUS = 1;
		private static final int COLLECTION_POI = 2;
		private static final int USER = 3;

		/**
		 * Each temp lives only while its section is open: it is created at the opening tag, then
		 * passed to the setter and nulled at the closing tag.
		 */
		User tempUser = null;
		Statuses tempStatuses = null;
		PoiConcises tempPoiConcises = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if ("userspace_private".equals(localName))
					state = USERSPACE;
				break;
			// Any other tag leaves the state at the root, where characters has no case, so its
			// text is dropped.
			case USERSPACE:
				if ("user".equals(localName)) {
					tempUser = new User();
					state = USER;
				} else if ("collection_status".equals(localName)) {
					tempStatuses = new Statuses();
					state = COLLECTION_STATUS;
				} else if ("collection_poi".equals(localName)) {
					tempPoiConcises = new PoiConcises();
					state = COLLECTION_POI;
				}
				break;
			// Nested start tags go to the section's parser, which builds the object from events it
			// receives after its own opening tag.
			case COLLECTION_STATUS:
				if (tempStatuses != null)
					tempStatuses.getStatusesParser().StartElement(uri,
							localName, name, attributes);
				break;
			case COLLECTION_POI:
				if (tempPoiConcises != null)
					tempPoiConcises.getPoiConcisesParser().StartElement(uri,
							localName, name, attributes);
				break;
			case USER:
				if (tempUser != null)
					tempUser.getUserParser().StartElement(uri, localName, name,
							attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case COLLECTION_STATUS:
				if (tempStatuses != null)
					tempStatuses.getStatusesParser().characters(ch, start,
							length);
				break;
			case COLLECTION_POI:
				if (tempPoiConcises != null)
					tempPoiConcises.getPoiConcisesParser().characters(ch, start,
							length);
				break;
			case USER:
				if (tempUser != null)
					tempUser.getUserParser().characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case USERSPACE:
				if ("userspace_private".equals(localName))
					state = 0;
				break;
			case COLLECTION_STATUS:
				// The closing tag is tested before forwarding, and the temp is nulled first, so
				// the section's own end tag never reaches the inner parser. For example, an inner
				// end tag is forwarded with the state unchanged, while </collection_status> stores
				// the statuses and returns to the root state.
				if ("collection_status".equals(localName)) {
					setStatusesCollection(tempStatuses);
					tempStatuses = null;
					state = USERSPACE;
				}
				if (tempStatuses != null)
					tempStatuses.getStatusesParser().endElement(uri, localName,
							name);
				break;
			case COLLECTION_POI:
				if ("collection_poi".equals(localName)) {
					setPoisCollection(tempPoiConcises);
					tempPoiConcises = null;
					state = USERSPACE;
				}
				if (tempPoiConcises != null)
					tempPoiConcises.getPoiConcisesParser().endElement(uri,
							localName, name);
				break;
			case USER:
				if ("user".equals(localName)) {
					setUser(tempUser);
					tempUser = null;
					state = USERSPACE;
				}
				if (tempUser != null)
					tempUser.getUserParser().endElement(uri, localName, name);
				break;
			}
		}

	}
}
