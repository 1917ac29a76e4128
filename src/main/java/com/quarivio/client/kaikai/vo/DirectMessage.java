/*
 * Builds the read and unread notification groups of a direct-message payload from SAX events. The
 * inner XmlParser starts in a list state. It opens a NotificationReaded on a "readed" element or a
 * NotificationUnReaded on an "unread" element, and forwards every nested event to that object's
 * own parser. On the matching closing tag it stores the finished object in the enclosing
 * DirectMessage through its setter. A later group of the same kind replaces the earlier one,
 * because each kind is held in a single field.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DirectMessage {
	private NotificationReaded notificationReaded;
	private NotificationUnReaded notificationUnReaded;
	/**
	 * Created once with the object, so getDirectMessageParser returns the same instance on every
	 * call and its state carries over between calls.
	 */
	private XmlParser notificationsParser=new XmlParser();
	
	
	
	public NotificationReaded getNotificationReaded() {
		return notificationReaded;
	}

	public void setNotificationReaded(NotificationReaded notificationReaded) {
		this.notificationReaded = notificationReaded;
	}

	public NotificationUnReaded getNotificationUnReaded() {
		return notificationUnReaded;
	}

	public void setNotificationUnReaded(NotificationUnReaded notificationUnReaded) {
		this.notificationUnReaded = notificationUnReaded;
	}

	public XmlParser getDirectMessageParser(){
		return notificationsParser;
	}
	
	public Vector<Notification> getOldNotifications() {
		return null;
	}


	public class XmlParser implements XmlParserInterface{
		private static final int LIST = 1;
		private static final int READ = 2;
		private static final int UNREAD = 3;

		/**
		 * LIST waits for a group's opening tag; READ and UNREAD route events to the group that is
		 * open.
		 */
		private int state = LIST;
		private NotificationReaded tempNotificationReaded=null;
		private NotificationUnReaded tempNotificationUnReaded=null;
		
		@Override
		public void StartElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			// In LIST, elements named anything other than "readed" or "unread" are ignored.
			switch(state)
			{
			case LIST:
				if("readed".equals(localName))
				{
					tempNotificationReaded=new NotificationReaded();
					state=READ;
				}
				else if("unread".equals(localName))
				{
					tempNotificationUnReaded=new NotificationUnReaded();
					state=UNREAD;
				}
				break;
			case READ:
				if(tempNotificationReaded!=null)
					tempNotificationReaded.getNotificationParser().StartElement(uri, localName, name, attributes);
				break;
			case UNREAD:
				if(tempNotificationUnReaded!=null)
					tempNotificationUnReaded.getNotificationParser().StartElement(uri, localName, name, attributes);
				break;
			default:
				break;
			
			}
			
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text that arrives in LIST, outside any open group, is dropped.
			switch(state){
			case READ:
				if(tempNotificationReaded!=null)
					tempNotificationReaded.getNotificationParser().characters(ch, start, length);
				break;
			case UNREAD:
				if(tempNotificationUnReaded!=null)
					tempNotificationUnReaded.getNotificationParser().characters(ch, start, length);
				break;
			default:break;
			
			}
			
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state)
			{
			case READ:
				// The group's own closing tag never reaches the nested parser, because the temp
				// reference is cleared first and the null check below then skips the forward. Any
				// other end tag is still passed on.
				if("readed".equals(localName)){
					 DirectMessage.this.setNotificationReaded(tempNotificationReaded);
					 tempNotificationReaded=null;
					 state=LIST;
				}
				if(tempNotificationReaded!=null)
					 tempNotificationReaded.getNotificationParser().endElement(uri, localName, name);
				break;
			case UNREAD:
				if("unread".equals(localName)){
					DirectMessage.this.setNotificationUnReaded(tempNotificationUnReaded);
					tempNotificationUnReaded=null;
					state=LIST;
				}
				if(tempNotificationUnReaded!=null)
					tempNotificationUnReaded.getNotificationParser().endElement(uri, localName, name);
				break;
			default:
				break;
			
			}
			
		}
		
	}


}
