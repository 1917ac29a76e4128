/*
 * Holds one activity detail parsed from XML and supplies the SAX handler that fills it. The
 * handler stays idle until an activity element opens, creates an ActivityDetail and forwards every
 * nested start, text and end event to that object's parser. When activity closes, the object is
 * stored through setActivity and the state goes back to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ActivityDetail;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类定义ActivityDetail通信协议的POJO对象<p>
 * 职责：<br>
 *  1. 定义与ActivityDetailShow协议对应的属性以及配套的get、set方法 <br>
 *  2. 提供获得SAX内容处理器的方法<br>
 *  <p>
 */
public class ActivityDetailShow extends Base{
    private ActivityDetail activity;

    public ActivityDetailShow(){
    	super();
    }
    
    public ActivityDetail getActivity(){
      return activity;
    }
    
    public void setActivity(ActivityDetail activity){
    	this.activity=activity;
    }
    
    public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
    
/**
 * The only state other than 0, meaning an activity element is open; it is declared on the outer
 * class but read only by the handler.
 */
private static final int STATUS   = 0x0a;
    
    protected class MyDefaultHandler extends Base.ProtocolErrorHandler {
        ActivityDetail tempActivity=null;
        protected MyDefaultHandler() {
			super();
		}
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			
			super.startElement(uri, localName, name, attributes);
			
			switch(state) {
				case 0:
					if ("activity".equals(localName)) {
						tempActivity = new ActivityDetail();
						state = STATUS;
					}
					break;
					
				// The activity start tag itself was consumed in case 0, so only its descendants
				// reach the detail parser.
				case STATUS:	
					if (tempActivity != null) {
						tempActivity.getActivityXmlParser()
								.StartElement(uri, localName, name, attributes);
					}
					break;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			switch(state) {
				case STATUS:	
					if (tempActivity != null) {
						tempActivity.getActivityXmlParser()
						.characters(ch, start, length);
					}
					break;
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATUS:
				// The state resets before the forwarding check, so the closing activity tag is not
				// forwarded; a later activity element would start a new object and replace the
				// stored one.
				if ("activity".equals(localName)) {
					ActivityDetailShow.this.setActivity(tempActivity);
					tempActivity=null;
					state = 0;
				}
				if (tempActivity != null) {
					tempActivity.getActivityXmlParser()
					.endElement(uri, localName, name);
				}
			break;
			}
		}
	}
}
