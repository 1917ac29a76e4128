/*
 * Holds one "nearby" entry: a count, title, label, type and a nested Poiexts, filled by an inner
 * XML parser. At the root the parser opens a text builder for count, title, type or label and
 * stores the text when that tag ends. Count is parsed as an integer. A poiexts start tag creates a
 * Poiexts, caches its parser, and forwards every event to it until the poiexts end tag. At that
 * end tag the Poiexts is stored and the state returns to the root.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* <p>表示"附近"中的每一项标题信息</p>
* 
*/
public class AroundItem {
	private int count;
	private String title;
	private String label;
	private String type;
	private Poiexts poiexts;
	/**
	 * The parser is typed as the interface, so callers only get the start, character and end event
	 * methods.
	 */
	private XmlParserInterface aroundItemParser;
	
	public AroundItem() {
		super();
		this.aroundItemParser = new AroundItemParser();
	}

	public int getCount() {
		return this.count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLabel() {
		return this.label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getType() {
		return this.type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Poiexts getPoiexts() {
		return this.poiexts;
	}
	public void setPoiexts (Poiexts poiexts) {
		this.poiexts = poiexts;
	}
	public XmlParserInterface getAroundItemParser() {
		return this.aroundItemParser;
	}
	
	public class AroundItemParser implements XmlParserInterface {

		/** state root */
		private static final int STATE_ROOT = 0;
		/** state sub node */
		private static final int STATE_POIEXTS = 4;
		
		// ///////////////////////////////////////////
		private static final String NODE_COUNT = "count";
		private static final String NODE_TITLE = "title";
		private static final String NODE_LABEL = "label";
		private static final String NODE_TYPE = "type";
		private static final String NODE_POIEXTS = "poiexts";

		private int state;
		private StringBuilder tempBuilder;
		private Poiexts tempPoiexts;
		private XmlParserInterface poiextsParser;

		/**
		 * Parsing always begins at the root state, and no builder is open until a known tag
		 * starts.
		 */
		public AroundItemParser() {
			super();
			this.state = STATE_ROOT;
		}

		// ////////////////////////////////////////////
		// 实现XmlParserInterface接口要实现的方法
		@Override
		public void StartElement(String uri, String localName,
				String fullName, Attributes atts) throws SAXException {
			switch (this.state) {
			case STATE_ROOT:// state_root
				// Each of the four text tags replaces the builder with an empty one, so text from
				// an earlier tag is never carried over.
				if (NODE_COUNT.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_TITLE.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_TYPE.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_LABEL.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_POIEXTS.equals(localName)) {
					this.tempPoiexts = new Poiexts();
					// The parser is cached so the events in the poiexts state need not look it up
					// again; it is nulled when poiexts ends.
					this.poiextsParser = this.tempPoiexts.getPoiextsParser();
					this.state = STATE_POIEXTS;
				}
				break;
			case STATE_POIEXTS:// poiexts
				this.poiextsParser.StartElement(uri, localName, fullName, atts);
				break;
			}
		}

		@Override
		public void characters(char[] fullXml, int start, int length)
				throws SAXException {
			switch (this.state) {
			case STATE_POIEXTS://place info
				this.poiextsParser.characters(fullXml, start, length);
				break;
			// At the root, text is kept only while a builder is open; whitespace after an end tag
			// is dropped because the builder has been nulled.
			default:// 其他子节点
				if (tempBuilder != null) {
					tempBuilder.append(fullXml, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String fullName)
				throws SAXException {
			switch (this.state) {
			case STATE_POIEXTS:// poiexts
				// The end event is forwarded before the name check, so the Poiexts parser also
				// receives its own closing poiexts tag.
				this.poiextsParser.endElement(uri, localName, fullName);
				if (NODE_POIEXTS.equals(localName)) {
					setPoiexts(tempPoiexts);
					tempPoiexts = null;
					poiextsParser = null;
					state = STATE_ROOT;
				}
				break;
			default:// 非place data也非place info，是场所某个子节点的结尾
				// Only count, title, type and label are stored here; other end tags at the root
				// leave the fields and the builder unchanged.
				if (NODE_COUNT.equals(localName)) {
					int countTemp = 0;
					try {
						// The text must be a bare integer: "7" gives 7, but "" or " 7" throws
						// NumberFormatException, and the count is set to 0.
						countTemp = Integer.parseInt(tempBuilder.toString());
					} catch (NumberFormatException ex) {
					}
					setCount(countTemp);
					tempBuilder = null;
				} else if (NODE_TITLE.equals(localName)) {
					setTitle(tempBuilder.toString());
					tempBuilder = null;
				}else if (NODE_TYPE.equals(localName)) {
					setType(tempBuilder.toString());
					tempBuilder = null;
				}else if (NODE_LABEL.equals(localName)) {
					setLabel(tempBuilder.toString());
					tempBuilder = null;
				}
				break;
			}
		}
	}

}
