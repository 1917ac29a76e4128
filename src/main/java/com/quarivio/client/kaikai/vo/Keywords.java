/*
 * Collects Keyword objects from repeated XML elements whose local name is the item tag, which is
 * "keyword" unless the constructor supplies another name. One parser is created per Keywords and
 * reused. It creates a Keyword when an item opens, forwards text and end events to that Keyword's
 * parser, and adds the Keyword to the vector when the item tag closes.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Keywords{
	/**
	 * Passing null to the constructor keeps this default name.
	 */
	private String ITEM_TAG_NAME = "keyword" ;
	private Vector<Keyword> keyword ;
	private XmlParser keywordParser ;
	public Keywords(String item) {
		if(item != null) {
			ITEM_TAG_NAME = item;
		}
		keyword = new Vector<Keyword>();
		keywordParser = new XmlParser();
	}
	
	public Vector<Keyword> getKeywords() {
		return keyword;
	}
	public XmlParser getKeywordParser(){
		return keywordParser;
	}
	
	public class XmlParser implements XmlParserInterface{
		private static final int LIST = 1;
		private static final int ITEM = 2;
		
		private int state = LIST;
		
		private Keyword tempKeyword = null;
		
		@Override
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch(state){
			case LIST:
				// Unlike the other list parsers here, the item's opening tag is forwarded to the
				// new Keyword's parser. In ITEM state there is no case, so start tags nested
				// inside an item reach no one.
				if(ITEM_TAG_NAME.equals(localName)){
					tempKeyword = new Keyword();
					tempKeyword.getKeywordParser().StartElement(namespaceURI, localName, qName, atts);
					state = ITEM;
				}
				break;
			}
			
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text outside an item is dropped because tempKeyword is null there.
			if(tempKeyword != null){
				tempKeyword.getKeywordParser().characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch(state){
			case ITEM:
				if(tempKeyword != null){
					// The end event is forwarded before the name check, so the Keyword parser also
					// receives the item's own closing tag.
					tempKeyword.getKeywordParser().endElement(namespaceURI, localName, qName) ;
				}
				if(ITEM_TAG_NAME.equals(localName)){
					getKeywords().add(tempKeyword);
					tempKeyword = null;
					state = LIST;
				}
				break;
			}
			
		}
		
	}
	
	
}
