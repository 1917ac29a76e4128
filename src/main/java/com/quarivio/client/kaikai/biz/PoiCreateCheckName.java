/*
 * Reads the trimmed <check_name> text as a case-insensitive "true" flag, using MessageBase's
 * per-element text collection.
 */
package com.quarivio.client.kaikai.biz;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of poi/create/check_name: <check_name>true</check_name> when the name may be used.
 */
public class PoiCreateCheckName extends MessageBase {
	private boolean checkName;

	public boolean getCheckName() {
		return checkName;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler() {
			@Override
			protected void endText(String localName, String text) {
				if ("check_name".equals(localName)) {
					// Any other text gives false: " TRUE " gives true, while "1" or "yes" gives
					// false.
					checkName = "true".equalsIgnoreCase(text.trim());
				}
			}
		};
	}
}
