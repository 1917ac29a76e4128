/*
 * Reads one item's count, title and type from SAX events and hands everything inside a poiexts
 * element to a new Poiexts, which fills itself through its own parser. The inner XmlParser has two
 * states. In ITEM it buffers each element's text and stores it on the enclosing Poi_Item at the
 * end tag. In POIEXTS it forwards every event to the child until the poiexts end tag attaches the
 * child and returns to ITEM.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Poi_Item {
	private String count;
	private String title;
	private String type;
	
	/**
	 * Because XmlParser is an inner class, its setter calls write straight into the Poi_Item that
	 * created it.
	 */
	private XmlParser poi_ItemParser = new XmlParser();
	private Poiexts poiexts;

	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public XmlParser getPoi_ItemParser() {
		return poi_ItemParser;
	}
	public void setPoi_ItemParser(XmlParser poiItemParser) {
		poi_ItemParser = poiItemParser;
	}
	public Poiexts getPoiexts() {
		return poiexts;
	}
	public void setPoiexts(Poiexts poiexts) {
		this.poiexts = poiexts;
	}

	public class XmlParser implements XmlParserInterface {
		private static final int ITEM = 1;
		private static final int POIEXTS = 2;
		
		private int state = ITEM;
		
		private StringBuffer buffer;
		private Poiexts tempPoiexts = null;
		
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case ITEM:
				if ("poiexts".equals(localName)) {
					tempPoiexts = new Poiexts();
					state = POIEXTS;
				} else {
					// Each ordinary start tag replaces the buffer, so only text after the latest
					// start tag is kept; for example, <title>A</title> gives title "A".
					buffer = new StringBuffer();
				}

				break;
			case POIEXTS:
				if (tempPoiexts != null) {
					tempPoiexts.getPoiextsParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
				default:
					break;
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case ITEM:
				if (buffer != null) buffer.append(ch, start, length);
				break;
			case POIEXTS:
				if (tempPoiexts != null) {
					tempPoiexts.getPoiextsParser().characters(ch, start, length);
				}
				break;
				default:
					break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				if ("count".equals(localName)) {
					setCount(buffer.toString());
				} else if ("title".equals(localName)) {
					setTitle(buffer.toString());
				} else if ("type".equals(localName)) {
					setType(buffer.toString());
				}
				// Clearing the buffer after every end tag means characters() drops whitespace
				// between elements until the next start tag.
				buffer = null;
				break;
				
			case POIEXTS:
				// The closing poiexts tag is handled here and never forwarded, and neither was the
				// opening tag, so the child parser only sees the element's contents.
				if ("poiexts".equals(localName)) {
					setPoiexts(tempPoiexts);
					tempPoiexts = null;
					state = ITEM;
				}

				if (tempPoiexts != null) {
					tempPoiexts.getPoiextsParser().endElement(uri, localName,
							name);
				}
				break;
			default:
				break;
			}
		}
		
	}


}
