package com.quarivio.client.kaikai.biz;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of account/register (message), smsreg1 (modem: number to text, token: the SMS body) and
 * smsreg3 (cell, password: the new account's credentials).
 */
public class Register extends MessageBase {
	private String modem;
	private String token;
	private String cell;
	private String password;

	public String getModem() {
		return modem;
	}

	public String getToken() {
		return token;
	}

	public String getCell() {
		return cell;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler() {
			@Override
			protected void endText(String localName, String text) {
				if ("modem".equals(localName)) {
					modem = text;
				} else if ("token".equals(localName)) {
					token = text;
				} else if ("cell".equals(localName)) {
					cell = text;
				} else if ("password".equals(localName)) {
					password = text;
				} else {
					super.endText(localName, text);
				}
			}
		};
	}
}
