/*
 * Parses the notifications element of a response into a Notifications object held on the outer
 * instance. The handler starts in state 0 and switches to NOTIFICATIONS when that element opens.
 * From then on it forwards every nested start tag, text chunk and end tag to the object's parser.
 * The closing notifications tag saves the result through setNotifications and resets the state to
 * 0, so anything after it is ignored.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Notifications;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取 Notifications
 * 
 * 
 */
public class NotificationsGet extends Base {

	/**
	 * Null until a notifications element closes; getNotifications reflects the last one parsed.
	 */
	private Notifications notifications;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	/**
	 * 创建Notifications解析器
	 * 
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int NOTIFICATIONS = 1;
		Notifications tempNotifications = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if ("notifications".equals(localName)) {
					tempNotifications = new Notifications();
					state = NOTIFICATIONS;
				}
				break;
			case NOTIFICATIONS:
				// The notifications start tag is not forwarded, since the state changes only after
				// it; nested start tags are.
				if (tempNotifications != null) {
					tempNotifications.getNotificationsParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case NOTIFICATIONS:
				if (tempNotifications != null) {
					tempNotifications.getNotificationsParser().characters(ch,
							start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case NOTIFICATIONS:
				if ("notifications".equals(localName)) {
					setNotifications(tempNotifications);
					tempNotifications = null;
					state = 0;
				}
				// This runs after the reset, so the closing notifications tag never reaches the
				// nested parser; only end tags of inner elements are forwarded.
				if (tempNotifications != null) {
					tempNotifications.getNotificationsParser().endElement(uri,
							localName, name);
				}
				break;
			}
		}
	}

	public Notifications getNotifications() {
		return notifications;
	}

	public void setNotifications(Notifications notifications) {
		this.notifications = notifications;
	}
}
