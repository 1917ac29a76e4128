package com.quarivio.client.kaikai.biz;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of poi/update: the <result> text (a number > 0 when the edit is accepted).
 */
public class PoiUpdate extends MessageBase {
	private String result;

	public String getResult() {
		return result;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler() {
			@Override
			protected void endText(String localName, String text) {
				if ("result".equals(localName)) {
					result = text;
				}
			}
		};
	}
}
