/*
 * Gives the treasure element a parser whose three callbacks do nothing, so its events can be
 * routed somewhere without storing any field. The same instance is returned on every call.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 寻宝游戏的宝物（treasure）。客户端不读取宝物的任何字段，解析器只消费其子元素。
 */
public class Treasure {

	private XmlParser treasureParser = new XmlParser();

	public class XmlParser implements XmlParserInterface {

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
		}
	}

	public XmlParser getTreasureParser() {
		return treasureParser;
	}
}
