/*
 * Holds a badge group's id, label, counts and badge list, filled from streamed XML by its inner
 * parser. In the START state, plain child elements are buffered and stored through setters. A
 * badges element switches to BADGES, where every event is relayed to a new Badges object's parser
 * until badges closes. Then the finished list is attached and the state returns to START.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BadgeFamily {
	private String id;
	private String label;
	/**
	 * Stays 0 when no total element is parsed.
	 */
	private int total=0;
	private int unlocked = 0;
	
	private Badges badges;
	public BadgeFamily(){
		// The constructor creates the parser; setBadgeFamilyXmlParser can replace it.
		badgeFamilyXmlParser = new XmlParser();
	}


   public class XmlParser implements XmlParserInterface{
private static final int START = 1;
private static final int BADGES = 2;
private int state = START ;
private Badges tempBadges = null ;
private StringBuffer buffer = null ;

	public void StartElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		switch(this.state){
		case START:
			// The badges open tag is consumed here, so the Badges parser receives only the
			// elements inside it.
			if("badges".equals(localName)){
				tempBadges = new Badges();
				this.state = BADGES;
			}else{
				buffer = new StringBuffer();
			}
			break;
		case BADGES:
			if(tempBadges != null)tempBadges.getBadgesParser().StartElement(uri, localName, name, attributes);
			break;
		}
	}
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		switch(this.state){
		case START :
			if(this.buffer != null)this.buffer.append(ch, start, length);
			break;
		case BADGES:
			if(tempBadges !=null)tempBadges.getBadgesParser().characters(ch, start, length);
			break;
		}
		
	}
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		switch (state) {
		case START:
			//第一层，硬解析
			if("id".equals(localName)){
				setId(buffer.toString());
			}else if("label".equals(localName)){
				setLabel(buffer.toString());
			}else if("total".equals(localName)){
			  // Surrounding whitespace is trimmed first, so " 12 " gives 12; non-numeric text
			  // makes parseInt throw NumberFormatException.
			  Integer tempTotal= Integer.parseInt(buffer.toString().trim());
			  if(tempTotal !=null){
				  setTotal(tempTotal);
			  }
			}else if("unlocked".equals(localName)){
			   Integer tempUnlocked = Integer.parseInt(buffer.toString().trim());
			   if(tempUnlocked !=null){
				   setUnlocked(tempUnlocked);
			   }
			}
			this.buffer = null;
			break;
        case BADGES:
        	//本层：建对象，递归调用
        	if("badges".equals(localName) && (tempBadges!= null)){
        		setBadges(tempBadges);
        		tempBadges =null;
        		this.state = START ;
        	}
      if(tempBadges!=null)tempBadges.getBadgesParser().endElement(uri, localName, name);

			break;
		}
		
	}
	   
   }
   
   
   private XmlParser badgeFamilyXmlParser = null;
   public XmlParser getBadgeFamilyXmlParser() {
	return badgeFamilyXmlParser;
}

public void setBadgeFamilyXmlParser(XmlParser badgeFamilyXmlParser) {
	this.badgeFamilyXmlParser = badgeFamilyXmlParser;
}

public String getId() {
	return id;
}

public void setId(String id) {
	this.id = id;
}

public String getLabel() {
	return label;
}

public void setLabel(String label) {
	this.label = label;
}

public int getTotal() {
	return total;
}

public void setTotal(int total) {
	this.total = total;
}

public int getUnlocked() {
	return unlocked;
}

public void setUnlocked(int unlocked) {
	this.unlocked = unlocked;
}

public Badges getBadges() {
	return badges;
}

public void setBadges(Badges badges) {
	this.badges = badges;
}

   
   
}
