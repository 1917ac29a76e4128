/*
 * Parses a notification sync reply with SAX and keeps at most one direct message and one friend
 * request on this object. getDefaultHandler returns a new handler each time. That handler's
 * inherited state field records which item is open. While an item is open, its start, text and end
 * events go to that item's own parser. The item's closing tag stores it through the setter, so a
 * later item of the same kind replaces the earlier one.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.DirectMessage;
import com.quarivio.client.kaikai.vo.SyncFriendRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NotificationsSync extends Base {
	/**
	 * Last direct message whose closing tag was reached; stays null when the reply had none.
	 */
	private DirectMessage directMessage;
	private SyncFriendRequest friendRequest;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public DirectMessage getDirectMessage() {
		return directMessage;
	}

	public void setDirectMessage(DirectMessage directMessage) {
		this.directMessage = directMessage;
	}

	public SyncFriendRequest getFriendRequest() {
		return friendRequest;
	}

	public void setFriendRequest(SyncFriendRequest friendRequest) {
		this.friendRequest = friendRequest;
	}

	/**
	 * State 0 looks for a top-level item tag; states 1 and 2 send events into the open direct
	 * message or friend request.
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private final static int DirectMes = 1;
		private final static int firendReq = 2;
		DirectMessage tempDirectMessage = null;
		SyncFriendRequest tempFriendRequest = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case 0:
				// Item tags are matched only in state 0, so a direct_message nested inside a
				// friend_request goes to the friend request's parser and starts nothing new.
				if ("direct_message".equals(localName)) {
					tempDirectMessage = new DirectMessage();
					state = DirectMes;
				} else if ("friend_request".equals(localName)) {
					tempFriendRequest = new SyncFriendRequest();
					state = firendReq;
				}
				break;
			case DirectMes:
				if (tempDirectMessage != null) {
					tempDirectMessage.getDirectMessageParser().StartElement(
							uri, localName, name, attributes);
				}
				break;
			case firendReq:
				if (tempFriendRequest != null) {
					// The friend request is also filled through a parser obtained from
					// getDirectMessageParser.
					tempFriendRequest.getDirectMessageParser()
							.StartElement(uri, localName, name, attributes);

				}
				break;

			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			switch (state) {
			case DirectMes:
				if (tempDirectMessage != null) {
					tempDirectMessage.getDirectMessageParser().characters(ch,
							start, length);
				}
				break;
			case firendReq:
				if (tempFriendRequest != null)
					tempFriendRequest.getDirectMessageParser().characters(ch,
							start, length);
				break;

			}

		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case DirectMes:
				// The message is stored and the temporary cleared before the forwarding check
				// below, so the nested parser never receives the closing direct_message tag.
				if ("direct_message".equals(localName)) {
					setDirectMessage(tempDirectMessage);
					tempDirectMessage = null;
					state = 0;
				}
				if (tempDirectMessage != null) {
					tempDirectMessage.getDirectMessageParser().endElement(uri,
						localName, name);
				}
				break;
			case firendReq:
				if("friend_request".equals(localName)){
					setFriendRequest(tempFriendRequest);
					tempFriendRequest=null;
					state=0;
				}
				if(tempFriendRequest != null)
					tempFriendRequest.getDirectMessageParser().endElement(uri,
					localName, name);
				break;

			}
		}
	}
}
