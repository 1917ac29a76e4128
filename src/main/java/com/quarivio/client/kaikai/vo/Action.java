/*
 * Holds the phone, URL and button texts of an action plus an optional Sms, filled by an inner XML
 * parser. In the ACTION state each start tag opens a text buffer, and the matching end tag stores
 * the text into one of four fields by tag name. An sms start tag creates an Sms and switches to
 * the SMS state, where all events go to that Sms's parser. The sms end tag stores it and switches
 * back.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>许愿墙操作实体类Action</p>
 * 
 */
public class Action {
	private String phone;
	private String phone_btn; 
	private String url;
	private String url_btn;
	private Sms sms;
	
	/**
	 * Each Action has its own parser instance, which parent parsers fetch through
	 * getActionXmlParser to forward events.
	 */
	private XmlParser actionXmlParser = new XmlParser();
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone_btn() {
		return phone_btn;
	}
	public void setPhone_btn(String phonebtn) {
		this.phone_btn = phonebtn;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl_btn() {
		return url_btn;
	}
	public void setUrl_btn(String urlbtn) {
		this.url_btn = urlbtn;
	}

	public XmlParser getActionXmlParser() {
		return actionXmlParser;
	}
	public void setActionXmlParser(XmlParser actionXmlParser) {
		this.actionXmlParser = actionXmlParser;
	}
	public Sms getSms() {
		return sms;
	}
	public void setSms(Sms sms) {
		this.sms = sms;
	}
	
	/**
	 * <p>SAX解析类</p>
	 * <p>Action解析类</p>
	 */
	public class XmlParser implements XmlParserInterface{

		private static final int ACTION = 0;
		private static final int SMS = 1;
		
		/**
		 * ACTION collects simple text fields; SMS means tempSms is receiving the nested events.
		 */
		private int state = ACTION;

		private StringBuffer buffer = null;
		private Sms tempSms = null;
		
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case ACTION:
				if ("sms".equals(localName)) {
					tempSms = new Sms();
					state = SMS;
				} else {
					// Every other start tag opens a fresh buffer, which drops any text gathered
					// since the previous tag.
					buffer = new StringBuffer();
				}
				break;
			case SMS:
				if (tempSms != null)
					tempSms.getSmsXmlParser().StartElement(uri, localName, name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state){
			case ACTION:
				// Text outside an open buffer, such as whitespace after an end tag, is dropped.
				if (buffer != null)
					buffer.append(ch, start, length);
				break;
			case SMS:
				if (tempSms != null)
					tempSms.getSmsXmlParser().characters(ch, start, length);
				break;
			}
	
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state){
			case ACTION:
				// Only phone, phone_btn, url and url_btn are stored; any other end tag leaves the
				// fields unchanged but still clears the buffer.
				if ("phone".equals(localName))
					setPhone(buffer.toString());
				else if ("phone_btn".equals(localName))
					setPhone_btn(buffer.toString());
				else if ("url".equals(localName))
					setUrl(buffer.toString());
				else if ("url_btn".equals(localName))
					setUrl_btn(buffer.toString());
				buffer = null;
				break;
			case SMS:
				// The closing sms tag is not forwarded, because tempSms is cleared before the null
				// check below; the Sms parser sees only its children's events.
				if ("sms".equals(localName)){
					setSms(tempSms);
					tempSms = null;
					state = ACTION;
				}

				if (tempSms != null)
					tempSms.getSmsXmlParser().endElement(uri, localName, name);
				break;
			}	
		}
	}

}
