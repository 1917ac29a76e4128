/*
 * Parses a reply holding one poi element into a concise place summary. The handler moves from
 * state 0 to POICONCISE when poi opens and passes nested events to the summary's own parser. On
 * the closing poi tag it stores the summary and returns to state 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.PoiConcise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiFavoriteCreate extends Base {
	private PoiConcise poiConcise;
	
	@Override
	public DefaultHandler getDefaultHandler(){
		return new MyDefaultHandler();
	}
	
	public PoiConcise getPoiConcise(){
		return poiConcise;
	}
	public void setPoiConcise(PoiConcise poiConcise){
		this.poiConcise=poiConcise;
	}
	
	protected class MyDefaultHandler extends ProtocolErrorHandler{
		/**
		 * Any value other than 0 works, because state 0 is where the handler looks for the poi
		 * tag.
		 */
		private final static int POICONCISE=10;
		PoiConcise tempPoiConcise=null;
		protected MyDefaultHandler(){
			super();
		}
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri,localName,name,attributes);
			switch(state){
			case 0:
				if("poi".equals(localName)){
					tempPoiConcise=new PoiConcise();
					state=POICONCISE;
				}
				break;
			case POICONCISE:
				if(tempPoiConcise!=null){
					tempPoiConcise.getPoiConciseParser().StartElement(uri,localName,
							name,attributes);
				}
				break;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch(state){
			case POICONCISE:
				if(tempPoiConcise!=null){
					tempPoiConcise.getPoiConciseParser().characters(ch,
							start, length);
				}
				break;
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch(state){
			case POICONCISE:
				// Stored and cleared before the relay check, so the summary parser never sees the
				// closing poi tag.
				if("poi".equals(localName)){
					setPoiConcise(tempPoiConcise);
					tempPoiConcise=null;
					state=0;
				}
				if(tempPoiConcise!=null){
					tempPoiConcise.getPoiConciseParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
