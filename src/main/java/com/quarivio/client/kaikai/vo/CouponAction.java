/*
 * Holds the contact details and button label texts of a coupon action, filled by a flat SAX parser
 * that a Coupon forwards events to while inside an action element. Every opening tag starts a new
 * buffer, and text is appended while the buffer exists. Each closing tag copies the buffer into
 * the setter for a matching name and then clears it, so unknown elements are read and dropped.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CouponAction {

	private String url;
	private String content;
	private String phone;
	private String no;
	private String phoneButtonStr;
	private String smsButtonStr;
	private String urlButtonStr;

	private XmlParser actionParser = new XmlParser();

	public String getPhoneButtonStr() {
		return phoneButtonStr;
	}

	public void setPhoneButtonStr(String phoneButtonStr) {
		this.phoneButtonStr = phoneButtonStr;
	}

	public String getSmsButtonStr() {
		return smsButtonStr;
	}

	public void setSmsButtonStr(String smsButtonStr) {
		this.smsButtonStr = smsButtonStr;
	}

	public String getUrlButtonStr() {
		return urlButtonStr;
	}

	public void setUrlButtonStr(String urlButtonStr) {
		this.urlButtonStr = urlButtonStr;
	}

	public XmlParser getActionParser() {
		return actionParser;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public class XmlParser implements XmlParserInterface {

		private StringBuffer buffer = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Any element name starts a new buffer and discards the old one even if it was unread,
			// so only the innermost element's text reaches a setter.
			buffer = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// 元素之间的空白文本没有缓冲区
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// 填充成员变量
			if ("no".equals(localName)) {
				setNo(buffer.toString());
			} else if ("content".equals(localName)) {
				setContent(buffer.toString());
			} else if ("phone".equals(localName)) {
				// 手机号码
				setPhone(buffer.toString());
			} else if ("url".equals(localName)) {
				setUrl(buffer.toString());
			} else if ("phone_btn".equals(localName)) {
				//打电话
				setPhoneButtonStr(buffer.toString());
			} else if ("sms_btn".equals(localName)) {
				//发短信
				setSmsButtonStr(buffer.toString());
			} else if ("url_btn".equals(localName)) {
				//经营url
				setUrlButtonStr(buffer.toString());
			}

			// Clearing after each closing tag means text after it is dropped until the next
			// opening tag starts a new buffer.
			buffer = null;
		}

	}

}
