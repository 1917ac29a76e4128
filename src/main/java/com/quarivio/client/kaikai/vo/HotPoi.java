/*
 * Holds one highlighted place from the API: the place itself, its tips, coupons, friend visitors
 * and a reason text. The parser routes callbacks by state. At the root it picks the child element
 * and creates the matching object plus its parser, then forwards every callback to that parser
 * until the same child closes. At that point the object is stored on the enclosing HotPoi and the
 * state returns to the root. Text directly under the root is ignored, while reason text is
 * collected by this parser itself.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * 对应 api 中的 <hotPoi> 标签
 * <P>
 * 
 *
 */
public class HotPoi {

	/** 地点 */
	private Poi poi;

	/** 评论 */
	private Statuses tips;

	/** 优惠券 */
	private Coupons coupons;

	/** 上榜理由 */
	private String reason;
	
	/** 对应visitors_friend标签 */
	private Visitors visitors;

	public Poi getPoi() {
		return poi;
	}

	public void setPoi(Poi poi) {
		this.poi = poi;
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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public Visitors getVisitors() {
		return visitors;
	}

	public void setVisitors(Visitors visitors) {
		this.visitors = visitors;
	}
	
	/**
	 * Returns a new parser on every call, each with its own state, so a caller must keep and reuse
	 * one instance for a whole hotPoi element.
	 */
	public HotPoiXmlParser getHotPoiXmlParser() {
		return new HotPoiXmlParser();
	}

	public class HotPoiXmlParser implements XmlParserInterface {

		private static final int STATE_ROOT = 0;
		private static final int STATE_POI = 1;
		private static final int STATE_TIPS = 2;
		private static final int STATE_COUPONS = 3;
		private static final int STATE_REASON = 4;
		private static final int STATE_VISITORS = 5;

		/**
		 * Only one child is open at a time; element names are checked only in STATE_ROOT, so inner
		 * elements go straight to the open child's parser.
		 */
		private int state = STATE_ROOT;

		private Poi tempPoi;
		private Poi.XmlParser tempPoiXmlParser;

		private Statuses tempTips;
		private Statuses.XmlParser tempStatusesXmlParser;

		private Coupons tempCoupons;
		private Coupons.XmlParser tempCouponsXmlParser;
		
		private Visitors tempVisitors;
		private Visitors.VisitorsParser tempVisitorsXmlParser;

		private String tempReason;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {

			switch (state) {
			case STATE_ROOT:
				if ("poi".equals(localName)) {
					tempPoi = new Poi();
					tempPoiXmlParser = tempPoi.getPoiParser();
					state = STATE_POI;
				} else if ("tips".equals(localName)) {
					tempTips = new Statuses();
					tempStatusesXmlParser = tempTips.getStatusesParser();
					state = STATE_TIPS;
				} else if ("coupons".equals(localName)) {
					tempCoupons = new Coupons();
					tempCouponsXmlParser = tempCoupons.getCouponParser();
					state = STATE_COUPONS;
				} else if ("visitors_friend".equals(localName)) {
					tempVisitors = new Visitors();
					tempVisitorsXmlParser = tempVisitors.getVisitorsParser();
					state = STATE_VISITORS;
				} else if ("reason".equals(localName)) {
					// reason has no helper object; its text arrives through characters and is kept
					// in tempReason.
					state = STATE_REASON;
				}
				break;
			case STATE_POI:
				tempPoiXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case STATE_TIPS:
				tempStatusesXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case STATE_COUPONS:
				tempCouponsXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case STATE_VISITORS:
				tempVisitorsXmlParser.StartElement(uri, localName, name, attributes);
				break;

			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case STATE_POI:
				tempPoiXmlParser.characters(ch, start, length);
				break;
			case STATE_TIPS:
				tempStatusesXmlParser.characters(ch, start, length);
				break;
			case STATE_COUPONS:
				tempCouponsXmlParser.characters(ch, start, length);
				break;
			case STATE_VISITORS:
				tempVisitorsXmlParser.characters(ch, start, length);
				break;
			case STATE_REASON:
				// One text node may come in several calls, so the pieces are appended: chunks
				// Great and " food" become Great food.
				tempReason = tempReason == null ? new String(ch, start, length)
						: tempReason + new String(ch, start, length);
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case STATE_POI:
				// The child parser sees each closing tag first, including the child's own end tag,
				// and only then is the object stored and the state reset.
				tempPoiXmlParser.endElement(uri, localName, name);

				if ("poi".equals(localName)) {
					HotPoi.this.setPoi(tempPoi);
					tempPoi = null;
					tempPoiXmlParser = null;

					state = STATE_ROOT;
				}
				break;
			case STATE_TIPS:
				tempStatusesXmlParser.endElement(uri, localName, name);

				if ("tips".equals(localName)) {
					HotPoi.this.setTips(tempTips);
					tempTips = null;
					tempStatusesXmlParser = null;

					state = STATE_ROOT;
				}
				break;

			case STATE_COUPONS:
				tempCouponsXmlParser.endElement(uri, localName, name);

				if ("coupons".equals(localName)) {
					HotPoi.this.setCoupons(tempCoupons);
					tempCoupons = null;
					tempCouponsXmlParser = null;

					state = STATE_ROOT;
				}
				break;
			case STATE_VISITORS:
				tempVisitorsXmlParser.endElement(uri, localName, name);

				if ("visitors_friend".equals(localName)) {
					HotPoi.this.setVisitors(tempVisitors);
					tempVisitors = null;
					tempVisitorsXmlParser = null;

					state = STATE_ROOT;
				}
				break;
			case STATE_REASON:
				if ("reason".equals(localName)) {
					// If reason had no text, tempReason is still null and the reason is set to
					// null; clearing it afterward keeps a later reason from appending to this one.
					HotPoi.this.setReason(tempReason);
					tempReason = null;

					state = STATE_ROOT;
				}
				break;
			}

		}

	}
}
