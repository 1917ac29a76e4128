/*
 * Parses a reply whose content is a mytreasures element into a MyTreasures object stored on the
 * outer instance. State 0 waits for mytreasures, and TREASURES (2) forwards each SAX event to the
 * MyTreasures parser. The closing mytreasures tag stores the result and returns the state to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.MyTreasures;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//returns mytreasures
public class GameHuntingTreasureAdd extends Base {
	/**
	 * Stays null until a mytreasures element has closed; if the reply has none, getTreasures
	 * returns null.
	 */
	private MyTreasures treasures;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public MyTreasures getTreasures() {
		return treasures;
	}

	public void setTreasures(MyTreasures treasures) {
		this.treasures = treasures;
	}
	
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int TREASURES = 2;
		MyTreasures tempTreasures = null;
		
		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			
			switch(super.state) {
				case 0:
					if("mytreasures".equals(localName)) {
						// The opening mytreasures tag is not forwarded, so the inner parser sees
						// only its children and their text.
						tempTreasures = new MyTreasures();
						super.state = TREASURES;
					}
					break;
					
				case TREASURES:
					if(tempTreasures != null) {
		                tempTreasures.getMyTreasuresParser().StartElement(uri, localName, name, attributes);
		            }
					break;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(super.state) {
				case TREASURES:
					if(tempTreasures != null) {
		                tempTreasures.getMyTreasuresParser().characters(ch, start, length);
		            }
					break;
			}
		
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch(super.state) {
				case TREASURES:
					if("mytreasures".equals(localName)) {
						// The result is stored before the temp is cleared, and the null check
						// below then stops the closing mytreasures tag from being forwarded. A
						// repeated mytreasures element would replace it.
						GameHuntingTreasureAdd.this.setTreasures(tempTreasures);
						
						tempTreasures = null;
						state = 0;
					} 
					if(tempTreasures != null) {
		                tempTreasures.getMyTreasuresParser().endElement(uri, localName, name);
		            }
					break;
			}
		}
	}
}
