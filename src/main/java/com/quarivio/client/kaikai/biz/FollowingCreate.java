/*
 * Parses a reply holding one user_concise element into a UserConcise and keeps it on the outer
 * instance. The handler starts in the inherited state 0 and moves to USERCONCISE on that opening
 * tag. Inside it, every event goes to the UserConcise parser, and the handler returns to 0 when
 * the tag closes.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.UserConcise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FollowingCreate extends Base{
	private UserConcise userConcise;


	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public UserConcise getUserConcise() {
		return userConcise;
	}

	public void setUserConcise(UserConcise userConcise) {
		this.userConcise = userConcise;
	}
	

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * The value 1 only has to differ from 0, the starting state that the switches below test
		 * for.
		 */
		private static final int USERCONCISE = 1;
		UserConcise tempUserConcise = null;
		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			
			switch(super.state) {
			case 0:
				if("user_concise".equals(localName)) {
					// The opening user_concise tag is not forwarded; delegation starts with the
					// first child element.
					tempUserConcise = new UserConcise();
					super.state = USERCONCISE;
				}
				break;
				
			case USERCONCISE:
				if(tempUserConcise != null) {
	                tempUserConcise.getUserConciseParser().StartElement(uri, localName, name, attributes);
	            }
				break;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(super.state) {
			case USERCONCISE:
				if(tempUserConcise != null) {
	                tempUserConcise.getUserConciseParser().characters(ch, start, length);
	            }
				break;
			}
		
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch(super.state) {
			case USERCONCISE:
				if("user_concise".equals(localName)) {
					// The result is stored and the temp cleared first, so the closing user_concise
					// tag is not passed to the inner parser. A later user_concise element would
					// overwrite the result.
					FollowingCreate.this.setUserConcise(tempUserConcise);
					tempUserConcise = null;
					state = 0;
				} 
				if(tempUserConcise != null) {
	                tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
	            }
				break;
			}
		}
	}
	


}
