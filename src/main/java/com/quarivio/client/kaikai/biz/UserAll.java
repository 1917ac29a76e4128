/*
 * Parses an allfriend response into a total count string and a list of simple users. The handler
 * moves from state 0 to ALLFRIENDS at the allfriend tag; inside it, the text of total is buffered
 * and saved as a string. A users element switches to USERS, where each nested event goes to a
 * UserSimaples parser. The closing users tag publishes the list and returns to ALLFRIENDS, and the
 * closing allfriend tag returns to state 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.UserSimaples;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserAll extends Base{
	private UserSimaples users;
	private String total;

	@Override
	public DefaultHandler getDefaultHandler() { 
		return new MyDefaultHandler();
	}

	public UserSimaples getUsers() {
		return users;
	}
	public void setUsers(UserSimaples friends) {
		users = friends;
	}
	public String geTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	} 
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int ALLFRIENDS = 10;
		private static final int USERS = 4;
 
		
		UserSimaples tempUsers = null;
		/**
		 * Non-null only between the start and end of total, so other text under allfriend is not
		 * collected.
		 */
		private StringBuffer buffer=null;

		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:	
				if ("allfriend".equals(localName)) {
					state=ALLFRIENDS;
				}
				break;	
			case ALLFRIENDS:
				if("total".equals(localName)){
					buffer=new StringBuffer();
				}else if("users".equals(localName)){
					// The user_simple argument is passed to the UserSimaples constructor; the
					// users tag itself is not forwarded to its parser.
					tempUsers = new UserSimaples("user_simple");
					state = USERS;					
				}
				break;	
			case USERS:
				if (tempUsers !=null){
					tempUsers.getUserSimaplesParser().StartElement(uri, localName, name, attributes);
				}
				break;	
			}	
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case ALLFRIENDS:
				if (buffer !=null){
					buffer.append(ch, start, length);
				}
				break;				
			case USERS:
				if (tempUsers !=null){
					tempUsers.getUserSimaplesParser().characters(ch, start, length);
				}
				break;			
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case ALLFRIENDS:
				if("allfriend".equals(localName)){
					state=0;
				}else if ("total".equals(localName)) {
					// The raw text is stored without converting to a number, so a total of 25 is
					// kept as the string 25.
					if(buffer!=null) UserAll.this.setTotal(buffer.toString());
					buffer=null;
				}
				break;			
			case USERS:				
				if ("userspace".equals(localName)) {
					state = 0;			
				}
				
				if("users".equals(localName)){
					UserAll.this.setUsers(tempUsers);
					tempUsers = null;
					state = ALLFRIENDS;			
				}
				if (tempUsers !=null){
					tempUsers.getUserSimaplesParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}

}
