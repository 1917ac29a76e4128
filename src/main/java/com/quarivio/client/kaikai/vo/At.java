/*
 * Holds a uid and an at_string parsed from XML by an inner parser that only ever uses one root
 * state. A uid or at_string start tag opens a fresh text builder. Text is appended while the
 * builder is open. The matching end tag stores the text through the outer setter and closes the
 * builder.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>At具体内容实体类</p>
 * */
public class At {
	private String uid;
	private String atString;
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAtString() {
		return atString;
	}

	public void setAtString(String atString) {
		this.atString = atString;
	}
	
	public XmlParserInterface getAtParser() {
		return atParser;
	}

	/** 解析类 */
	private XmlParserInterface atParser;
	
	/**
	 * The parser is created per instance, and parent parsers reach it through getAtParser.
	 */
	public At() {
		super();
		this.atParser = new XmlParser();
	}

	/**
	 * <p>SAX解析类</p>
	 * <p>At中uid和at_string解析类</p>
	 */
	public class XmlParser implements XmlParserInterface {

		/** state root */
		static final int STATE_ROOT = 0;
		
		// ///////////////////////////////////////////
		static final String NODE_UID = "uid";
		static final String NODE_AT_STRING = "at_string";


		private int state;
		private StringBuilder tempBuilder;


		public XmlParser() {
			super();
			this.state = STATE_ROOT;
		}

		// ////////////////////////////////////////////
		// 实现XmlParserInterface接口要实现的方法
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
	
			switch (this.state) {
			case STATE_ROOT:// state_root
				// Both recognised tags start an empty builder; other start tags leave any open
				// builder in place.
				if (NODE_UID.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_AT_STRING.equals(localName)) {
					tempBuilder = new StringBuilder();
				}
				break;
			}
	
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (this.state) {
			case STATE_ROOT:
				
				// The text is stored by the end tag name, so <uid>42</uid> calls setUid("42"). End
				// tags with other names are ignored.
				if (NODE_UID.equals(localName)) {
					setUid(tempBuilder.toString());
					tempBuilder = null;
					this.state = STATE_ROOT;
				} else if (NODE_AT_STRING.equals(localName)) {
					setAtString(tempBuilder.toString());
					tempBuilder = null;
					this.state = STATE_ROOT;

				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (this.state) {
			case STATE_ROOT:
				// Text with no open builder, such as whitespace between elements, is dropped.
				if (tempBuilder != null) {
					tempBuilder.append(ch, start, length);
				}
				break;
			}
		}
	}

}
