/*
 * Builds a list of categories from XML: each category element becomes a PoiCategory whose parser
 * gets every event between that element's tags, and the finished object is appended when the
 * element closes. Text and tags outside a category element are ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PoiCategories {
	private Vector<PoiCategory> poiCategories = new Vector<PoiCategory>();
	private XmlParser poiCategoriesParser = new XmlParser();
	public Vector<PoiCategory> getPoiCategories() {
		return poiCategories;
	}
	/**
	 * The parser appends through getPoiCategories, so once the vector is replaced, new items go
	 * into the new one.
	 */
	public void setPoiCategories(Vector<PoiCategory> poiCategories) {
		this.poiCategories = poiCategories;
	}
	public XmlParser getPoiCategoriesParser() {
		return poiCategoriesParser;
	}
	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		
		private int state = LIST;
		private static final String ITEM_TAG_NAME = "category";
		private PoiCategory tempCategory = null;
		
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch(state) {
			case LIST:
				if(ITEM_TAG_NAME.equals(localName)) {
					// The category start tag itself is not forwarded; the item parser sees only
					// its children.
					tempCategory = new PoiCategory();
					state = ITEM;
				}
				break;
			case ITEM:
				if(tempCategory != null) {
					tempCategory.getPoiCategoryParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state) {
			case LIST:
				break;
			case ITEM:
				if(tempCategory != null) {
					tempCategory.getPoiCategoryParser().characters(ch, start, length);
				}
				break;
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state) {
			case LIST:
				break;
			case ITEM:
				if(ITEM_TAG_NAME.equals(localName)) {
					//添加进列表
					getPoiCategories().add(tempCategory);
					tempCategory = null;
					state = LIST;
				}
				if(tempCategory != null) {
					tempCategory.getPoiCategoryParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
