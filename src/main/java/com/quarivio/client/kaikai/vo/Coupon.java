/*
 * Holds one coupon's fields and fills them through the inner XmlParser, which an enclosing list
 * parser feeds with the events between the coupon's opening and closing tags. In the COUPON state,
 * each element starts a new buffer whose text goes to the matching setter on close. The action and
 * badges elements instead create a CouponAction or Badges and send later events to that object's
 * parser. That delegation ends at their own closing tag, which is caught here and not forwarded.
 * The detail bitmap is never touched by the parser.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Coupon {

	private String id;
	private String message;
	private String poi_id;
	private String poi_name;
	private String address;
	private String image_url;
	/**
	 * Defaults to an empty string, so getCategory returns "" rather than null when the XML has no
	 * category element.
	 */
	private String category = "";
	// 过期
	private String exp;
	// 是否拥有此优惠
	private String own;
	private String type;
	// 有效期开始
	private String begin;
	// 有效期结束
	private String end;
	// 是否需要验证
	private String needCode;

	private XmlParser couponParser = new XmlParser();

	// 用于优惠详情的图片
	private Bitmap detailBitmap;

	private CouponAction couponAction;
	private Badges badges;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPoi_id() {
		return poi_id;
	}

	public void setPoi_id(String poi_id) {
		this.poi_id = poi_id;
	}

	public String getPoi_name() {
		return poi_name;
	}

	public void setPoi_name(String poi_name) {
		this.poi_name = poi_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public XmlParser getCouponParser() {
		return couponParser;
	}

	public void setDetailBitmap(Bitmap detailBitmap) {
		this.detailBitmap = detailBitmap;
	}

	public Bitmap getDetailBitmap() {
		return detailBitmap;
	}

	public void setCouponAction(CouponAction couponAction) {
		this.couponAction = couponAction;
	}

	public CouponAction getCouponAction() {
		return couponAction;
	}

	public Badges getBadges() {
		return badges;
	}

	public void setBadges(Badges badges) {
		this.badges = badges;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getOwn() {
		return own;
	}

	public void setOwn(String own) {
		this.own = own;
	}

	public String getNeedCode() {
		return needCode;
	}

	public void setNeedCode(String needCode) {
		this.needCode = needCode;
	}

	public class XmlParser implements XmlParserInterface {

		private final static int COUPON = 1;
		private final static int ACTION = 2;
		private final static int BADGES = 3;
		private int state = COUPON;

		private StringBuffer buffer = null;

		private CouponAction tempCouponAction = null;
		Badges tempBadges = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case COUPON:
				// The break inside each branch leaves the switch early, so no text buffer is made
				// for the action or badges element itself. Its opening tag is also never passed to
				// the child parser.
				if ("action".equals(localName)) {
					tempCouponAction = new CouponAction();
					state = ACTION;
					break;
				} else if ("badges".equals(localName)) {
					tempBadges = new Badges();
					state = BADGES;
					break;
				}

				// Any other element, known or not, gets a fresh buffer that replaces the previous
				// one.
				buffer = new StringBuffer();
				break;
			case ACTION:
				if (tempCouponAction != null) {
					tempCouponAction.getActionParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			case BADGES:
				if (tempBadges != null) {
					tempBadges.getBadgesParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case COUPON:
				// 元素之间的空白文本没有缓冲区
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			case ACTION:
				if (tempCouponAction != null) {
					tempCouponAction.getActionParser().characters(ch, start,
							length);
				}
				break;
			case BADGES:
				if (tempBadges != null) {
					tempBadges.getBadgesParser().characters(ch, start, length);
				}
				break;

			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case COUPON:
				// 填充成员变量
				if ("id".equals(localName)) {
					setId(buffer.toString());
				} else if ("poi_id".equals(localName)) {
					setPoi_id(buffer.toString());
				} else if ("poi_name".equals(localName)) {
					setPoi_name(buffer.toString());
				} else if ("message".equals(localName)) {
					setMessage(buffer.toString());
				} else if ("address".equals(localName)) {
					setAddress(buffer.toString());
				} else if ("image_url".equals(localName)) {
					setImage_url(buffer.toString());
				} else if ("category".equals(localName)) {
					setCategory(buffer.toString());
				} else if ("type".equals(localName)) {
					setType(buffer.toString());
				} else if ("exp".equals(localName)) {
					setExp(buffer.toString());
				} else if ("begin".equals(localName)) {
					setBegin(buffer.toString());
				} else if ("end".equals(localName)) {
					setEnd(buffer.toString());
				} else if ("own".equals(localName)) {
					setOwn(buffer.toString());
				} else if ("needcode".equals(localName)) {
					setNeedCode(buffer.toString());
				}

				buffer = null;
				break;
			case ACTION:
				// The closing action tag is checked before forwarding. Once it matches,
				// tempCouponAction is null, so the child parser never receives its own closing tag
				// and later events go back to the coupon fields.
				if ("action".equals(localName)) {
					setCouponAction(tempCouponAction);
					tempCouponAction = null;
					state = COUPON;
				}
				if (tempCouponAction != null) {
					tempCouponAction.getActionParser().endElement(uri,
							localName, name);
				}
				break;
			case BADGES:
				// Same order as for action: the badges closing tag ends delegation here and is not
				// forwarded to the Badges parser.
				if ("badges".equals(localName)) {
					setBadges(tempBadges);
					tempBadges = null;
					state = COUPON;
				}
				if (tempBadges != null) {
					tempBadges.getBadgesParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}

}
