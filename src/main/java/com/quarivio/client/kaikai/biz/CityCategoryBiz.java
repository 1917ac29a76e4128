/*
 * Parses the city category XML into one CityCategories object by passing every SAX event to that
 * object's parser while the inherited state is START.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.CityCategories;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the asset city_category.xml: every <city> under any root goes to CityCategories.
 */
public class CityCategoryBiz extends Base {
	/**
	 * Created with this object, so getCityCategories never returns null, even before parsing.
	 */
	private CityCategories cityCategories = new CityCategories();

	public CityCategories getCityCategories() {
		return cityCategories;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	private class MyDefaultHandler extends ProtocolErrorHandler {
		private CityCategories.CityCategoriesXmlParser parser = cityCategories
				.getCityCategoriesXmlParser();

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The base handler sees each event first; the check reads state after that call, and
			// events are dropped once state is anything but START.
			super.startElement(uri, localName, name, attributes);
			if (state == START) {
				parser.StartElement(uri, localName, name, attributes);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (state == START) {
				parser.characters(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			if (state == START) {
				parser.endElement(uri, localName, name);
			}
		}
	}
}
