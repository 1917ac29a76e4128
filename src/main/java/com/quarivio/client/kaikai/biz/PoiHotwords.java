/*
 * Parses a hot-words reply. The keywords element is built into a Keywords object through that
 * object's own parser, and its closing tag publishes the object through setKeywords.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Keywords;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiHotwords extends Base{
	private Keywords keys;
	
	@Override
	public DefaultHandler getDefaultHandler(){
		return new MyDefaultHandler();
	}
	
	public Keywords getKeywords(){
		return keys;
	}
	public void setKeywords(Keywords keys){
		this.keys=keys;
	}
	
	protected class MyDefaultHandler extends ProtocolErrorHandler{
		private final static int KEYWORDS=1;
		Keywords temp=null;
		protected MyDefaultHandler(){
			super();
		}
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch(state){
			case 0:
				if("keywords".equals(localName)){
					// The constructor gets null here; the entries arrive through the parser events
					// passed along below.
					temp=new Keywords(null);
					state=KEYWORDS;
				}
				break;
			case KEYWORDS:
				if(temp!=null){
					temp.getKeywordParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch(state){
			case KEYWORDS:
				if(temp!=null){
					temp.getKeywordParser().characters(ch, start, length);
				}
				break;
			}
		}
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch(state){
			case KEYWORDS:
				// Published before the relay check, so the keyword parser never gets the closing
				// keywords tag; a second keywords element would replace the first.
				if("keywords".equals(localName)){
					setKeywords(temp);
					temp=null;
					state=0;
				}
				if(temp!=null){
					temp.getKeywordParser().endElement(uri, localName, name);
				}
				break;
			}
		}
		
	}
}
