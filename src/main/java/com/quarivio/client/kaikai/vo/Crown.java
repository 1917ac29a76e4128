/*
 * Holds one crown record, made of a creation time plus a nested UserConcise and PoiSimple, filled
 * through the inner XmlParser that a list parser feeds. In the CROWN state, each element gets a
 * fresh buffer, but only create_at is stored. The user_concise and poi_simple elements create a
 * child object and forward later events to its parser. Their own closing tag is handled here, not
 * forwarded, and returns the parser to the CROWN state.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 皇冠
 * 
 * 
 */
public class Crown {

	/**
	 * These fields are public as well as exposed through getters, so callers can also assign them
	 * directly.
	 */
	public String create_at;
	public UserConcise user_concise;
	public PoiSimple poi_simple;

	private XmlParser crownParser = new XmlParser();

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public UserConcise getUser_concise() {
		return user_concise;
	}

	public void setUser_concise(UserConcise user_concise) {
		this.user_concise = user_concise;
	}

	public PoiSimple getPoi_simple() {
		return poi_simple;
	}

	public void setPoi_simple(PoiSimple poi_simple) {
		this.poi_simple = poi_simple;
	}

	public XmlParser getCrownParser() {
		return crownParser;
	}

	public class XmlParser implements XmlParserInterface {
		private final static int CROWN = 1;
		private final static int USERCONCISE = 2;
		private final static int POISIMPLE = 3;
		private int state = CROWN;

		private StringBuffer buffer = null;

		private UserConcise tempUserConcise = null;
		private PoiSimple tempPoiSimple = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case CROWN:
				// The break skips buffer creation, so the child element's opening tag is neither
				// buffered nor passed to the child parser.
				if ("user_concise".equals(localName)) {
					tempUserConcise = new UserConcise();
					state = USERCONCISE;
					break;
				} else if ("poi_simple".equals(localName)) {
					tempPoiSimple = new PoiSimple();
					state = POISIMPLE;
					break;
				}

				buffer = new StringBuffer();
				break;
			case USERCONCISE:
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			case POISIMPLE:
				if (tempPoiSimple != null) {
					tempPoiSimple.getPoiSimpleParser().StartElement(uri,
							localName, name, attributes);
				}
				break;

			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case CROWN:
				// 元素之间的空白文本没有缓冲区
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			case USERCONCISE:
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().characters(ch, start,
							length);
				}
				break;
			case POISIMPLE:
				if (tempPoiSimple != null) {
					tempPoiSimple.getPoiSimpleParser().characters(ch, start,
							length);
				}
				break;

			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case CROWN:
				// 填充成员变量
				if ("create_at".equals(localName)) {
					setCreate_at(buffer.toString());
				}

				// Text of any other element at this level is buffered and then dropped here.
				buffer = null;
				break;
			case USERCONCISE:
				// Matching the closing tag first nulls tempUserConcise, so the forwarding below is
				// skipped for the user_concise tag itself.
				if ("user_concise".equals(localName)) {
					setUser_concise(tempUserConcise);
					tempUserConcise = null;
					state = CROWN;
				}
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().endElement(uri,
							localName, name);
				}
				break;
			case POISIMPLE:
				// Same order for poi_simple: its closing tag is not forwarded.
				if ("poi_simple".equals(localName)) {
					setPoi_simple(tempPoiSimple);
					tempPoiSimple = null;
					state = CROWN;
				}
				if (tempPoiSimple != null) {
					tempPoiSimple.getPoiSimpleParser().endElement(uri,
							localName, name);
				}
				break;
			}
		}
	}
}
