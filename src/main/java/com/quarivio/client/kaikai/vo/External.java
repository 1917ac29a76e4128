/*
 * Holds an external source entry's name, image, label and type strings, which come from XML, and a
 * bitmap that is only ever set through its setter. The nested parser buffers text from each start
 * tag. On the end tag named name, image, label or type it stores that text in the matching field.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * poiext 的外部来源（external）：来源网站名、图片、标签、类型
 */
public class External {
	private String name;
	private String image;
	private String label;
	private String type;
	private Bitmap imageBitMap;//运行时加载的图片，不解析

	private XmlParser externalXmlParser = new XmlParser();

	/**
	 * 解析 external 的子元素 name、image、label、type。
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
			if ("name".equals(localName)) {
				setName(buffer.toString());
			} else if ("image".equals(localName)) {
				setImage(buffer.toString());
			} else if ("label".equals(localName)) {
				setLabel(buffer.toString());
			} else if ("type".equals(localName)) {
				setType(buffer.toString());
			}
			// After the reset, the enclosing element's closing tag, which had no new start,
			// returns early instead of re-reading stale text.
			buffer = null;
		}
	}

	public XmlParser getExternalXmlParser() {
		return externalXmlParser;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Bitmap getImageBitMap() {
		return imageBitMap;
	}

	/**
	 * Stores the bitmap as given; nothing in this class derives it from the image string.
	 */
	public void setImageBitMap(Bitmap imageBitMap) {
		this.imageBitMap = imageBitMap;
	}
}
