/*
 * Parses a place-creation reply made of a create_poi element that holds a message and a poi
 * element. The handler enters CREATE at create_poi. There a poi tag sends events to a new Poi's
 * parser until its closing tag stores the place. Any other child starts a new buffer, and its text
 * is kept as the message only when that child is named message.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Poi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiCreate extends Base{
	private String message;
	private Poi poi;
	
	@Override
	public DefaultHandler getDefaultHandler(){
		return new MyDefaultHandler();
	}
	public String getMessage(){
		return message;
	}
	public void setMessage(String msg){
		this.message=msg;
	}
	public Poi getPoi(){
		return poi;
	}
	public void setPoi(Poi poi){
		this.poi=poi;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler{
		private final static int CREATE=1;
		private final static int POI=2;
		private Poi tempPoi=null;
		private StringBuffer buffer=null;
		protected MyDefaultHandler(){
			super();
		}
		@Override
		public void startElement(String uri, String localName,
				String name, Attributes attributes) throws SAXException {
			super.startElement(uri,localName,name,attributes);
			switch(state){
			case 0:
				if("create_poi".equals(localName)){
					state=CREATE;
				}
				break;
			case CREATE:
				if("poi".equals(localName)){
					tempPoi=new Poi();
					state=POI;
				}else{
					// Each non-poi child gets its own buffer, so text from an earlier child does
					// not mix into the message.
					buffer=new StringBuffer();
				}
				break;
			case POI:
				if(tempPoi!=null){
					tempPoi.getPoiParser().StartElement(uri,localName,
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
			case CREATE:
				if(buffer!=null){
					buffer.append(ch,start,length);
				}
				break;
			case POI:
				if(tempPoi!=null){
					tempPoi.getPoiParser().characters(ch, start, length);
				}
				break;
			}
		}
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch(state){
			case CREATE:
				if("message".equals(localName)){
					setMessage(buffer.toString());
				}
				// Cleared after every end tag in CREATE, the closing create_poi included, so text
				// before the next child opens is dropped.
				buffer=null;
				break;
			case POI:
				if("poi".equals(localName)){
					// Stored and cleared before the forwarding check, so the Poi parser does not
					// receive the closing poi tag.
					setPoi(tempPoi);
					tempPoi=null;
					state=CREATE;
				}
				if(tempPoi!=null){
					tempPoi.getPoiParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
