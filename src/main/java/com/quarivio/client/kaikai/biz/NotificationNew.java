/*
 * Parses a notification element from a response into a Notification kept on the outer instance.
 * The handler waits in state 0 for the notification start tag, then creates the object and
 * switches to NOTIFICATION. It forwards each inner start tag, text chunk and end tag to the
 * object's parser. On the notification end tag it stores the result through setNotification and
 * returns to state 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Notification;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 创建通知
 * */
public class NotificationNew extends Base {

	/**
	 * Null until a notification element has closed; a second one in the same response overwrites
	 * it.
	 */
	private Notification notification;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	/**
	 * 创建通知解析器
	 * 
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int NOTIFICATION = 1;
		Notification tempNotification = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if ("notification".equals(localName)) {
					tempNotification = new Notification();
					state = NOTIFICATION;
				}
				break;
			case NOTIFICATION:
				// tempNotification is set whenever NOTIFICATION is entered, so this guard only
				// matters if the state is changed elsewhere.
				if (tempNotification != null) {
					tempNotification.getNotificationParser().StartElement(uri,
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
			case NOTIFICATION:
				if (tempNotification != null) {
					tempNotification.getNotificationParser().characters(ch,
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
			case NOTIFICATION:
				if ("notification".equals(localName)) {
					setNotification(tempNotification);
					tempNotification = null;
					state = 0;
				}
				// This runs after tempNotification is cleared, so the notification end tag itself
				// is not forwarded; only inner end tags reach the nested parser.
				if (tempNotification != null) {
					tempNotification.getNotificationParser().endElement(uri,
							localName, name);
				}
				break;
			}
		}
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
}
