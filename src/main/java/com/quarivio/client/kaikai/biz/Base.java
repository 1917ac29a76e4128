/*
 * Base for the response readers: each subclass supplies a SAX handler through getDefaultHandler,
 * and ProtocolErrorHandler, which the handlers here extend and call first, picks a hash element
 * out of the stream as a ProtocolError read through getError. Matching uses only the SAX
 * localName.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ProtocolError;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class Base {

	protected ProtocolError protocolError;

	public DefaultHandler getProtocolErrorHandler() {
		return new ProtocolErrorHandler();
	}

	public ProtocolError getError() {
		return protocolError;
	}

	public void setError(ProtocolError error) {
		this.protocolError = error;
	}

	abstract public DefaultHandler getDefaultHandler();

	protected class ProtocolErrorHandler extends DefaultHandler {
		protected static final int START = 0;

		private static final int ERROR = -1;

		/**
		 * Shared with subclass handlers that do not declare their own state; they switch on it
		 * after calling these methods, so their states must differ from 0 and -1.
		 */
		protected int state = START;

		private ProtocolError tempError = null;

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case START:
				if ("hash".equals(localName)) {
					tempError = new ProtocolError();
					state = ERROR;
				}

				break;
			case ERROR:
				if (tempError != null)
					tempError.getErrorParser().StartElement(uri, localName,
							name, attributes);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case ERROR:
				if (tempError != null)
					tempError.getErrorParser().characters(ch, start, length);
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ERROR:
				// Checked before forwarding, so the error parser never receives the closing hash
				// tag; tempError is already null by then.
				if ("hash".equals(localName)) {
					setError(tempError);
					tempError = null;
					state = START;
				}
				if (tempError != null)
					tempError.getErrorParser()
							.endElement(uri, localName, name);
				break;
			}
		}
	}
}
