/*
 * Reads one place a friend visited from SAX events: a nested poi_concise, a visit time and a visit
 * count. FriendPoiXmlParser waits at STATE_ROOT for one of those three tags. Events inside
 * poi_concise are passed to a PoiConcise parser, while the two text fields are built from
 * character data. Each closing tag stores its value through the enclosing FriendPoi's setter and
 * returns to STATE_ROOT.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FriendPoi {
	private PoiConcise poiConcise;
	private String visitTime;
	private String visitCount;
	
	public PoiConcise getPoiConcise() {
		return poiConcise;
	}
	public void setPoiConcise(PoiConcise poiConcise) {
		this.poiConcise = poiConcise;
	}
	public String getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}
	public String getVisitCount() {
		return visitCount;
	}
	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}
	
	/**
	 * Returns a new parser on each call; each one writes into this FriendPoi.
	 */
	public FriendPoiXmlParser getFriendPoiXmlParser(){
		return new FriendPoiXmlParser();
	}

	public class FriendPoiXmlParser implements XmlParserInterface{
		private static final int STATE_ROOT = 0;
		private static final int STATE_POI_CONCISE = 1;
		private static final int STATE_VISIT_TIME = 2;
		private static final int STATE_VISIT_COUNT = 3;
		
		private int state = STATE_ROOT;
		
		private PoiConcise tempPoiConcise;
		private PoiConcise.XmlParser tempPoiConciseXmlParser;
		private String tempVisitTime;
		private String tempVisitCount;
		
		@Override
		public void StartElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			switch(state)
			{
			// At the root, other tags leave the state unchanged and are ignored, as is any text.
			case STATE_ROOT:
				if("poi_concise".equals(localName)){
					tempPoiConcise = new PoiConcise();
					tempPoiConciseXmlParser = tempPoiConcise.getPoiConciseParser();
					state = STATE_POI_CONCISE;
				}
				else if("visit_time".equals(localName)){
					state = STATE_VISIT_TIME;
				}
				else if("visit_count".equals(localName)){
					state = STATE_VISIT_COUNT;
				}
				break;
			case STATE_POI_CONCISE:
				tempPoiConciseXmlParser.StartElement(uri, localName, name, attributes);
				break;
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state)
			{
			case STATE_POI_CONCISE:
				tempPoiConciseXmlParser.characters(ch, start, length);
				break;
			case STATE_VISIT_TIME:
				// SAX may split one text node across several calls, so the chunks are appended;
				// for example, "12" then ":30" gives "12:30". A null buffer starts from an empty
				// string.
				tempVisitTime = (tempVisitTime == null ? "" : tempVisitTime) + new String(ch, start, length);
				break;
			case STATE_VISIT_COUNT:
				tempVisitCount  = (tempVisitCount == null ? "" : tempVisitCount) + new String(ch, start, length);
				break;
			}
		}
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state)
			{
			case STATE_POI_CONCISE:
				tempPoiConciseXmlParser.endElement(uri, localName, name);
				// The PoiConcise parser receives this closing tag before the state resets; the two
				// text fields have no nested parser to notify.
				if("poi_concise".equals(localName)){
					setPoiConcise(tempPoiConcise);
					tempPoiConcise = null;
					tempPoiConciseXmlParser = null;
					state = STATE_ROOT;
					
				}
				break;
			case STATE_VISIT_TIME:
				// An empty visit_time element stores null, since no text arrived to start the
				// buffer. The buffer is then cleared so that a later element starts fresh.
				if("visit_time".equals(localName)){
					setVisitTime(tempVisitTime);
					tempVisitTime = null;
					state = STATE_ROOT;
					
				}
				break;
			case STATE_VISIT_COUNT:
				if("visit_count".equals(localName)){
					setVisitCount(tempVisitCount);
					tempVisitCount = null;
					state = STATE_ROOT;
					
				}
				break;
			};
		}
		
	}
}
