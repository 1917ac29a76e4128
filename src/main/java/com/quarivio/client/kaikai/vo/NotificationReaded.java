/*
 * Collects the text of every "id" element into a list of strings, in document order. A flat parser
 * starts a new buffer at each start tag, appends text to it, and adds its contents to the list
 * when an "id" element closes. Other elements are buffered and discarded.
 */
package com.quarivio.client.kaikai.vo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotificationReaded {
	private ArrayList<String> readIds ;
	private XmlParser notificationParser;

	public NotificationReaded() {
		readIds = new ArrayList<String>();
		notificationParser = new XmlParser();
	}
	public ArrayList<String> getReadIds() {
		return readIds;
	}
	/**
	 * The parser adds through getReadIds, so a list set here is the one that receives later ids.
	 */
	public void setReadIds(ArrayList<String> Id) {
		readIds = Id;
	}

	public XmlParser getNotificationParser() {
		return notificationParser;
	}

	public class XmlParser implements XmlParserInterface{

		private StringBuffer buffer = null ;
		@Override
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Restarted at every start tag, so an "id" element's value is only the text after its
			// own opening tag.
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
			// Duplicate ids are each appended; nothing is de-duplicated.
			if("id".equals(localName)){
				getReadIds().add(buffer.toString());
			}
			buffer = null ;
		}
		
	}
	
}
