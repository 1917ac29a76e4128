/*
 * Turns a SAX parse into one AroundItem: the handler waits at START for an around element, then
 * passes each nested start, text and end event to that item's parser and stores the item through
 * setAroundItem when around closes. Each callback runs the inherited error handler first; both
 * share one state field, so while an error hash is being read this switch finds no matching case
 * and stays idle.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.AroundItem;
import com.quarivio.client.kaikai.vo.XmlParserInterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AroundItemBiz extends Base {

	/**
	 * Stays null until an around element closes; a later around element replaces it.
	 */
	private AroundItem aroundItem;

	public AroundItemBiz() {
		super();
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new AroundItemHandler();
	}

	public AroundItem getAroundItem() {
		return aroundItem;
	}

	public void setAroundItem(AroundItem aroundItem) {
		this.aroundItem = aroundItem;
	}

	class AroundItemHandler extends ProtocolErrorHandler {
		private static final String NODE_AROUND = "around";

		private AroundItem tempAroundItem;
		private XmlParserInterface parser;

		private static final int STATE_AROUND = 1;

		AroundItemHandler() {
			super();
		}

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case START:
				if (NODE_AROUND.equals(localName)) {
					tempAroundItem = new AroundItem();
					parser = tempAroundItem.getAroundItemParser();
					state = STATE_AROUND;
				}
				break;
			case STATE_AROUND:
				parser.StartElement(uri, localName, name, attributes);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case STATE_AROUND:
				parser.characters(ch, start, length);
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATE_AROUND:
				// Runs before the name check, so the item parser also receives the closing around
				// tag itself.
				parser.endElement(uri, localName, name);
				if (NODE_AROUND.equals(localName)) {
				 	setAroundItem(tempAroundItem);
					tempAroundItem = null;
					parser = null;

					state = START;
				}
				break;
			}
		}
	}
}
