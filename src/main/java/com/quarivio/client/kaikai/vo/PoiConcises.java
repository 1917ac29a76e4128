/*
 * Parses a list of poi_concise elements into two vectors, one for POIs flagged as top and one for
 * the rest, each kept in document order. Every event between a poi_concise start tag and end tag
 * goes to that item's own PoiConcise parser.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 用于存储多个POI的简要信息
 * 
 */
public class PoiConcises {
	
	private Vector<PoiConcise> poiConcises = new Vector<PoiConcise>();
	private Vector<PoiConcise> topPoiConcises = new Vector<PoiConcise>();
	private XmlParser poiConcisesParser = new XmlParser();
	

	/**
	 * Returns the same vector the parser fills, not a copy.
	 */
	public Vector<PoiConcise> getTopPoiConcise() {
		return topPoiConcises;
	}

	public Vector<PoiConcise> getPoiConcises() {
		return poiConcises;
	}

	public XmlParser getPoiConcisesParser() {
		return poiConcisesParser;
	}

	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		
		private int state = LIST;
		private static final String ITEM_TAG_NAME = "poi_concise";
		private PoiConcise tempPoiConcise = null;
		
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch(state) {
			case LIST:
				if(ITEM_TAG_NAME.equals(localName)) {
					tempPoiConcise = new PoiConcise();
					state = ITEM;
				}
				break;
			case ITEM:
				if(tempPoiConcise != null) {
					tempPoiConcise.getPoiConciseParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// No state check is needed, because tempPoiConcise is non-null only in the ITEM state.
			if(tempPoiConcise != null) {
				tempPoiConcise.getPoiConciseParser().characters(ch, start, length);
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state) {
			case LIST:
				break;
			case ITEM:
				if(ITEM_TAG_NAME.equals(localName)) {
					//根据是否置顶确定加入列表1或2
					if (tempPoiConcise.isTop()) {
						topPoiConcises.add(tempPoiConcise);
					}else{
						poiConcises.add(tempPoiConcise);
					}
					// Clearing first keeps the closing poi_concise tag from being forwarded below.
					tempPoiConcise = null;
					state = LIST;
				}
				if(tempPoiConcise != null) {
					tempPoiConcise.getPoiConciseParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
