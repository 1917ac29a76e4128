/*
 * Holds one exchange record built from parser events: four text fields and one nested Treasure. In
 * the top state, each opening element other than "treasure" starts a text buffer, and the closing
 * tag's name picks the field that receives the text. A "treasure" opening tag creates a Treasure
 * and sends all later events to its parser until "treasure" closes; the Treasure is then stored
 * and the top state resumes. TreasureExchanges drives this parser for each "treasure_exchange"
 * element.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TreasureExchange {
	private Treasure treasure;
	private String total_count;
	private String exchanged_count;
	private String validate_from;
	private String validate_to;

	/**
	 * Each record has its own parser, which keeps the text buffer and the nesting state between
	 * calls.
	 */
	private XmlParser treasureExchangeParser = new XmlParser();

	public TreasureExchange() {
	}

	public Treasure getTreasure() {
		return treasure;
	}

	public void setTreasure(Treasure treasure) {
		this.treasure = treasure;
	}

	public String getTotal_count() {
		return total_count;
	}

	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

	public String getExchanged_count() {
		return exchanged_count;
	}

	public void setExchanged_count(String exchanged_count) {
		this.exchanged_count = exchanged_count;
	}

	public String getValidate_from() {
		return validate_from;
	}

	public void setValidate_from(String validate_from) {
		this.validate_from = validate_from;
	}

	public String getValidate_to() {
		return validate_to;
	}

	public void setValidate_to(String validate_to) {
		this.validate_to = validate_to;
	}

	public XmlParser getTreasureExchangeParser() {
		return treasureExchangeParser;
	}

	public class XmlParser implements XmlParserInterface {
		private static final int TREASURE_EXCHANGE = 0;
		private static final int TREASURE = TREASURE_EXCHANGE + 1;

		private int state = TREASURE_EXCHANGE;

		private StringBuffer buffer = null; // 暂存变量

		Treasure tempTreasure = null;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch (state) {
			case TREASURE_EXCHANGE:
				// The treasure opening tag is handled here and not forwarded, so the Treasure
				// parser sees only its inner elements.
				if ("treasure".equals(localName)) {
					tempTreasure = new Treasure();
					state = TREASURE;
				} else {
					// A new buffer for each opening element means only the innermost open
					// element's text is kept; for example, <total_count>5</total_count> stores
					// "5".
					buffer = new StringBuffer();
				}
				break;
			case TREASURE:
				if (tempTreasure != null) {
					tempTreasure.getTreasureParser().StartElement(namespaceURI,
							localName, qName, atts);
				}
				break;
			default:
				break;

			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case TREASURE_EXCHANGE:
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			case TREASURE:
				if (tempTreasure != null) {
					tempTreasure.getTreasureParser().characters(ch, start,
							length);
				}
				break;
			default:
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case TREASURE_EXCHANGE:
				if ("total_count".equals(localName)) {
					setTotal_count(buffer.toString());
				} else if ("exchanged_count".equals(localName)) {
					setExchanged_count(buffer.toString());
				} else if ("validate_from".equals(localName)) {
					setValidate_from(buffer.toString());
				} else if ("validate_to".equals(localName)) {
					setValidate_to(buffer.toString());
				}
				// The buffer is cleared on every closing tag, including names that match no field,
				// so stray text is not carried into the next field.
				buffer = null;
				break;
			case TREASURE:
				if ("treasure".equals(localName)) {
					setTreasure(tempTreasure);
					// This is cleared before the check below, so the closing treasure tag is not
					// forwarded; a later treasure element would overwrite the stored one.
					tempTreasure = null;
					state = TREASURE_EXCHANGE;
				}
				if (tempTreasure != null) {
					tempTreasure.getTreasureParser().endElement(uri, localName,
							name);
				}
				break;
			default:
				break;
			}
		}
	}

}
