/*
 * Parses a poi_search XML response through SAX into a place and a list of points of interest. The
 * handler from getDefaultHandler watches for pois and place tags and creates the matching value
 * object. It forwards all nested events to that object's parser and hands the object to the outer
 * setter when the section's closing tag arrives.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.PoiConcises;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiSearch extends Base {
	private Place place;
	private PoiConcises pois;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	public PoiConcises getPois() {
		return pois;
	}

	public void setPois(PoiConcises pois) {
		this.pois = pois;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * 10 marks "inside poi_search". States 1 and 2 mark an open pois or place section.
		 */
		private static final int POI_SEARCH = 10;
		private static final int POIS = 1;
		private static final int PLACE = 2;

		/**
		 * Non-null only while their section is open. Package-private, unlike the outer fields.
		 */
		PoiConcises tempPois = null;
		Place tempPlace = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			// Case 0 has no break, so the tag that moves the state to 10 is also tested as pois or
			// place. A pois or place element met before any poi_search root also opens a section.
			case 0:
				if ("poi_search".equals(localName)) {
					state = POI_SEARCH;
				}
				// falls through
			case POI_SEARCH:
				if ("pois".equals(localName)) {
					tempPois = new PoiConcises();
					state = POIS;
				} else if ("place".equals(localName)) {
					tempPlace = new Place();
					state = PLACE;
				}
				break;
			case POIS:
				// Every start tag inside the section, at any depth, goes to the list's parser. The
				// pois start tag itself was not forwarded.
				if (tempPois != null) {
					tempPois.getPoiConcisesParser().StartElement(uri,
							localName, name, attributes);
				}

				break;
			case PLACE:
				if (tempPlace != null) {
					tempPlace.getPlaceParser().StartElement(uri, localName,
							name, attributes);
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

			// Text is forwarded only inside a section. Text in state 0 or 10 is dropped.
			switch (state) {
			case POIS:
				if (tempPois != null) {
					tempPois.getPoiConcisesParser().characters(ch, start,
							length);
				}

				break;
			case PLACE:
				if (tempPlace != null) {
					tempPlace.getPlaceParser().characters(ch, start, length);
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

			// The closing poi_search tag arrives in state 0 or 10, falls to default and changes
			// nothing.
			switch (state) {
			case POIS:
				if ("pois".equals(localName)) {
					PoiSearch.this.setPois(tempPois);
					tempPois = null;
					// Closing a section returns to 0, not 10. Because case 0 falls through into
					// the section checks, a later pois or place sibling still opens, so both
					// sections are parsed in either order.
					state = 0;
				}

				// Nulled just above, so the closing pois tag is not forwarded. Earlier nested end
				// tags reach the parser here.
				if (tempPois != null) {
					tempPois.getPoiConcisesParser().endElement(uri, localName,
							name);
				}

				break;
			case PLACE:
				if ("place".equals(localName)) {
					PoiSearch.this.setPlace(tempPlace);
					tempPlace = null;
					// As with pois, the state returns to 0, and the null check below then skips
					// the closing place tag.
					state = 0;
				}

				if (tempPlace != null) {
					tempPlace.getPlaceParser().endElement(uri, localName, name);
				}

				break;
			default:
				break;
			}
		}
	}
}
