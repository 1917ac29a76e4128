/*
 * Builds a list of Category objects from XML. Each category element gets a new Category, and the
 * events inside it are relayed to that category's parser. When the category closes, the object is
 * appended to the vector.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Categories {
	private String count = null;
	/**
	 * A raw Vector whose elements are Category objects, added in document order.
	 */
	private Vector categories = null;
	public Categories(){
		categories = new Vector();
	}
	public class XmlParser implements XmlParserInterface{
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private int state = LIST;
		private Category tempCategory = null;
		public  void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch(state){
			case LIST : if("category".equals(localName)){
				tempCategory = new Category();
			    state = ITEM;
			};break;
			case ITEM :
				if(tempCategory != null)tempCategory.getCategoryParser().StartElement(uri, localName, name, attributes);
			break;
			}
		}
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Only the ITEM state forwards, so text outside a category element is ignored.
			switch(state){
			case ITEM :
				if(tempCategory !=null)tempCategory.getCategoryParser().characters(ch, start, length);
			break;
			}
			
		}
		public void endElement(String uri, String localName, String name)
				throws SAXException {
		switch(state){
		case ITEM :if("category".equals(localName)){
			// The category close tag appends the object and resets the state; it is not forwarded
			// to the Category parser.
			getCategories().addElement(tempCategory);
			tempCategory = null ;
			state = LIST;
		} 
		if(tempCategory != null)tempCategory.getCategoryParser().endElement(uri, localName, name);
		break;
		}
			
		}

	}
	
	public Vector getCategories() {
		return categories;
	}
	/**
	 * Created with each Categories; its state persists between events, so one instance parses one
	 * list.
	 */
	private XmlParser partnersParser = new XmlParser();
	public XmlParser getPartnersParser() {
		return partnersParser;
	}

	

}
