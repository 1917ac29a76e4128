/*
 * Builds a list of Crown objects from SAX events. At the list level, the parser waits for a crown
 * element, creates a Crown, and forwards the events inside it to that Crown's parser. The crown
 * closing tag appends the finished item to the vector and returns to the list level. Neither the
 * crown opening tag nor its closing tag reaches the Crown parser.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 皇冠列表
 * 
 * 
 */
public class Crowns {

	private Vector<Crown> crowns = new Vector<Crown>();
	private XmlParser crownsParser = new XmlParser();

	public Vector<Crown> getCrowns() {
		return crowns;
	}

	public void setCrowns(Vector<Crown> crowns) {
		this.crowns = crowns;
	}

	public XmlParser getCrownsParser() {
		return crownsParser;
	}

	// 自定义 SAX 解析器
	public class XmlParser implements XmlParserInterface {

		private final static int LIST = 1;
		private final static int ITEM = 2;
		private int state = LIST;

		private final static String ITEM_TAG_NAME = "crown";
		private Crown tempCrown = null;

		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				// 仅处理列表中的项目
				if (ITEM_TAG_NAME.equals(localName)) {
					tempCrown = new Crown();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempCrown != null) {
					tempCrown.getCrownParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (tempCrown != null) {
				tempCrown.getCrownParser().characters(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// endElement does nothing in the LIST state, and at that level only a crown opening
			// tag has any effect.
			switch (state) {
			case ITEM:
				if (ITEM_TAG_NAME.equals(localName)) {
					getCrowns().add(tempCrown);
					tempCrown = null;
					state = LIST;
				}
				if (tempCrown != null) {
					tempCrown.getCrownParser().endElement(uri, localName, name);
				}
				break;
			}

		}
	}
}
