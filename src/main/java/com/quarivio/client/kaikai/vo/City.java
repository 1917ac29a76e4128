/*
 * Holds a city's name, code and index letter, filled by a nested parser. A start tag opens a new
 * buffer and text is appended while one is open. The end tag of cityname, citycode or
 * cityfirstcaracter copies the buffered text into the matching field.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 城市（citys.xml 中 childs 下的 city），与 Province 同样的写法
 */
public class City {
	private String name;
	private String code;
	private String firstCaracter;//索引字母

	private XmlParser cityParser = new XmlParser();

	/**
	 * 解析 city 的子元素 cityname、citycode、cityfirstcaracter。
	 */
	public class XmlParser implements XmlParserInterface {
		private StringBuffer buffer = null;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Every start tag discards earlier text, so the enclosing city tag's whitespace never
			// mixes into a child's value.
			buffer = new StringBuffer();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// A null buffer means this end tag follows one already handled, such as the closing
			// city tag, so nothing is stored and no field is overwritten.
			if (buffer == null) {
				return;
			}
			if ("cityname".equals(localName)) {
				setName(buffer.toString());
			} else if ("citycode".equals(localName)) {
				setCode(buffer.toString());
			} else if ("cityfirstcaracter".equals(localName)) {
				setFirstCaracter(buffer.toString());
			}
			buffer = null;
		}
	}

	public XmlParser getCityParser() {
		return cityParser;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFirstCaracter() {
		return firstCaracter;
	}

	public void setFirstCaracter(String firstCaracter) {
		this.firstCaracter = firstCaracter;
	}
}
