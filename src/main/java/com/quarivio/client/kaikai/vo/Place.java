/*
 * Holds a located place's coordinates, address, city, code and parent code, filled by a nested
 * parser. The parser opens a buffer on each start tag and appends text to it. On the end tag it
 * assigns the text to the field the tag names, parsing lat and lon as doubles.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 定位到的位置（place）：坐标、地址、城市、地区代码及上级地区代码
 */
public class Place {
	/**
	 * Both coordinates stay at 0.0 until a non-empty lat or lon element is parsed.
	 */
	private double lat;
	private double lon;
	private String address;
	private String city;
	private String code;
	private String upCode;

	private XmlParser placeParser = new XmlParser();

	/**
	 * 解析 place 的子元素 lat、lon、address、city、code、upcode；空的 lat/lon 保留原值。
	 */
	public class XmlParser implements XmlParserInterface {
		private StringBuffer buffer = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			buffer = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (buffer == null) {
				return;
			}
			String value = buffer.toString();
			// For the text "31.2" this sets lat to 31.2. An empty lat falls past every later
			// branch, since none of them names lat, so the earlier value stays.
			if ("lat".equals(localName) && !"".equals(value)) {
				setLat(Double.parseDouble(value));
			} else if ("lon".equals(localName) && !"".equals(value)) {
				setLon(Double.parseDouble(value));
			} else if ("address".equals(localName)) {
				setAddress(value);
			} else if ("city".equals(localName)) {
				setCity(value);
			} else if ("code".equals(localName)) {
				setCode(value);
			} else if ("upcode".equals(localName)) {
				setUpCode(value);
			}
			buffer = null;
		}
	}

	public XmlParser getPlaceParser() {
		return placeParser;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUpCode() {
		return upCode;
	}

	public void setUpCode(String upCode) {
		this.upCode = upCode;
	}
}
