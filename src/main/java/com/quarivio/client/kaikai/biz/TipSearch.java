/*
 * Parses a response whose statuses element lists messages and stores the result as a Statuses
 * object. The handler enters STATUSES at the opening tag, hands every nested tag and text chunk to
 * the Statuses parser, and publishes the object through setStatuses at the closing tag.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Photos;
import com.quarivio.client.kaikai.vo.Statuses;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @Todo     搜索消息列表-Biz
 */
public class TipSearch extends Base{
	private Statuses statuses;
	
	@Override
	public DefaultHandler getDefaultHandler() { 
		return new MyDefaultHandler();
	}

	public Statuses getStatuses() {
		return statuses;
	}
	public void setStatuses(Statuses statuses) {
		this.statuses = statuses;
	}
	
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * Only needs to differ from 0, the state used before the root element is seen.
		 */
		private static final int STATUSES = 19;
 
		Statuses tempStatuses = null;
		
		 private StringBuffer buffer=null;
	    Photos tempPhotos=null;

		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:	
				if ("statuses".equals(localName)) {
					state = STATUSES;
					tempStatuses = new Statuses();
				}
				break;	
			case STATUSES:
				if (tempStatuses !=null){
					tempStatuses.getStatusesParser().StartElement(uri, localName, name, attributes);
				}	
				
				break;	
			}	
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case STATUSES://状态为statuses时
				if (tempStatuses !=null){
					tempStatuses.getStatusesParser().characters(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATUSES:				
				// After this branch tempStatuses is null, so the closing statuses tag is not
				// passed on to the Statuses parser, and later elements are ignored until another
				// statuses tag opens.
				if ("statuses".equals(localName)) {
					TipSearch.this.setStatuses(tempStatuses);
					//将临时容器清空
					tempStatuses = null;	
					state = 0;		
				}			
				if (tempStatuses !=null){
					tempStatuses.getStatusesParser().endElement(uri, localName, name);
				}	
				break;
			}
		}
	}
}
