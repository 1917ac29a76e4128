/*
 * Collects a read group and an unread group of notifications from SAX-style parser events. A
 * "readed" opening tag creates a NotificationReaded, and an "unread" opening tag creates a
 * NotificationUnReaded. The parser then forwards every later event to that object's own
 * notification parser. When the group element closes, the parser stores the finished object
 * through the matching setter and goes back to waiting for the next group.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SyncFriendRequest {
	private NotificationReaded notificationReaded;
	private NotificationUnReaded notificationUnReaded;
	/**
	 * One parser per object, and it keeps its state between calls, so feed it the events of one
	 * document in order.
	 */
	private XmlParser notificationsParser = new XmlParser();

	public NotificationReaded getNotificationReaded() {
		return notificationReaded;
	}

	public void setNotificationReaded(NotificationReaded notifications) {
		this.notificationReaded = notifications;
	}
	
	public NotificationUnReaded getNotificationUnReaded() {
		return notificationUnReaded;
	}

	public void setNotificationUnReaded(NotificationUnReaded notiUn) {
		this.notificationUnReaded = notiUn;
	}

	/**
	 * Returns the parser that fills notificationReaded and notificationUnReaded; drive it with
	 * StartElement, characters and endElement in document order.
	 */
	public XmlParser getDirectMessageParser() {
		return notificationsParser;
	}
	
	public Vector<Notification> getOldNotifications(){
		return null;
	}

	public class XmlParser implements XmlParserInterface {
		
		/**
		 * LIST waits for a group element, while READ and UNREAD send events to the group being
		 * built.
		 */
		private static final int LIST = 1;
		private static final int READ = LIST + 1;
		private static final int UNREAD = READ + 1;
		
		private int state = LIST;
		
		private NotificationReaded tempNotificationReaded = null;

		private NotificationUnReaded tempNotificationUnReaded = null;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case LIST:
				// The group's opening tag is not forwarded, so the child parser sees only the
				// elements nested inside it.
				if ("readed".equals(localName)) {
					tempNotificationReaded = new NotificationReaded();
					state = READ;
				}else if ("unread".equals(localName)) {
					tempNotificationUnReaded = new NotificationUnReaded();
					state = UNREAD;
				}
				break;
			case READ:
				if (tempNotificationReaded != null) {
					tempNotificationReaded.getNotificationParser()
							.StartElement(namespaceURI, localName, qName, atts);
				}
				break;
			case UNREAD:
				if (tempNotificationUnReaded != null) {
					tempNotificationUnReaded.getNotificationParser()
							.StartElement(namespaceURI, localName, qName, atts);
				}
				break;
			default:
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case READ:
				if (tempNotificationReaded != null) {
					tempNotificationReaded.getNotificationParser().characters(
							ch, start, length);
				}
				break;
			case UNREAD:
				if (tempNotificationUnReaded != null) {
					tempNotificationUnReaded.getNotificationParser().characters(
							ch, start, length);
				}
				break;
			default:
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case READ:
				// The temporary object is cleared before the forwarding check below, so the
				// group's closing tag never reaches the child parser; a second group of the same
				// kind replaces the first in the field.
				if ("readed".equals(localName)) {
					SyncFriendRequest.this
							.setNotificationReaded(tempNotificationReaded);
					tempNotificationReaded = null;
					state = LIST;
				}
				if (tempNotificationReaded != null) {
					tempNotificationReaded.getNotificationParser().endElement(
							uri, localName, name);
				}
				break;
			case UNREAD:
				if ("unread".equals(localName)) {
					SyncFriendRequest.this
							.setNotificationUnReaded(tempNotificationUnReaded);
					tempNotificationUnReaded = null;
					state = LIST;
				}
				if (tempNotificationUnReaded != null) {
					tempNotificationUnReaded.getNotificationParser()
							.endElement(uri, localName, name);
				}
				break;
			default:
				break;
			}
		}
	}
}
