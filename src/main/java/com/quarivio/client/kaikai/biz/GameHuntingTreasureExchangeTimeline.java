package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.TreasureExchanges;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an exchange_hall reply into up to three TreasureExchanges lists: candidates,
 * history_public and history_mine. The state machine opens exchange_hall, then one list at a time.
 * A single temp object serves whichever list is open, receives every nested SAX event through its
 * own parser, and is handed to the matching setter on that list's closing tag. For example,
 * <exchange_hall><candidates>…</candidates><history_mine>…</history_mine></exchange_hall> moves
 * the state through 0, 1, 2, 1, 4, 1, 0 and leaves history_public null.
 */
public class GameHuntingTreasureExchangeTimeline extends Base {
	private TreasureExchanges candidates;
	private TreasureExchanges history_public;
	private TreasureExchanges history_mine;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public TreasureExchanges getCandidates() {
		return candidates;
	}

	public void setCandidates(TreasureExchanges candidates) {
		this.candidates = candidates;
	}

	public TreasureExchanges getHistory_public() {
		return history_public;
	}

	public void setHistory_public(TreasureExchanges history_public) {
		this.history_public = history_public;
	}

	public TreasureExchanges getHistory_mine() {
		return history_mine;
	}

	public void setHistory_mine(TreasureExchanges history_mine) {
		this.history_mine = history_mine;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int EXCHANGE_HALL = 1;
		private static final int CANDIDATES = 2;
		private static final int HISTORY_PUBLIC = 3;
		private static final int HISTORY_MINE = 4;
		
		/**
		 * One shared object is enough because a list can only open from EXCHANGE_HALL, so two
		 * lists are never open at once.
		 */
		TreasureExchanges tempTreasureExchanges = null;
	
		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);		
			
			switch(super.state) {
				case 0:
					if("exchange_hall".equals(localName)) {
						super.state = EXCHANGE_HALL;
					}
					break;
					
				case EXCHANGE_HALL:
					if("candidates".equals(localName)) {
						// A new object for each list keeps the entries of one list out of another.
						// The list's own opening tag is not forwarded.
						tempTreasureExchanges = new TreasureExchanges();
						super.state = CANDIDATES;
					} else if("history_public".equals(localName)) {
						tempTreasureExchanges = new TreasureExchanges();
						super.state = HISTORY_PUBLIC;
					} else if("history_mine".equals(localName)) {
						tempTreasureExchanges = new TreasureExchanges();
						super.state = HISTORY_MINE;
					} 
					break;
					
				// All three list states forward events the same way; they differ only in which
				// closing tag ends them and which setter gets the result.
				case CANDIDATES:
				case HISTORY_PUBLIC:
				case HISTORY_MINE:
					if(tempTreasureExchanges != null) {
		                tempTreasureExchanges.getTreasureExchangesParser().StartElement(uri, localName, name, attributes);
		            }
					break;
				
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(super.state) {
				case CANDIDATES:
				case HISTORY_PUBLIC:
				case HISTORY_MINE:
					if(tempTreasureExchanges != null) {
		                tempTreasureExchanges.getTreasureExchangesParser().characters(ch, start, length);
		            }
					break;
					
			}
		
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch(super.state) {
				case EXCHANGE_HALL:
					// Only the closing exchange_hall tag resets to 0; other closing tags at this
					// level leave the state unchanged.
					if("exchange_hall".equals(localName)) {
						super.state = 0;
					}
					break;
					
				case CANDIDATES:
					if("candidates".equals(localName)) {
						// The temp is cleared before the forward check, so the inner parser never
						// gets the closing candidates tag. A repeated candidates list would
						// replace the earlier one.
						GameHuntingTreasureExchangeTimeline.this.setCandidates(tempTreasureExchanges);
						tempTreasureExchanges = null;
						state = EXCHANGE_HALL;
					} 
					if(tempTreasureExchanges != null) {
		                tempTreasureExchanges.getTreasureExchangesParser().endElement(uri, localName, name);
		            }
					break;
				case HISTORY_PUBLIC:
					if("history_public".equals(localName)) {
						GameHuntingTreasureExchangeTimeline.this.setHistory_public(tempTreasureExchanges);
						tempTreasureExchanges = null;
						state = EXCHANGE_HALL;
					} 
					if(tempTreasureExchanges != null) {
		                tempTreasureExchanges.getTreasureExchangesParser().endElement(uri, localName, name);
		            }
					break;
				case HISTORY_MINE:
					if("history_mine".equals(localName)) {
						GameHuntingTreasureExchangeTimeline.this.setHistory_mine(tempTreasureExchanges);
						tempTreasureExchanges = null;
						state = EXCHANGE_HALL;
					} 
					if(tempTreasureExchanges != null) {
		                tempTreasureExchanges.getTreasureExchangesParser().endElement(uri, localName, name);
		            }
					break;
				
			}
		}
	}
}
