/*
 * Holds a point's id, name and coordinates, filled by a nested parser. Each start tag opens a
 * buffer and text is appended to it. The end tag named id, name, lat or lon stores that text, with
 * lat and lon parsed as doubles into latitude and longitude.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 地点的最简信息（poi_simple），PoiConcise 的父类
 */
public class PoiSimple {
	private String id;
	private String name;
	/**
	 * Both coordinates default to 0.0 and change only when a non-empty lat or lon is parsed.
	 */
	private double latitude;
	private double longitude;

	private XmlParser poiSimpleParser = new XmlParser();

	/**
	 * 解析 poi_simple 的子元素 id、name、lat、lon；空的 lat/lon 保留原值。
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
			if ("id".equals(localName)) {
				setId(value);
			} else if ("name".equals(localName)) {
				setName(value);
			} else if ("lat".equals(localName) && !"".equals(value)) {
				setLatitude(Double.parseDouble(value));
			} else if ("lon".equals(localName) && !"".equals(value)) {
				setLongitude(Double.parseDouble(value));
			}
			buffer = null;
		}
	}

	public XmlParser getPoiSimpleParser() {
		return poiSimpleParser;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
