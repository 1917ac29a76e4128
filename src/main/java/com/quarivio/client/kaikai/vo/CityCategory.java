/*
 * Gathers one city's category words into a flat list. The parser remembers the code and name
 * attributes of the latest category start tag and buffers the text of each sub element. On the sub
 * end tag it appends a CityCategorySub that pairs that text with the remembered category.
 */
package com.quarivio.client.kaikai.vo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * city_category.xml 中一个城市的分类词：
 * &lt;city name code&gt;&lt;category code name&gt;&lt;sub&gt;词&lt;/sub&gt;…&lt;/category&gt;…&lt;/city&gt;
 */
public class CityCategory {
	private String cityName;
	private String cityCode;
	/**
	 * Entries keep document order, and the same word under two categories yields two separate
	 * entries.
	 */
	private ArrayList<CityCategorySub> categoryList = new ArrayList<CityCategorySub>();

	/**
	 * 由 CityCategories 转发 city 的子元素；每个 sub 生成一个带所属分类的 CityCategorySub。
	 */
	public class CityCategoryXmlParser implements XmlParserInterface {
		private String categoryCode;
		private String categoryName;
		private StringBuffer buffer = null;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if ("category".equals(localName)) {
				// An attribute missing from the tag comes back as null from the SAX Attributes
				// lookup. That null is then copied into every later sub of this category.
				categoryCode = attributes.getValue("code");
				categoryName = attributes.getValue("name");
			} else if ("sub".equals(localName)) {
				buffer = new StringBuffer();
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("sub".equals(localName) && buffer != null) {
				categoryList.add(new CityCategorySub(categoryCode, categoryName, buffer.toString()));
				buffer = null;
			}
		}
	}

	/**
	 * Each call builds a new parser with its own category state, but every one of them appends to
	 * this object's single list.
	 */
	public CityCategoryXmlParser getCityCategoryXmlParser() {
		return new CityCategoryXmlParser();
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public ArrayList<CityCategorySub> getCategoryList() {
		return categoryList;
	}
}
