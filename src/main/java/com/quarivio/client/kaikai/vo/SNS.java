/*
 * Holds a linked social account's key and name, which the inner XmlParser fills from the key and
 * name child elements. The parser is kept per instance and returned by getPoiSimpleParser.
 * selectToSyn starts true and changes only through its setter.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	SNS model
 */
public class SNS {
	private String key;
	private String name;
	private XmlParser poiSimpleParser = new XmlParser();
	private boolean selectToSyn = true;
	public String getKey() {
		return key;
	}
	public void setKey(String id) {
		this.key = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public XmlParser getPoiSimpleParser() {
		return poiSimpleParser;
	}
	public boolean getSelectToSyn() {
		return this.selectToSyn;
	}
	public void setSelectToSyn(boolean selectToSyn) {
		this.selectToSyn = selectToSyn;
	}
	
	public class XmlParser implements XmlParserInterface{
		private static final int POI_SIMPLE = 1;
		private int state = POI_SIMPLE;
		private StringBuffer buffer = null;
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Each start tag opens a new buffer and each end tag drops it. Text between elements,
			// while the buffer is null, is therefore skipped by the check in characters.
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
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// End tags other than key or name throw away the collected text without storing it.
			if("key".equals(localName)){
				setKey(buffer.toString());
			}else if("name".equals(localName)){
				setName(buffer.toString());
			}
			buffer = null;
		}
		
	}
}
