/*
 * Parses an activities element into one ActivityList and keeps it for getActivityList. The handler
 * waits in state 0 for activities, creates the list and forwards every event between its opening
 * and closing tags to getActivityParser. On the closing tag it stores the list through
 * setActivityList and resets the state to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ActivityList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类定义ActivityShowList通信协议的POJO对象<p>
 * 职责：<br>
 *  1. 定义与ActivityShowList协议对应的属性以及配套的get、set方法 <br>
 *  2. 提供获得SAX内容处理器的方法<br>
 *  <p>
 */
public class ActivityShowList extends Base{
    private ActivityList activityList;

    public ActivityShowList(){
    	super();
    }
    
    public ActivityList getActivityList(){
        return activityList;
    }
    
    public void setActivityList(ActivityList activitylist){
    	activityList=activitylist;
    }
    
    public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
    
	/**
	 * The only state other than 0, meaning an activities element is open.
	 */
	private static final int ACTIVITIES   = 0x01;
    
    protected class MyDefaultHandler extends Base.ProtocolErrorHandler {
        ActivityList tempActivityList=null;
        protected MyDefaultHandler() {
			super();
		}
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			
			super.startElement(uri, localName, name, attributes);
			
			switch(state) {
				case 0:
					if ("activities".equals(localName)) {
						tempActivityList = new ActivityList();
						state = ACTIVITIES;
					}
					break;
					
				// Only descendants of activities are forwarded; the activities start tag itself
				// was consumed in case 0.
				case ACTIVITIES:	
					if (tempActivityList != null) {
						tempActivityList.getActivityParser()
								.StartElement(uri, localName, name, attributes);
					}
					break;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			switch(state) {
				case ACTIVITIES:	
					if (tempActivityList != null) {
						// Text outside activities is not forwarded anywhere and is dropped.
						tempActivityList.getActivityParser()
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
				// The list is stored and nulled before the forwarding check, so the closing
				// activities tag is not forwarded; a further activities element would start a new
				// list and replace the stored one.
				if ("activities".equals(localName)) {
					ActivityShowList.this.setActivityList(tempActivityList);
					tempActivityList=null;
					state = 0;
				}
				if (tempActivityList != null) {
					tempActivityList.getActivityParser()
					.endElement(uri, localName, name);
				}
			break;
			}
		}
	}
}
