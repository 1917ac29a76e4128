/*
 * Reads a location reply by matching each finished element name in endText and storing its text in
 * the field of the same name.
 */
package com.quarivio.client.kaikai.biz;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of location.xml: lat, lon, address, city, code and upcode (area codes as in citys.xml).
 */
public class LocationGet extends MessageBase {
	private double lat;
	private double lon;
	private String address;
	private String city;
	private String code;
	private String upcode;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public String getUpcode() {
		return upcode;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler() {
			@Override
			protected void endText(String localName, String text) {
				if ("lat".equals(localName)) {
					// lat and lon are parsed as doubles, so a non-numeric value throws
					// NumberFormatException; a missing element leaves 0.0.
					lat = Double.parseDouble(text);
				} else if ("lon".equals(localName)) {
					lon = Double.parseDouble(text);
				} else if ("address".equals(localName)) {
					address = text;
				} else if ("city".equals(localName)) {
					city = text;
				} else if ("code".equals(localName)) {
					code = text;
				} else if ("upcode".equals(localName)) {
					upcode = text;
				}
			}
		};
	}
}
