/*
 * Builds a PoiCategories object from the categories element of a response. The handler from
 * getDefaultHandler creates the object on the categories start tag and enters CATEGORIES. It then
 * forwards every nested start tag, text chunk and end tag to the object's parser. On the
 * categories end tag it saves the result through setPoiCategories and returns to state 0, so later
 * elements are ignored until another categories element starts.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.PoiCategories;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetPoiCategories extends Base {
	/**
	 * Null until a categories element closes; getPoiCategories returns whatever was stored last.
	 */
	private PoiCategories PoiCategories;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * The switch only compares against this value and 0, so any nonzero value distinct from 0
		 * marks "inside categories".
		 */
		private static final int CATEGORIES = 10;
		PoiCategories tempCategories = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if ("categories".equals(localName)) {
					tempCategories = new PoiCategories();
					state = CATEGORIES;
				}
				break;
			case CATEGORIES:
				if (tempCategories != null) {
					tempCategories.getPoiCategoriesParser().StartElement(uri,
							localName, name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case CATEGORIES:
				if (tempCategories != null) {
					tempCategories.getPoiCategoriesParser().characters(ch,
							start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case CATEGORIES:
				if ("categories".equals(localName)) {
					setPoiCategories(tempCategories);
					tempCategories = null;
					state = 0;
				}
				// This runs after tempCategories is cleared, so the categories end tag itself is
				// not sent to the nested parser.
				if (tempCategories != null) {
					tempCategories.getPoiCategoriesParser().endElement(uri,
							localName, name);
				}
				break;
			}
		}
	}

	public PoiCategories getPoiCategories() {
		return PoiCategories;
	}

	public void setPoiCategories(PoiCategories poiCategories) {
		this.PoiCategories = poiCategories;
	}
}
