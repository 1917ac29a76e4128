package com.quarivio.client.kaikai.biz;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of profile/bindphoneseq: the number to text (modem) and the SMS body (seq).
 */
public class BindPhone extends MessageBase {
	private String modem;
	private String seq;

	public String getModem() {
		return modem;
	}

	public String getSeq() {
		return seq;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler() {
			@Override
			protected void endText(String localName, String text) {
				if ("modem".equals(localName)) {
					modem = text;
				} else if ("seq".equals(localName)) {
					seq = text;
				}
			}
		};
	}
}
