/*
 * Builds a list of Coupon objects from SAX events. At the list level, the parser waits for a
 * coupon element, then creates a Coupon and forwards events to its parser. The coupon closing tag
 * adds the item to the vector and returns to the list level. The coupon's own opening and closing
 * tags are handled here and never reach the Coupon parser.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 优惠列表
 * 
 * 
 */
public class Coupons {
	private Vector<Coupon> coupons = new Vector<Coupon>();
	private XmlParser couponParser = new XmlParser();

	public Vector<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(Vector<Coupon> coupons) {
		this.coupons = coupons;
	}

	public XmlParser getCouponParser() {
		return couponParser;
	}

	// 自定义 SAX 解析器
	public class XmlParser implements XmlParserInterface {

		private final static int LIST = 1;
		private final static int ITEM = 2;
		private int state = LIST;

		private final static String ITEM_TAG_NAME = "coupon";
		private Coupon tempCoupon = null;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				// 仅处理列表中的项目
				if (ITEM_TAG_NAME.equals(localName)) {
					tempCoupon = new Coupon();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempCoupon != null) {
					tempCoupon.getCouponParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Keyed on tempCoupon rather than state; it is non-null only while in ITEM, so
			// list-level text is dropped.
			if (tempCoupon != null) {
				tempCoupon.getCouponParser().characters(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				if (ITEM_TAG_NAME.equals(localName)) {
					getCoupons().add(tempCoupon);
					tempCoupon = null;
					state = LIST;
				}
				if (tempCoupon != null) {
					tempCoupon.getCouponParser().endElement(uri, localName,
							name);
				}
				break;
			}

		}
	}
}
