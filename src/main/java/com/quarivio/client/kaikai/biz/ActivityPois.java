/*
 * Parses a pois element into one ActivityPoi_concise and keeps it for getPois. The handler waits
 * in state 0 for pois, creates the object and passes every event between the opening and closing
 * tag to its getPoiConcisesParser. The closing tag stores the object through setPois and returns
 * the state to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ActivityPoi_concise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类定义ActivityPoi_concise通信协议的POJO对象<p>
 * 职责：<br>
 *  1. 定义与ActivityPois协议对应的属性以及配套的get、set方法 <br>
 *  2. 提供获得SAX内容处理器的方法<br>
 *  <p>
 */
public class ActivityPois extends Base{
    private ActivityPoi_concise pois;

    public ActivityPois(){
    	super();
    }
    
    public ActivityPoi_concise getPois(){
      return pois;
    }
    
    public void setPois(ActivityPoi_concise pois){
    	this.pois=pois;
    }
    
    public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
    
	/**
	 * The only state other than 0, meaning a pois element is open.
	 */
	private static final int ACTIVITIES   = 0x01;
    
    protected class MyDefaultHandler extends Base.ProtocolErrorHandler {
        ActivityPoi_concise tempActivityPoi_concise=null;
        protected MyDefaultHandler() {
			super();
		}
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			
			super.startElement(uri, localName, name, attributes);
			
			switch(state) {
				case 0:
					if ("pois".equals(localName)) {
						tempActivityPoi_concise = new ActivityPoi_concise();
						state = ACTIVITIES;
					}
					break;
					
				// Nested start tags go to the child parser; the pois tag itself was consumed in
				// case 0 and never reaches it.
				case ACTIVITIES:	
					if (tempActivityPoi_concise != null) {
						tempActivityPoi_concise.getPoiConcisesParser()
								.StartElement(uri, localName, name, attributes);
					}
					break;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			switch(state) {
				case ACTIVITIES:	
					if (tempActivityPoi_concise != null) {
						// Text is forwarded only while a pois element is open; text outside it is
						// dropped.
						tempActivityPoi_concise.getPoiConcisesParser()
						.characters(ch, start, length);
					}
					break;
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case ACTIVITIES:
				// The temporary object is stored and nulled first, so the closing pois tag never
				// reaches the child parser; a second pois element would replace the stored result.
				if ("pois".equals(localName)) {
					ActivityPois.this.setPois(tempActivityPoi_concise);
					tempActivityPoi_concise=null;
					state = 0;
				}
				if (tempActivityPoi_concise != null) {
					tempActivityPoi_concise.getPoiConcisesParser()
					.endElement(uri, localName, name);
				}
			break;
			}
		}
	}
}
