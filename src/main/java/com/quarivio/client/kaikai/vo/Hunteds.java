/*
 * Holds the list of recent hunts from a hunteds element. The parser creates a Hunted for each
 * hunted child and forwards the callbacks inside it to that Hunted's parser. It appends the Hunted
 * to the list when its end tag arrives, so entries keep document order.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** 
 * 对应 api 中的 <hunteds> 标签<P>
 * 
 *
 */
public class Hunteds {
	
	/**
	 * Starts empty, so the parser can append without a setter call.
	 */
	private Vector<Hunted> hunteds = new Vector<Hunted>();

	private XmlParser huntedsParser= new XmlParser();
	
	public Vector<Hunted> getHunteds() {
		return hunteds;
	}

	public void setHunteds(Vector<Hunted> hunteds) {
		this.hunteds = hunteds;
	}
	
	public XmlParser getHuntedsParser(){
		return huntedsParser;
	}
	
	public class XmlParser implements XmlParserInterface{
		
		/** 最近猎杀节点表 */
		private static final int LIST = 1;
		
		/** 最近猎杀节点 */
		private static final int ITEM = 2;
		
		/** 最近猎杀节点标签 */
		private static final String ITEM_TAG_NAME = "hunted";
		
		private int state = LIST;
		
		private Hunted tempHunted = null;
		
		public void StartElement(
				String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			
			switch(state){
			case LIST:
				if(ITEM_TAG_NAME.equals(localName)){
					tempHunted = new Hunted();
					state = ITEM;
				}
				break;
			case ITEM:
				if(tempHunted != null){
					tempHunted.getHuntedParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// tempHunted is set only while inside a hunted element, so text between entries is
			// ignored.
			if(tempHunted != null){
				tempHunted.getHuntedParser().characters(ch, start, length);
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state){
			case ITEM:
				// The hunted end tag is consumed here and not passed on, because tempHunted is
				// null at the check below.
				if(ITEM_TAG_NAME.equals(localName)){
					Hunteds.this.getHunteds().add(tempHunted);
					tempHunted = null;
					state = LIST;
				}
				
				if(tempHunted != null){
					tempHunted.getHuntedParser().endElement(uri, localName, name);
				}
				break;
			}
		}
		
	}
}
