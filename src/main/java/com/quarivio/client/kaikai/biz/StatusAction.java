/*
 * Parses a reply that holds one status. Outside <status>, the MessageBase handler collects flat
 * texts such as <message>. Inside it, the state switches to STATUS and each child event goes to a
 * fresh Status's parser. Closing </status> stores that Status and returns to START.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Status;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reply of a status operation: one <status> under any root, plus MessageBase's <message>.
 */
public class StatusAction extends MessageBase {
	private Status status;

	public Status getStatus() {
		return status;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new StatusHandler();
	}

	/**
	 * STATUS forwards the children of <status> to its parser; the status tags themselves are not
	 * forwarded.
	 */
	protected class StatusHandler extends MyDefaultHandler {
		private static final int STATUS = 1;

		private Status tempStatus = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("status".equals(localName)) {
					// Each <status> gets its own Status, so when a reply has several, the last one
					// closed is kept.
					tempStatus = new Status();
					state = STATUS;
				}
				break;
			case STATUS:
				tempStatus.getStatusParser().StartElement(uri, localName, name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (state == STATUS) {
				tempStatus.getStatusParser().characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// The MessageBase handler runs first, and while in STATUS it hands no text to endText,
			// so the status children do not overwrite <message>.
			super.endElement(uri, localName, name);
			if (state == STATUS) {
				if ("status".equals(localName)) {
					status = tempStatus;
					tempStatus = null;
					state = START;
				} else {
					tempStatus.getStatusParser().endElement(uri, localName, name);
				}
			}
		}
	}
}
