/*
 * Parses a partners reply with SAX and keeps the categories element inside it as a Categories
 * object. The handler moves through START, PARTNERS and CATEGORIES. While it is in CATEGORIES,
 * every event goes to the Categories object's own parser. When categories closes, the finished
 * object is stored on the outer instance.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Categories;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FindPartners extends Base {
	public Categories categories;
	
	public String tempStr="";

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public Categories getCategories() {
		return categories;
	}

	public void setCategories(Categories categories) {
		this.categories = categories;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int START = 0;
		private static final int PARTNERS = 1;
		private static final int CATEGORIES = 2;
		/**
		 * This field hides the state field inherited from ProtocolErrorHandler, so this handler's
		 * transitions change only this field and its own START, PARTNERS and CATEGORIES constants.
		 */
		private int state = START;
		
		Categories tempCategories = null;
		
		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			
			switch(state) {
			case START:
				if("partners".equals(localName)) {
					state = PARTNERS;
				}
				break;
				
			case PARTNERS:
				if("categories".equals(localName)) {
					// A fresh Categories is made for each categories element. Its opening tag is
					// not forwarded, because the move to CATEGORIES only affects the next event.
					tempCategories = new Categories();
					state = CATEGORIES;
				} 
				break;
			case CATEGORIES:
				if(tempCategories != null) {
	                tempCategories.getPartnersParser().StartElement(uri, localName, name, attributes);
	            }
				break;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(state) {
			case CATEGORIES:
				if(tempCategories != null) {
	                tempCategories.getPartnersParser().characters(ch, start, length);
	            }
				break;
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch(state) {
			case PARTNERS:
				if("partners".equals(localName)) {
					state = START;
				} 
			case CATEGORIES:
				if("categories".equals(localName)) {
					// The result is stored before tempCategories is cleared, and the null check
					// below then skips forwarding, so the inner parser never gets the closing
					// categories tag. A second categories element would replace the stored result.
					FindPartners.this.setCategories(tempCategories);
					tempCategories = null;
					state = PARTNERS;
				}
				
				if(tempCategories != null) {
	                tempCategories.getPartnersParser().endElement(uri, localName, name);
	            }
				break;
			}
		}
	}
}
