/*
 * Renames two inherited CouponAction accessors: the button text and the action parser.
 */
package com.quarivio.client.kaikai.vo;

/**
 * 活动的短信操作（sms）：CouponAction 的 no、content、sms_btn
 */
public class Sms extends CouponAction {

	public String getSms_btn() {
		return getSmsButtonStr();
	}

	public XmlParser getSmsXmlParser() {
		return getActionParser();
	}
}
