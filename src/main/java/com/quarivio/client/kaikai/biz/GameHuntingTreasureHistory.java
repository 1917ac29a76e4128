/*
 * Parses a hunted_history element into a Hunteds object stored on the outer instance. The opening
 * tag creates the object and switches to HUNTEDS. Every nested SAX event then goes to the Hunteds
 * parser, and the closing hunted_history tag stores the result and resets the state to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Hunteds;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameHuntingTreasureHistory extends Base {
	private Hunteds hunteds;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public Hunteds getHunteds() {
		return hunteds;
	}

	public void setHunteds(Hunteds hunteds) {
		this.hunteds = hunteds;
	}
	
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int HUNTEDS = 1;
		Hunteds tempHunteds = null;
		
		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch(super.state) {
				case 0:
					if("hunted_history".equals(localName)) {
						// The opening hunted_history tag itself is not forwarded, so the inner
						// parser starts with the first child element.
						tempHunteds = new Hunteds();
						super.state = HUNTEDS;
					}
					break;
				case HUNTEDS:
					if(tempHunteds != null) {
		                tempHunteds.getHuntedsParser().StartElement(uri, localName, name, attributes);
		            }
					break;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(super.state) {
				case HUNTEDS:
					if(tempHunteds != null) {
		                tempHunteds.getHuntedsParser().characters(ch, start, length);
		            }
					break;
			}
		
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch(super.state) {
				case HUNTEDS:
					if("hunted_history".equals(localName)) {
						// The result is stored before the reference is dropped, and the cleared
						// temp keeps the closing tag from reaching the inner parser. A second
						// hunted_history element would replace the first.
						GameHuntingTreasureHistory.this.setHunteds(tempHunteds);
						
						tempHunteds = null;
						super.state = 0;
					} 
					if(tempHunteds != null) {
		                tempHunteds.getHuntedsParser().endElement(uri, localName, name);
		            }
					break;
			}
		}
	}
}
