/*
 * Holds the entries of an items element as an untyped Vector of Item objects. The parser makes an
 * Item for each item child and hands the callbacks inside it to the parser Item inherits from
 * Partner. It appends the Item when item closes, so the list keeps document order.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 对应  api的<items></items>
 * <P>
 *
 */
public class Items {
	
	/** 条目列表 */
	private Vector itemsVector = new Vector();

	/** xml解析器 */
	private XmlParser partnersParser = new XmlParser();
	
	
	public Vector getItems() {
		return itemsVector;
	}

	public void setItems(Vector itemsVector) {
		this.itemsVector = itemsVector;
	}
	
	public XmlParser getPartnersParser(){
		return partnersParser;
	}
	
	
	public class XmlParser implements XmlParserInterface{
		
		/** 条目列表 */
		private static final int LIST = 1;
		
		/** 条目节点 */
		private static final int ITEM = 2;
		
		/** 条目节点标签 */
		private static final String ITEM_TAG_NAME = "item";
		
		private int state = LIST;

		private Item tempItem = null;
		
		public void StartElement(
				String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			
			switch(state){
			case LIST:
				if(ITEM_TAG_NAME.equals(localName)){
					tempItem = new Item();
					state = ITEM;
				}
				break;
			case ITEM:
				if(tempItem != null){
					tempItem.getPartnerParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text outside an item element is ignored.
			switch(state){
			case ITEM:
				if(tempItem != null){
					tempItem.getPartnerParser().characters(ch, start, length);
				}
				break;
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state){
			case ITEM:
				// The item end tag is handled here and not forwarded, because tempItem is already
				// null at the check below.
				if(ITEM_TAG_NAME.equals(localName)){
					Items.this.getItems().addElement(tempItem);
					tempItem = null;
					state = LIST;
				}
				
				if(tempItem != null){
					tempItem.getPartnerParser().endElement(uri, localName, name);
				}
				break;
			}
		}
		
	}
}
