/*
 * Collects a list of Notification items and one mentionmes text value from element start, text and
 * end callbacks fed to the inner XmlParser. The parser runs a three-state machine. In LIST it
 * waits for either a notification start tag, which creates a fresh Notification and switches to
 * ITEM, or a mentionmes start tag, which opens a text buffer and switches to MENTION_ME. In ITEM
 * every callback goes to that Notification's own parser until the notification end tag adds it to
 * the list. In MENTION_ME text is gathered until the next end tag stores it.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Notifications {
	private Vector<Notification> notifications;
	
	private String mentionMes;

	public Vector<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(Vector<Notification> notifications) {
		this.notifications = notifications;
	}

	private XmlParser notificationsParser;

	public XmlParser getNotificationsParser() {
		return notificationsParser;
	}

	public Vector<Notification> getOldNotifications() {
		return null;
	}
	
	public String getMentionMes(){
		return mentionMes;
	}
	
	public void setMentionMes(String s){
		mentionMes = s;
	}
	
	public Notifications() {

		notifications = new Vector<Notification>();
		notificationsParser = new XmlParser();
	}

	public class XmlParser implements XmlParserInterface {
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private static final int MENTION_ME = 3;
		private int state = LIST;

		private Notification tempNotification = null;
		private StringBuffer buffer = null;
		private static final String ITEM_TAG_NAME = "notification";

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Start tags in MENTION_ME fall through every case, so nested elements add nothing
			// except their text.
			switch (state) {
			case LIST:
				if (ITEM_TAG_NAME.equals(localName)) {
					tempNotification = new Notification();
					state = ITEM;
				}else if("mentionmes".equals(localName)){
					buffer = new StringBuffer();
					state = MENTION_ME;
				}
				break;
			case ITEM:
				if (tempNotification != null)
					tempNotification.getNotificationParser().StartElement(
							namespaceURI, localName, qName, atts);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case ITEM:
				if (tempNotification != null)
					tempNotification.getNotificationParser().characters(ch,
							start, length);
				break;
			case MENTION_ME:
				if(buffer != null)
					buffer.append(ch, start, length);
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch (state) {
			case ITEM:
				if (ITEM_TAG_NAME.equals(localName)) {
					// The end tag is matched before forwarding, and tempNotification is cleared,
					// so the null check below skips sending the notification end tag to the child
					// parser.
					notifications.add(tempNotification);
					tempNotification = null;
					state = LIST;
				}
				if (tempNotification != null)
					tempNotification.getNotificationParser().endElement(
							namespaceURI, localName, qName);
				break;
			case MENTION_ME:
				// Any end tag closes MENTION_ME, not only mentionmes, and the text replaces any
				// earlier value.
				if(buffer != null)
					setMentionMes(buffer.toString());
				buffer = null;
				state = LIST;
				break;
			}
		}

	}
}
