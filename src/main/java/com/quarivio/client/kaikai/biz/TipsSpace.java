/*
 * Parses the micro-space response, which mixes two plain counts with several nested sections, and
 * stores each section on the outer object. The handler starts in state 0; at that level,
 * friends_nearby and coupons_count text is gathered in a StringBuilder and parsed to int. The
 * coupons, recommends, tips, around and activities tags each switch the state and route nested
 * events to the matching value object's parser. A section's closing tag publishes its object
 * through a setter and returns to state 0. The exception is around, whose item children are each
 * parsed in STATE_ITEM and added to a vector before control returns to STATE_AROUND.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ActivityList;
import com.quarivio.client.kaikai.vo.AroundItem;
import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.XmlParserInterface;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @Todo 微空间-Biz
 */
public class TipsSpace extends Base {
	private int friendsNearby;
	private ActivityList activityList;
	private int couponsCount;
	private Coupons coupons;
	private Statuses recommends;
	private Statuses tips;
	/**
	 * Holds the around items in document order; null until a closing around tag is parsed.
	 */
	private Vector<AroundItem> around;

	@Override
	public DefaultHandler getDefaultHandler() {

		return new TipsSpaceHandler();
	}

	public int getFriendsNearby() {
		return friendsNearby;
	}

	public void setFriendsNearby(int friendsNearby) {
		this.friendsNearby = friendsNearby;
	}

	public int getCouponsCount() {
		return couponsCount;
	}

	public ActivityList getActivityList() {
		return activityList;
	}

	public void setActivityList(ActivityList activityList) {
		this.activityList = activityList;
	}

	public void setCouponsCount(int couponsCount) {
		this.couponsCount = couponsCount;
	}

	public Coupons getCoupons() {
		return coupons;
	}

	public void setCoupons(Coupons coupons) {
		this.coupons = coupons;
	}

	public Statuses getRecommends() {
		return recommends;
	}

	public void setRecommends(Statuses recommends) {
		this.recommends = recommends;
	}

	public Statuses getTips() {
		return tips;
	}

	public void setTips(Statuses tips) {
		this.tips = tips;
	}

	public Vector<AroundItem> getAround() {
		return around;
	}

	public void setAround(Vector<AroundItem> around) {
		this.around = around;
	}

	class TipsSpaceHandler extends ProtocolErrorHandler {

		/**
		 * States 1 to 6 each name one open section; 0 means the parser is at the top level between
		 * sections.
		 */
		private static final int STATE_COUPONS = 1;
		private static final int STATE_RECOMMENDS = 2;
		private static final int STATE_TIPS = 3;
		private static final int STATE_AROUND = 4;
		private static final int STATE_ITEM = 5;
		private static final int ACTIVITIES = 6;

		private static final String NODE_FRIENDS_NEARBY = "friends_nearby";
		private static final String NODE_COUPONS_COUNT = "coupons_count";
		private static final String NODE_COUPONS = "coupons";
		private static final String NODE_RECOMMENDS = "recommends";
		private static final String NODE_TIPS = "tips";
		private static final String NODE_AROUND = "around";
		private static final String NODE_ITEM = "item";

		private StringBuilder tempBuilder;
		private ActivityList tempActivityList = null;
		private Vector<AroundItem> tempAround;
		private AroundItem tempAroundItem;
		private Coupons tempCoupons;
		private Statuses tempRecommends;
		private Statuses tempTips;

		/**
		 * Shared by the coupons, recommends, tips and around item states, since only one of these
		 * can be open at a time; reset to null when that section closes.
		 */
		private XmlParserInterface parser;

		TipsSpaceHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String fullName,
				Attributes atts) throws SAXException {
			super.startElement(uri, localName, fullName, atts);
			switch (state) {
			case 0:
				if (NODE_FRIENDS_NEARBY.equals(localName)) {

					tempBuilder = new StringBuilder();

				} else if (NODE_COUPONS_COUNT.equals(localName)) {

					tempBuilder = new StringBuilder();

				} else if (NODE_COUPONS.equals(localName)) {
					// The opening coupons tag is consumed here and not forwarded, so the section
					// parser only sees its children and, through endElement, its closing tag;
					// recommends and tips work the same way.
					tempCoupons = new Coupons();

					parser = tempCoupons.getCouponParser();
					state = STATE_COUPONS;
				} else if (NODE_RECOMMENDS.equals(localName)) {
					tempRecommends = new Statuses();

					parser = tempRecommends.getStatusesParser();
					state = STATE_RECOMMENDS;
				} else if (NODE_TIPS.equals(localName)) {
					tempTips = new Statuses();
					parser = tempTips.getStatusesParser();
					state = STATE_TIPS;
				} else if (NODE_AROUND.equals(localName)) {
					tempAround = new Vector<AroundItem>();
					state = STATE_AROUND;
				} else if ("activities".equals(localName)) {
					tempActivityList = new ActivityList();
					state = ACTIVITIES;
				}

				break;
			case STATE_COUPONS:
				parser.StartElement(uri, localName, fullName, atts);
				break;
			case STATE_RECOMMENDS:
				parser.StartElement(uri, localName, fullName, atts);
				break;
			case STATE_TIPS:
				parser.StartElement(uri, localName, fullName, atts);
				break;
			case STATE_AROUND:
				// Only item tags are acted on directly inside around; start tags of any other
				// child are skipped.
				if (NODE_ITEM.equals(localName)) {
					tempAroundItem = new AroundItem();
					parser = tempAroundItem.getAroundItemParser();
					state = STATE_ITEM;
				}
				break;

			case STATE_ITEM:
				parser.StartElement(uri, localName, fullName, atts);
				break;
			case ACTIVITIES:

				if (tempActivityList != null) {
					tempActivityList.getActivityParser().StartElement(uri,
							localName, fullName, atts);
				}

				break;
			}

		}

		@Override
		public void characters(char[] fullXml, int begin, int length)
				throws SAXException {
			super.characters(fullXml, begin, length);
			switch (state) {
			case STATE_COUPONS:
				parser.characters(fullXml, begin, length);
				break;
			case STATE_RECOMMENDS:
				parser.characters(fullXml, begin, length);
				break;
			case STATE_TIPS:
				parser.characters(fullXml, begin, length);
				break;
			// Text directly inside around, such as whitespace between items, is dropped.
			case STATE_AROUND:

				break;
			case STATE_ITEM:
				parser.characters(fullXml, begin, length);
				break;
			case ACTIVITIES:

				if (tempActivityList != null) {
					tempActivityList.getActivityParser().characters(fullXml,
							begin, length);
				}
				break;
			// Reached in state 0, where text is kept only while friends_nearby or coupons_count is
			// open, since tempBuilder is null otherwise.
			default:
				if (tempBuilder != null) {
					tempBuilder.append(fullXml, begin, length);
				}
				break;
			}

		}

		@Override
		public void endElement(String uri, String localName, String fullName)
				throws SAXException {
			super.endElement(uri, localName, fullName);
			switch (state) {

			case STATE_COUPONS:
				parser.endElement(uri, localName, fullName);
				if (NODE_COUPONS.equals(localName)) {

					TipsSpace.this.setCoupons(tempCoupons);
					tempCoupons = null;
					parser = null;

					state = 0;
				}

				break;
			case STATE_RECOMMENDS:
				parser.endElement(uri, localName, fullName);
				if (NODE_RECOMMENDS.equals(localName)) {

					TipsSpace.this.setRecommends(tempRecommends);
					tempRecommends = null;

					parser = null;
					state = 0;
				}

				break;
			case STATE_TIPS:
				parser.endElement(uri, localName, fullName);
				if (NODE_TIPS.equals(localName)) {
					TipsSpace.this.setTips(tempTips);
					tempTips = null;

					parser = null;

					state = 0;
				}

				break;
			case STATE_AROUND:
				if (NODE_AROUND.equals(localName)) {
					TipsSpace.this.setAround(tempAround);
					tempAround = null;
					state = 0;
				}

				break;
			case STATE_ITEM:

				// Forwarding comes before the name check, so the item parser also receives the
				// closing item tag.
				parser.endElement(uri, localName, fullName);
				if (NODE_ITEM.equals(localName)) {
					// Adding the item and returning to STATE_AROUND lets the next item sibling
					// start a new AroundItem.
					tempAround.add(tempAroundItem);
					tempAroundItem = null;
					parser = null;
					state = STATE_AROUND;
				}
				break;
			case ACTIVITIES:
				// Here the temporary list is cleared first, so unlike the other sections the
				// closing activities tag is not forwarded to its parser.
				if ("activities".equals(localName)) {

					TipsSpace.this.setActivityList(tempActivityList);
					tempActivityList = null;
					state = 0;
				}
				if (tempActivityList != null) {
					tempActivityList.getActivityParser().endElement(uri,
							localName, fullName);
				}
				break;
			default:
				if (NODE_FRIENDS_NEARBY.equals(localName)) {

					int friendNearBy=0;
					try {
						// Text that does not parse leaves the count at 0: for example 12 gives 12,
						// while abc, empty text or " 12" with a leading space gives 0.
						friendNearBy = Integer.parseInt(tempBuilder.toString());
						
					} catch (NumberFormatException e) {
					}
					
					TipsSpace.this.setFriendsNearby(friendNearBy);

				} else if (NODE_COUPONS_COUNT.equals(localName)) {

					int CouponsCount=0;
					try {
						CouponsCount = Integer.parseInt(tempBuilder.toString());
					} catch (NumberFormatException e) {
					}
					TipsSpace.this.setCouponsCount(CouponsCount);

				}
				// Cleared after every top-level end tag, so text outside the two count elements is
				// not collected.
				tempBuilder = null;
				break;
			}

		}

	}

}
