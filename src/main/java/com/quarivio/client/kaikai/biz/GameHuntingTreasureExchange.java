/*
 * Parses a response element that may hold a treasure and other text children. It keeps the
 * treasure as a Treasure and the text of the message child as a string. In RESPONSE, each
 * non-treasure child opens a fresh buffer that collects its text and is dropped when the child
 * closes. Inside treasure, every event goes to the Treasure parser, and closing treasure returns
 * to RESPONSE so later siblings are still read.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Treasure;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameHuntingTreasureExchange extends Base {
	private Treasure treasure;
	private String message;
	

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public Treasure getTreasure() {
		return treasure;
	}

	public void setTreasure(Treasure treasure) {
		this.treasure = treasure;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int RESPONSE = 2;
		private static final int TREASURE = 3;
		
		Treasure tempTreasure = null;
		/**
		 * Non-null only between the start and end of a direct child of response other than
		 * treasure.
		 */
		private StringBuffer buffer = null;
		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);			
			switch(super.state) {
				case 0:
					if("response".equals(localName)) {
						super.state = RESPONSE;
					}
					break;
				case RESPONSE:
					if("treasure".equals(localName)) {
						tempTreasure = new Treasure();
						super.state = TREASURE;
					} else {
						// Every such child gets a new buffer, so text from a sibling that comes
						// before message never ends up in the message value.
						buffer = new StringBuffer();
					}
					break;
				case TREASURE:
					if(tempTreasure != null) {
		                tempTreasure.getTreasureParser().StartElement(uri, localName, name, attributes);
		            }
					break;
				
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(super.state) {
				case RESPONSE:
					// text between child elements arrives while no buffer is open
					if(buffer != null) {
						buffer.append(ch, start, length);
					}
					break;
					
				case TREASURE:
					if(tempTreasure != null) {
		                tempTreasure.getTreasureParser().characters(ch, start, length);
		            }
					break;
				
			}
		
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch(super.state) {
				case RESPONSE:
					// Only the message child is kept; the text of other children is collected and
					// then discarded.
					if("message".equals(localName)) {
						GameHuntingTreasureExchange.this.setMessage(buffer.toString());
					}
					buffer = null;
					break;
					
				case TREASURE:
					if("treasure".equals(localName)) {
						GameHuntingTreasureExchange.this.setTreasure(tempTreasure);
						
						tempTreasure = null;
						// The state goes back to RESPONSE, not 0, so a message placed after the
						// treasure is still captured.
						state = RESPONSE;
					} 
					if(tempTreasure != null) {
		                tempTreasure.getTreasureParser().endElement(uri, localName, name);
		            }
					break;
				
			}
		}
	}
}
