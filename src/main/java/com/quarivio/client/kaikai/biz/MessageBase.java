package com.quarivio.client.kaikai.biz;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 操作结果: the text of a <message> element under any root. Subclasses read their other flat text
 * fields through MyDefaultHandler.endText.
 */
public class MessageBase extends Base {
	private String message;

	public String getMessage() {
		return message;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	/**
	 * Outside <hash> (state START) each element's text is collected and handed to endText when
	 * it closes.
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if (state == START) {
				buffer = new StringBuffer();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (state == START && buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			int before = state;
			super.endElement(uri, localName, name);
			if (before == START && buffer != null) {
				endText(localName, buffer.toString());
			}
			buffer = null;
		}

		protected void endText(String localName, String text) {
			if ("message".equals(localName)) {
				message = text;
			}
		}
	}
}
