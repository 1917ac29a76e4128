package com.quarivio.client.kaikai.vo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects the text of every id element in document order. Duplicates are kept.
 */
public class NotificationUnReaded {
	private ArrayList<String> unReadIds ;
	private XmlParser notificationParser;

	public NotificationUnReaded() {
		unReadIds = new ArrayList<String>();
		notificationParser = new XmlParser();
	}
	public ArrayList<String> getUnReadIds() {
		return unReadIds;
	}
	public void setUnReadIds(ArrayList<String> Id) {
		unReadIds = Id;
	}

	public XmlParser getNotificationParser() {
		return notificationParser;
	}

	public class XmlParser implements XmlParserInterface{

		private StringBuffer buffer = null ;
		@Override
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// A new buffer per start tag, so ids never run together even when they are consecutive
			// siblings.
			buffer = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// The id is added only when its closing tag arrives. Other closing tags just drop the
			// buffered text.
			if("id".equals(localName)){
				getUnReadIds().add(buffer.toString());
			}
			buffer = null ;
		}
		
	}
	
}
