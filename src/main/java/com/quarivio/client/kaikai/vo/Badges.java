/*
 * Collects Badge objects from XML by opening one Badge per badge element and relaying all events
 * inside it to that Badge's parser. When the badge closes, the object is appended to the vector in
 * document order.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Badges {
private Vector<Badge> badges = new Vector<Badge>();
public class XmlParser implements XmlParserInterface{
	private static final int LIST = 1;
	private static final int ITEM = 2;
	private int state = LIST;
	private static final String ITEM_TAG_NAME = "badge";
    private Badge tempBadge= null;
	public void StartElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		switch(state){
		// Only badge open tags start an item; other tags at list level are ignored.
		case LIST : if(ITEM_TAG_NAME.equals(localName)){
			tempBadge = new Badge();
			state = ITEM;
		 };
	     break;
		case ITEM : if(tempBadge != null)tempBadge.getBadgeParser().StartElement(uri, localName, name, attributes);
		}
	}
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is forwarded whenever a badge is open, without checking state; between badges
		// tempBadge is null, so the text is dropped.
		if(tempBadge != null)tempBadge.getBadgeParser().characters(ch, start, length);
		
	}
	public void endElement(String uri, String localName, String name)
			throws SAXException {
      switch (state) {
	case ITEM :
		// The badge open and close tags are consumed here and never reach the Badge parser.
		if(ITEM_TAG_NAME.equals(localName)){
			getBadges().add(tempBadge);
			tempBadge =null;
			state = LIST;
		}
		if (tempBadge != null)tempBadge.getBadgeParser().endElement(uri, localName, name);break;
	}

		
	}

	
	
}
private XmlParser badgesParser = new XmlParser();
public Vector<Badge> getBadges() {
	return badges;
}
public void setBadges(Vector<Badge> badges) {
	this.badges = badges;
}
public XmlParser getBadgesParser() {
	return badgesParser;
}

}
