/*
 * Collects MyTreasure objects from XML elements named "mytreasure". The parser starts in LIST
 * state. An item's opening tag creates a MyTreasure and switches to ITEM. Nested start tags, text
 * and nested end tags are forwarded to that treasure's parser until the item's closing tag adds it
 * to the vector.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyTreasures {

	private Vector<MyTreasure > myTreasures;
	private XmlParser myTreasuresParser ;
	
	public MyTreasures(){
		myTreasures = new Vector<MyTreasure>();
		myTreasuresParser = new XmlParser();
	}
	
	public Vector<MyTreasure> getMyTreasures() {
		return myTreasures;
	}
	/**
	 * The parser adds through getMyTreasures, so a vector set here receives later parsed items.
	 */
	public void setMyTreasures(Vector<MyTreasure> gameActivities) {
		this.myTreasures = gameActivities;
	}

	

	public XmlParser getMyTreasuresParser() {
		return myTreasuresParser;
	}



	public class XmlParser implements XmlParserInterface{
		private static final String ITEM_TAG_NAME = "mytreasure" ;
		private static final int LIST = 1;
		private static final int ITEM = 2;
		
		
		private int state = LIST;
		
		private MyTreasure tempMyTreasure = null;
		
		@Override
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch(state){
			case LIST:
				// The "mytreasure" opening tag is not forwarded; only tags nested inside the item
				// reach the child parser.
				if(ITEM_TAG_NAME.equals(localName)){
					tempMyTreasure = new MyTreasure();
					state = ITEM;
				}
				break;
			case ITEM:
				if(tempMyTreasure != null){
					tempMyTreasure.getMyTreasureParser().StartElement(namespaceURI, localName, qName, atts);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			
			// Text outside an item is dropped because tempMyTreasure is null between items.
			if(tempMyTreasure != null){
				tempMyTreasure.getMyTreasureParser().characters(ch, start, length);
			}
			
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch(state){
			case ITEM:
				// The closing item tag is handled first and nulls tempMyTreasure, so the forward
				// below is skipped and the MyTreasure parser never receives its own closing tag.
				if(ITEM_TAG_NAME.equals(localName)){
					getMyTreasures().add(tempMyTreasure);
					tempMyTreasure = null;
					state = LIST;
				}
				if(tempMyTreasure != null){
					tempMyTreasure.getMyTreasureParser().endElement(namespaceURI, localName, qName);
				}
				break;
			}
		}
	}
}
