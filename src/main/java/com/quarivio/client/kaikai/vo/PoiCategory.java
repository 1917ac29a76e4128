/*
 * Holds one category's id and name, filled by an inner parser that buffers the text of each
 * element and assigns it when an id or name tag closes.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PoiCategory {
	private String id;
	private XmlParser poiCategoryParser = new XmlParser();
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public XmlParser getPoiCategoryParser() {
		return poiCategoryParser;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	private String name;
	public class XmlParser implements XmlParserInterface {
		private static final int POICATEGORY = 1;
		private int state = POICATEGORY;
		private StringBuffer buffer = null;
		
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Each start tag opens a new buffer, so only the text after the last opened tag
			// reaches endElement.
			buffer = new StringBuffer();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if("id".equals(localName)) {
				setId(buffer.toString());
			}else if("name".equals(localName)) {
				setName(buffer.toString());
			}
			// Cleared so that text between tags is not appended.
			buffer = null;
		}
	}
}
