/*
 * Parses a response whose statuses element holds a list of messages and keeps the result as a
 * Statuses object. Base obtains the SAX handler through getDefaultHandler; the inner handler moves
 * from state 0 to STATUSES at the opening statuses tag. It then forwards every nested start tag,
 * text chunk and end tag to the Statuses object's own parser, and publishes the finished object
 * through setStatuses when the closing tag arrives.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Statuses;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @Todo     搜索消息列表-Biz
 */
public class StatusSearch extends Base{
	/**
	 * Filled by the handler once a closing statuses tag is parsed; null before that unless set
	 * directly.
	 */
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
		private static final int STATUSES = 1;
 
		
		Statuses tempStatuses = null;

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
					tempStatuses = new Statuses();
					state = STATUSES;			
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
			case STATUSES:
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
				// The temporary object is cleared before the null check below, so the closing
				// statuses tag itself is not forwarded to the Statuses parser.
				if ("statuses".equals(localName)) {
					StatusSearch.this.setStatuses(tempStatuses);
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
