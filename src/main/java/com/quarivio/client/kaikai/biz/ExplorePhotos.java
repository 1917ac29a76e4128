/*
 * Parses a photos element into a vector of Status objects. getDefaultHandler must run before
 * parsing: it replaces the statuses vector and returns a fresh handler that fills it, so
 * getStatuses is read afterward. The handler moves from START to USERSPACE at the photos tag and
 * to STATUS at each status tag. It hands every event inside a status to that Status object's own
 * parser, then appends the object at the status end tag.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Status;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExplorePhotos extends Base {

	private Vector<Status> statuses;

	@Override
	public DefaultHandler getDefaultHandler() {
		// Each call starts a new vector, so statuses from an earlier parse are dropped.
		statuses = new Vector<Status>();
		return new MyDefaultHandler();
	}

	public Vector<Status> getStatuses() {
		return statuses;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {

		private static final int START = 0;
		private static final int USERSPACE = 10;
		private static final int STATUS = 1;

		private Status tempStatus = null;
		private StringBuffer buffer = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (this.state) {
			case START:
				if ("photos".equals(localName)) {
					this.state = USERSPACE;
				}
				break;
			case USERSPACE:
				if ("status".equals(localName)) {
					this.tempStatus = new Status();
					this.state = STATUS;
				}
				break;
			// The status start tag itself is not forwarded; only elements nested inside it reach
			// the Status parser.
			case STATUS:
				if (tempStatus != null) {
					tempStatus.getStatusParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (this.state) {
			case STATUS:
				if (tempStatus != null) {
					tempStatus.getStatusParser().characters(ch, start, length);
				}
				break;

			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (this.state) {
			case STATUS:
				// The closing tag is handled before forwarding, so tempStatus is already null and
				// the status end tag never reaches the Status parser.
				if ("status".equals(localName)) {
					getStatuses().add(this.tempStatus);
					this.tempStatus = null;
					this.state = USERSPACE;
				}

				if (this.tempStatus != null) {
					this.tempStatus.getStatusParser().endElement(uri,
							localName, name);
				}
				break;
			case USERSPACE:
				if ("photos".equals(localName)) {
					this.state = START;
				}
				break;

			}
		}

	}

}
