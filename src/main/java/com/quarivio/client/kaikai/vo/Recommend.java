/*
 * Holds one recommendation entry and builds it from SAX events through the inner HotPoiXmlParser,
 * which a caller gets from getHotPoiXmlParser and feeds StartElement, characters and endElement in
 * document order. At its root level the parser knows a fixed set of child element names. For
 * complex children it creates the child model and that model's own parser, then forwards each
 * event to it until the matching end tag; there it stores the result through the setter and
 * returns to root. Plain text children (text, reason, reason_type) are collected locally, and only
 * one child is in progress at a time, held in the temp fields.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	热点数据模型
 */
public class Recommend {
	/**
	 * HotPoiXmlParser sets each field when its closing tag arrives: text from text, poi from
	 * poi_concise, tips from tips, allphotos from photos, coupons from coupons, reason from
	 * reason, reason_type from reason_type, and visitors from visitors_friend. A field whose
	 * element never appears stays null.
	 */
	private String text;
	private String reason_type;
	private Poi poi;
	private Statuses tips;
	private Statuses allphotos;
	private Coupons coupons;
	private String reason;
	private Visitors visitors;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getReason_type() {
		return reason_type;
	}
	public void setReason_type(String reason_type) {
		this.reason_type = reason_type;
	}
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
	public Statuses getAllphotos() {
		return allphotos;
	}
	public void setAllphotos(Statuses allphotos) {
		this.allphotos = allphotos;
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
	 * Each call returns a new parser bound to this instance, so parsing starts at STATE_ROOT and
	 * the results go into this object through its setters.
	 */
	public HotPoiXmlParser getHotPoiXmlParser(){
		return new HotPoiXmlParser();
	}
	
	/**
	 * The state field records which child element is open; the state codes are only compared with
	 * each other.
	 */
	public class HotPoiXmlParser implements XmlParserInterface {
		private static final int STATE_ROOT = 0;
		private static final int STATE_POI = 1;
		private static final int STATE_TIPS = 2;
		private static final int STATE_COUPONS = 3;
		private static final int STATE_REASON = 4;
		private static final int STATE_VISITORS = 5;
		private static final int STATE_REASON_TYPE = 6;
		private static final int STATE_TEXT = 7;
		private static final int STATE_PHOTOS = 8;
		private int state = STATE_ROOT;
		
		/**
		 * These are the working objects for the child that is open; each is created on its start
		 * tag and set back to null once its end tag has stored the result.
		 */
		private StringBuffer buffer = null;
		private Poi tempPoi;
		private Poi.XmlParser tempPoiXmlParser;
		private Statuses tempTips;
		private Statuses.XmlParser tempStatusesXmlParser;
		private Coupons tempCoupons;
		private Coupons.XmlParser tempCouponsXmlParser;
		private String tempReason;
		private Visitors tempVisitors;
		private Visitors.VisitorsParser tempVisitorsXmlParser;
		private String tempReasonType;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// A child's opening tag is consumed here and not forwarded, but its closing tag is
			// forwarded in endElement. In root state an unknown element name leaves the state
			// unchanged, so its text and end tag are ignored.
			switch (state) {
			case STATE_ROOT:
				if ("poi_concise".equals(localName)) {
					tempPoi = new Poi();
					tempPoiXmlParser = tempPoi.getPoiParser();
					state = STATE_POI;
				}else if ("tips".equals(localName)) {
					tempTips = new Statuses();
					tempStatusesXmlParser = tempTips.getStatusesParser();
					state = STATE_TIPS;
				}else if ("coupons".equals(localName)) {
					tempCoupons = new Coupons();
					tempCouponsXmlParser = tempCoupons.getCouponParser();
					state = STATE_COUPONS;
				}else if ("visitors_friend".equals(localName)) {
					tempVisitors = new Visitors();
					tempVisitorsXmlParser = tempVisitors.getVisitorsParser();
					state = STATE_VISITORS;
				}else if ("reason".equals(localName)) {
					state = STATE_REASON;
				}else if ("reason_type".equals(localName)) {
					state = STATE_REASON_TYPE;
				}else if ("text".equals(localName)) {
					buffer = new StringBuffer();
					state = STATE_TEXT;
				}else if ("photos".equals(localName)) {
					// photos is parsed with the same Statuses type and the same tempTips and
					// tempStatusesXmlParser fields as tips. Sharing them works because only one
					// child is open at a time, and the STATE_PHOTOS branch of endElement stores
					// the result with setAllphotos.
					tempTips = new Statuses();
					tempStatusesXmlParser = tempTips.getStatusesParser();
					state = STATE_PHOTOS;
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
			case STATE_PHOTOS:
				tempStatusesXmlParser.StartElement(uri, localName, name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text at root level, such as whitespace between children, matches no case and is
			// dropped.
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
				// SAX may split one text node over several calls, so the pieces are joined; for
				// example "near" then "by" gives "nearby".
				tempReason = (tempReason == null ? "" : tempReason) + new String(ch, start, length);
				break;
			case STATE_REASON_TYPE:
				tempReasonType = (tempReasonType == null ? "" : tempReasonType) + new String(ch, start, length);
				break;
			case STATE_TEXT:
				buffer.append(ch, start, length);
				break;
			case STATE_PHOTOS:
				tempStatusesXmlParser.characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// In delegating states the child parser gets the end tag first. The result is stored
			// and the state reset only when the name equals the element that opened the state, so
			// nested end tags with other names just pass through.
			switch (state) {
			case STATE_POI:
				tempPoiXmlParser.endElement(uri, localName, name);
				if ("poi_concise".equals(localName)) {
					setPoi(tempPoi);
					tempPoi = null;
					tempPoiXmlParser = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_TIPS:
				tempStatusesXmlParser.endElement(uri, localName, name);
				if ("tips".equals(localName)) {
					setTips(tempTips);
					tempTips = null;
					tempStatusesXmlParser = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_COUPONS:
				tempCouponsXmlParser.endElement(uri, localName, name);
				if ("coupons".equals(localName)) {
					setCoupons(tempCoupons);
					tempCoupons = null;
					tempCouponsXmlParser = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_REASON:
				// Text-only states ignore end tags with any other name and stay open.
				if ("reason".equals(localName)) {
					setReason(tempReason);
					tempReason = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_VISITORS:
				tempVisitorsXmlParser.endElement(uri, localName, name);
				if ("visitors_friend".equals(localName)) {
					setVisitors(tempVisitors);
					tempVisitors = null;
					tempVisitorsXmlParser = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_REASON_TYPE:
				if ("reason_type".equals(localName)) {
					setReason_type(tempReasonType);
					tempReasonType = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_TEXT:
				if ("text".equals(localName)) {
					setText(buffer.toString());
					buffer = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_PHOTOS:
				tempStatusesXmlParser.endElement(uri, localName, name);
				if ("photos".equals(localName)) {
					setAllphotos(tempTips);
					tempTips = null;
					tempStatusesXmlParser = null;
					state = STATE_ROOT;
				}
				break;
				}
			
		}
		
	}
}
