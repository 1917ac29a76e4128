/*
 * Parses a poispace_public XML response through SAX into up to seven results: a place, three
 * point-of-interest lists, two status lists and coupons. getDefaultHandler returns a fresh inner
 * handler bound to this instance. The handler keeps an integer state inherited from
 * ProtocolErrorHandler. It moves from 0 to the root state on poispace_public, then into a section
 * state when it meets a recognized child tag. While a section is open, every start, text and end
 * event goes to the parser of a newly created value object. The section's closing tag stores that
 * object through the matching setter and returns the handler to the root state.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.PoiConcises;
import com.quarivio.client.kaikai.vo.Statuses;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiPublicTimeline extends Base {
	/**
	 * Each result field stays null until its section's closing tag has been parsed, so a response
	 * without a section leaves it null. A repeated section replaces the earlier value.
	 */
	private Place place;
	private PoiConcises pois;
	private Statuses tips;
	private Coupons coupons;
	/**
	 * Filled from the checkined_pois section.
	 */
	private PoiConcises checkined;
	/**
	 * Filled from the friends_tips section.
	 */
	private Statuses friendsTips;
	/**
	 * Filled from the often_checkined_pois section.
	 */
	private PoiConcises oftenCheckined;
	

	@Override
	public DefaultHandler getDefaultHandler() {
		// A new handler on each call starts with its own null temporaries, and it writes results
		// back into this instance through the outer setters.
		return new MyDefaultHandler();
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public PoiConcises getPois() {
		return pois;
	}

	public void setPois(PoiConcises pois) {
		this.pois = pois;
	}

	public Statuses getTips() {
		return tips;
	}

	public void setTips(Statuses tips) {
		this.tips = tips;
	}

	public Coupons getCoupons() {
		return coupons;
	}

	public void setCoupons(Coupons coupons) {
		this.coupons = coupons;
	}
	
	public PoiConcises getCheckinedPois() {
		return checkined;
	}

	public void setCheckinedPois(PoiConcises checkined) {
		this.checkined=checkined;
	}
	
	public Statuses getFriendsTips() {
		return friendsTips;
	}

	public void setFriendsTips(Statuses frinedstips) {
		this.friendsTips=frinedstips;
	}
	
	public PoiConcises getOftenCheckinedPois() {
		return oftenCheckined;
	}

	public void setOftenCheckinedPois(PoiConcises ofcheckined) {
		this.oftenCheckined=ofcheckined;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * The root state 10 is kept apart from the section states 1 to 7 and from 0, the state
		 * before the root. The switches only compare these values, so they just need to be
		 * distinct.
		 */
		private static final int POISPACE_PUBLIC = 10;
		private static final int POIS = 1;
		private static final int TIPS = 2;
		private static final int COUPONS = 3;
		private static final int PLACE = 4;
		private static final int CHECKINED = 5;
		private static final int FRIENDSTIPS = 6;
		private static final int OFTENCHECKINED = 7;

		/**
		 * Objects being built. Each is non-null only while its section is open, and the null
		 * checks in every event method rely on that.
		 */
		private Place tempPlace = null;
		private PoiConcises tempPoiConcises = null;
		private PoiConcises tempCheckinPoiConcises=null;
		private PoiConcises tempOftenCheckinPoiConcises=null;
		private Coupons tempCoupons = null;
		private Statuses tempStatuses = null;
		private Statuses friendtipStatuses=null;
		

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The base handler gets each event before the state switch, whatever the state.
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case 0:
				// 开始解析
				if ("poispace_public".equals(localName)) {
					state = POISPACE_PUBLIC;
				}
				break;
			// The state changes only on the names below. An unrecognized tag leaves the state at
			// 10, so its text is dropped and its descendants are checked against these same names.
			case POISPACE_PUBLIC:
				// 解析<poispace_public>
				if ("place".equals(localName)) {
					// The section's own start tag is not forwarded, so the value's parser first
					// sees the section's children.
					tempPlace = new Place();
					state = PLACE;
				} else if ("pois".equals(localName)) {
					tempPoiConcises = new PoiConcises();
					state = POIS;
				} else if ("tips".equals(localName)) {
					tempStatuses = new Statuses();
					state = TIPS;
				} else if ("coupons".equals(localName)) {
					tempCoupons = new Coupons();
					state = COUPONS;
				}
				else if ("checkined_pois".equals(localName)) {
					tempCheckinPoiConcises = new PoiConcises();
					state = CHECKINED;
				}
				else if ("friends_tips".equals(localName))
				{
					friendtipStatuses=new Statuses();
					state = FRIENDSTIPS;
				}
				else if ("often_checkined_pois".equals(localName)) {
					tempOftenCheckinPoiConcises = new PoiConcises();
					state = OFTENCHECKINED;
				}
				break;
			// Inside a section, every start tag at any depth goes to that section's parser. The
			// state stays put until an end tag with the section's name arrives.
			case POIS:
				// 解析<pois>对象里的内容
				if (tempPoiConcises != null) {
					tempPoiConcises.getPoiConcisesParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			case TIPS:
				// 解析<tips>
				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			case COUPONS:
				// 解析<coupons>
				if (tempCoupons != null) {
					tempCoupons.getCouponParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			case PLACE:
				// 解析<place>对象里的内容
				if (tempPlace != null) {
					tempPlace.getPlaceParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			case CHECKINED:
				// 解析<checkined_pois>
				if (tempCheckinPoiConcises != null) {
					tempCheckinPoiConcises.getPoiConcisesParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			case FRIENDSTIPS:
				// 解析<friends_tips>
				if (friendtipStatuses != null) {
					friendtipStatuses.getStatusesParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			case OFTENCHECKINED:
				// 解析<often_checkined_pois>
				if (tempOftenCheckinPoiConcises != null) {
					tempOftenCheckinPoiConcises.getPoiConcisesParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			// Text is forwarded only inside a section. Text before the root or directly under it
			// falls to default and is ignored, because states 0 and 10 have no case here.
			switch (state) {
			case POIS:
				// 解析<pois>里的内容
				if (tempPoiConcises != null) {
					tempPoiConcises.getPoiConcisesParser().characters(ch, start,
							length);
				}
				break;
			case TIPS:
				// 解析<tips>
				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().characters(ch, start,
							length);
				}
				break;
			case COUPONS:
				// 解析<coupons>
				if (tempCoupons != null) {
					tempCoupons.getCouponParser().characters(ch, start, length);
				}
				break;
			case PLACE:
				// 解析<place>里的内容
				if (tempPlace != null) {
					tempPlace.getPlaceParser().characters(ch, start, length);
				}
				break;
			case CHECKINED:
				// 解析<checkined_pois>
				if (tempCheckinPoiConcises != null) {
					tempCheckinPoiConcises.getPoiConcisesParser().characters(ch, start,
							length);
				}
				break;
			case FRIENDSTIPS:
				// 解析<friends_tips>
				if (friendtipStatuses != null) {
					friendtipStatuses.getStatusesParser().characters(ch, start,
							length);
				}
				break;
			case OFTENCHECKINED:
				// 解析<often_checkined_pois>
				if (tempOftenCheckinPoiConcises != null) {
					tempOftenCheckinPoiConcises.getPoiConcisesParser().characters(ch, start,
							length);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case POISPACE_PUBLIC:
				if ("poispace_public".equals(localName)) {
					// Returning to 0 means a later poispace_public element in the same stream
					// would be parsed again.
					state = 0;
				}
				break;
			case POIS:
				// Storing comes before forwarding. Nulling the temporary makes the check below
				// skip, so the section's closing tag never reaches its parser, just as its start
				// tag did not. Any end tag named pois closes the section, at whatever depth.
				if ("pois".equals(localName)) {
					PoiPublicTimeline.this.setPois(tempPoiConcises);
					tempPoiConcises = null;
					state = POISPACE_PUBLIC;
				}

				if (tempPoiConcises != null) {
					tempPoiConcises.getPoiConcisesParser().endElement(uri,
							localName, name);
				}
				break;
			case TIPS:
				// Example: for tips containing one status, start tips creates tempStatuses and
				// sets state 2. The status start, its text and its end go to the statuses parser.
				// End tips then calls setTips, clears tempStatuses and returns to state 10.
				if ("tips".equals(localName)) {
					PoiPublicTimeline.this.setTips(tempStatuses);
					tempStatuses = null;
					state = POISPACE_PUBLIC;
				}

				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().endElement(uri, localName,
							name);
				}
				break;
			case COUPONS:
				if ("coupons".equals(localName)) {
					PoiPublicTimeline.this.setCoupons(tempCoupons);
					tempCoupons = null;
					state = POISPACE_PUBLIC;
				}

				if (tempCoupons != null) {
					tempCoupons.getCouponParser().endElement(uri, localName,
							name);
				}

				break;
			case PLACE:
				if ("place".equals(localName)) {
					PoiPublicTimeline.this.setPlace(tempPlace);
					tempPlace = null;
					state = POISPACE_PUBLIC;
				}

				if (tempPlace != null) {
					tempPlace.getPlaceParser()
							.endElement(uri, localName, name);
				}

				break;
			case CHECKINED:
				if ("checkined_pois".equals(localName)) {
					PoiPublicTimeline.this.setCheckinedPois(tempCheckinPoiConcises);
					tempCheckinPoiConcises = null;
					state = POISPACE_PUBLIC;
				}

				if (tempCheckinPoiConcises != null) {
					tempCheckinPoiConcises.getPoiConcisesParser()
							.endElement(uri, localName, name);
				}

				break;
			case FRIENDSTIPS:
				if ("friends_tips".equals(localName)) {
					PoiPublicTimeline.this.setFriendsTips(friendtipStatuses);
					friendtipStatuses=null;
					state = POISPACE_PUBLIC;
				}
				// Same order as the other sections: after friends_tips closes, this check is false
				// and the closing tag is not forwarded.
				if (friendtipStatuses != null) {
					friendtipStatuses.getStatusesParser()
					.endElement(uri, localName, name);
				}
				break;
			case OFTENCHECKINED:
				if ("often_checkined_pois".equals(localName)) {
					PoiPublicTimeline.this.setOftenCheckinedPois(tempOftenCheckinPoiConcises);
					tempOftenCheckinPoiConcises=null;
					state = POISPACE_PUBLIC;
				}
				if (tempOftenCheckinPoiConcises != null) {
					tempOftenCheckinPoiConcises.getPoiConcisesParser()
							.endElement(uri, localName, name);
				}

				break;
			default:
				break;
			}
		}
	}
}
