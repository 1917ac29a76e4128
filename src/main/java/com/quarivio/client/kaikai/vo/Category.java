/*
 * Holds one category's id, name and Items, filled from streamed XML. At the LIST level, name and
 * id text is buffered and set when each closes. An items element switches to ITEM, where events
 * are relayed to a new Items' parser until items closes and the finished Items is attached.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Category {
	
	public XmlParser getCategoryParser() {
		return categoryParser;
	}
	private XmlParser categoryParser = new XmlParser();
	private String id;
	private String name;
	private Items items;
    public class XmlParser implements XmlParserInterface{
	private static final int LIST = 1;
	private static final int ITEM = 2;
	private int state = LIST;
	private Items tempItems = null;
	private StringBuffer buffer = null ;
	public  void StartElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		switch(state){
		// Any other open tag at this level starts a fresh buffer, which is how name and id are
		// captured.
		case LIST : if("items".equals(localName)){
			tempItems = new Items();
			state = ITEM;
		}else{
			//保存目录名
			buffer = new StringBuffer();
		}
		break;
		case ITEM : 
			if(tempItems != null)tempItems.getPartnersParser().StartElement(uri, localName, name, attributes);
			break;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		switch(state){
		case LIST : if(buffer != null)buffer.append(ch, start, length);break;
		case ITEM :if(tempItems != null)tempItems.getPartnersParser().characters(ch, start, length);break;
		}
		
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		switch(state){
		// End tags other than name or id just discard their buffered text.
		case LIST : 
			    if("name".equals(localName)){
			    	setName(buffer.toString());
			    }else if ("id".equals(localName)){
			    	setId(buffer.toString());
			    }
			    buffer = null;
			break;
		case ITEM :
			// The items close tag is consumed here; clearing tempItems first keeps it from being
			// forwarded.
			if("items".equals(localName)){
				setItems(tempItems);
				tempItems = null;
				state = LIST;
			};
			if(tempItems != null)tempItems.getPartnersParser().endElement(uri, localName, name);
			
			break;
		}
		
	}
	
}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Items getItems() {
		return items;
	}

	public void setItems(Items items) {
		this.items = items;
	}
	
	

}
