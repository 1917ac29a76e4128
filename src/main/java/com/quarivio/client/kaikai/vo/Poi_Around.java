/*
 * Collects item elements from XML into a vector of Poi_Item. Every event between an item's start
 * and end tags goes to that item's own parser, and the item is appended once it closes. Text and
 * tags outside an item are ignored.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Poi_Around {
	private XmlParser aroundParser = new XmlParser();
	private Vector<Poi_Item> item = new Vector<Poi_Item>();

	public XmlParser getAroundParser() {
		return aroundParser;
	}

	/**
	 * Replacing the parser drops any half-read item; a parser always fills the Poi_Around instance
	 * it was created in.
	 */
	public void setAroundParser(XmlParser aroundParser) {
		this.aroundParser = aroundParser;
	}

	public Vector<Poi_Item> getItem() {
		return item;
	}

	public void setItem(Vector<Poi_Item> item) {
		this.item = item;
	}

	public class XmlParser implements XmlParserInterface {
		private static final int POIAROUND = 0;
		private static final int ITEM = 1;
		
		private int state = POIAROUND;
		
		private Poi_Item tempPoi_Item;
		
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch(state){
			case POIAROUND:
				if ("item".equals(localName)) {
					// The item start tag is not forwarded; the item parser sees only its children.
					tempPoi_Item = new Poi_Item();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempPoi_Item != null) {
					tempPoi_Item.getPoi_ItemParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state){
			case ITEM:
				if (tempPoi_Item != null) {
					tempPoi_Item.getPoi_ItemParser().characters(ch, start, length);
				}
				break;
			}
			
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state){
			case ITEM:
				if ("item".equals(localName)) {
					state = POIAROUND;
					// The item is added and cleared before the forwarding check, so the closing
					// item tag never reaches the item parser.
					getItem().add(tempPoi_Item);
					tempPoi_Item = null;
				}
				if(tempPoi_Item != null){
					tempPoi_Item.getPoi_ItemParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
