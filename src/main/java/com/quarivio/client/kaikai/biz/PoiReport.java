/*
 * Parses a report XML response through SAX into a message string, an allowupdate string and one
 * embedded point of interest. The handler from getDefaultHandler enters state REPORT on the report
 * element. Inside it, a poi_concise element is handed to the PoiConcise value's own parser until
 * its closing tag. Any other child collects its text into a buffer, and that text is stored by tag
 * name when the child ends.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.PoiConcise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiReport extends Base {
	private String message;
	private PoiConcise poiConcise;
	/**
	 * Filled from the text of the allowupdate element.
	 */
	private String arrowUpdate;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PoiConcise getPoiConcise() {
		return poiConcise;
	}

	public void setPoiConcise(PoiConcise poiConcise) {
		this.poiConcise = poiConcise;
	}

	public String getArrowUpdate() {
		return arrowUpdate;
	}

	public void setArrowUpdate(String arrowUpdate) {
		this.arrowUpdate = arrowUpdate;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int REPORT = 1;
		/**
		 * Only states 1 and 2 are used after the root. The state returns to REPORT after
		 * poi_concise and never goes back to 0.
		 */
		private static final int POICONCISE = 2;

		private PoiConcise tempPoiConcise = null;
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case 0:
				if ("report".equals(localName)) {
					state = REPORT;
				}
				break;
			case REPORT:
				if ("poi_concise".equals(localName)) {
					// The poi_concise start tag is not forwarded, so its parser first sees the
					// tag's children.
					tempPoiConcise = new PoiConcise();
					state = POICONCISE;
				} else {
					// Every other child, known or not, gets a fresh buffer, which discards any
					// text left from an earlier child.
					buffer = new StringBuffer();
				}
				break;
			case POICONCISE:
				if (tempPoiConcise != null) {
					tempPoiConcise.getPoiConciseParser().StartElement(uri,
							localName, name, attributes);
				}

				break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			switch (state) {
			case REPORT:
				// text between child elements has no buffer
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			case POICONCISE:
				if (tempPoiConcise != null) {
					tempPoiConcise.getPoiConciseParser().characters(ch, start,
							length);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case REPORT:
				// Only message and allowupdate are kept. Every end tag in this state, including
				// the closing report tag, clears the buffer afterwards.
				if ("message".equals(localName)) {
					PoiReport.this.setMessage(buffer.toString());
				} else if ("allowupdate".equals(localName)) {
					PoiReport.this.setArrowUpdate(buffer.toString());
				}

				buffer = null;
				break;
			case POICONCISE:
				// The object is stored and nulled before the forwarding check, so the closing
				// poi_concise tag itself is not passed to its parser.
				if ("poi_concise".equals(localName)) {
					PoiReport.this.setPoiConcise(tempPoiConcise);
					tempPoiConcise = null;
					state = REPORT;
				}

				if (tempPoiConcise != null) {
					tempPoiConcise.getPoiConciseParser().endElement(uri,
							localName, name);
				}

				break;

			default:
				break;
			}
		}
	}
}
