/*
 * Reads two text values, friend and total, from parser events. Each opening element starts a new
 * text buffer and character data is appended to it. On the closing tag, the tag's name decides
 * which field gets the text.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TipsCount {
	private String friend;
	private String total;
	private XmlParser tipscountParser = new XmlParser();

	public TipsCount() {

	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String id) {
		this.friend = id;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public XmlParser getTipsCountParser() {
		return tipscountParser;
	}

	public class XmlParser implements XmlParserInterface {
		private static final int TIPS_COUNT = 1;
		private int state = TIPS_COUNT;

		private StringBuffer buffer = null;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case TIPS_COUNT:
				// Any opening element resets the buffer, so only text after the most recent
				// opening tag is kept; for example, <friend>3</friend> sets friend to "3".
				buffer = new StringBuffer();
				break;
			default:
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case TIPS_COUNT:
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			default:
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case TIPS_COUNT:
				if ("friend".equals(localName)) {
					setFriend(buffer.toString());
				}
				else if ("total".equals(localName)) {
					setTotal(buffer.toString());
				}
				// The buffer is cleared on every closing tag, so text between sibling elements is
				// dropped and other element names store nothing.
				buffer = null;
				break;
			default:
				break;
			}
		}
	}
}
