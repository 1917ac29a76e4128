package com.quarivio.client.kaikai.biz;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of friends/requests (several ids at once): <sent>, the number of requests sent.
 */
public class FriendRequestMore extends MessageBase {
	private String sent;

	public String getSent() {
		return sent;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler() {
			@Override
			protected void endText(String localName, String text) {
				if ("sent".equals(localName)) {
					sent = text;
				}
			}
		};
	}
}
