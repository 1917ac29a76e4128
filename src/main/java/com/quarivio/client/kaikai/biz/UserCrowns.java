/*
 * Parses an XML response whose crowns element is built into a Crowns object. The handler waits in
 * state 0 for the crowns tag and then forwards every nested start, text and end event to that
 * object's own parser. On </crowns> it stores the object through setCrowns and drops back to state
 * 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Crowns;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserCrowns extends Base {

	private Crowns crowns;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public Crowns getCrowns() {
		return crowns;
	}

	public void setCrowns(Crowns crowns) {
		this.crowns = crowns;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {

		private static final int CROWNS = 1;

		Crowns tempCrowns = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case 0:
				// Only this tag starts collection, and tags outside it, with their text, are
				// ignored.
				if ("crowns".equals(localName)) {
					tempCrowns = new Crowns();
					state = CROWNS;
				}
				break;

			case CROWNS:
				if (tempCrowns != null)
					tempCrowns.getCrownsParser().StartElement(uri, localName,
							name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			switch (state) {
			case CROWNS:
				if (tempCrowns != null) {
					tempCrowns.getCrownsParser().characters(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case CROWNS:
				// Going back to state 0 lets a second crowns element build a fresh object, which
				// then replaces the first through setCrowns.
				if ("crowns".equals(localName)) {
					setCrowns(tempCrowns);
					tempCrowns = null;
					state = 0;
				}
				if (tempCrowns != null) {
					tempCrowns.getCrownsParser().endElement(uri, localName,
							name);
				}
			}
		}

	}

}
