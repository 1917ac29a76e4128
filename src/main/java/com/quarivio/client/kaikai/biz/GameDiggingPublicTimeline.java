/*
 * Parses a hunting_space reply into three results: user as a UserConcise, mytreasures as a
 * MyTreasures and mystate as a MyState. A state machine tracks which section is open. Inside a
 * section, every SAX event goes to that object's own parser, and on the section's closing tag the
 * object is stored through the matching setter. Sections count only directly under hunting_space.
 * For example, <hunting_space><user>…</user><mystate>…</mystate></hunting_space> moves the state
 * through 0, 11, 1, 11, 3, 11, 0 and leaves treasures null.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.MyState;
import com.quarivio.client.kaikai.vo.MyTreasures;
import com.quarivio.client.kaikai.vo.UserConcise;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameDiggingPublicTimeline extends Base {
	private UserConcise user;
	private MyTreasures treasures;
	private MyState myState;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public UserConcise getUser() {
		return user;
	}

	public void setUser(UserConcise user) {
		this.user = user;
	}

	public MyTreasures getTreasures() {
		return treasures;
	}

	public void setTreasures(MyTreasures treasures) {
		this.treasures = treasures;
	}

	public MyState getMyState() {
		return myState;
	}

	public void setMyState(MyState mys) {
		this.myState = mys;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int USERCONCISE = 1;
		private static final int TREASURES = 2;
		private static final int MYSTATE = 3;
		/**
		 * HUNTING_SPACE is 11, which keeps it apart from the section states 1 to 3 and from the
		 * starting state 0.
		 */
		private static final int HUNTING_SPACE = 11;
		
		/**
		 * Each temp object is set when its section opens and cleared when it closes, so at most
		 * one of them is non-null at a time.
		 */
		UserConcise tempUserConcise = null;
		MyTreasures tempTreasures = null;
		MyState tempMyState = null;
		
		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			
			switch(super.state) {
				case 0:
					if("hunting_space".equals(localName)) {
						super.state = HUNTING_SPACE;
					}
					break;
					
				case HUNTING_SPACE:
					// Other children of hunting_space leave the state at HUNTING_SPACE. They are
					// skipped along with their text, because characters only handles the three
					// section states.
					if("user".equals(localName)) {
						tempUserConcise = new UserConcise();
						super.state = USERCONCISE;
					} else if("mytreasures".equals(localName)) {
						tempTreasures = new MyTreasures();
						super.state = TREASURES;
					} else if("mystate".equals(localName)) {
						tempMyState = new MyState();
						super.state = MYSTATE;
					}
					break;
					
				case USERCONCISE:
					if(tempUserConcise != null) {
		                tempUserConcise.getUserConciseParser().StartElement(uri, localName, name, attributes);
		            }
					break;
				
				case TREASURES:
					if(tempTreasures != null) {
		                tempTreasures.getMyTreasuresParser().StartElement(uri, localName, name, attributes);
		            }
					break;
					
				case MYSTATE:
					if(tempMyState != null) {
		                // The content of mystate goes to the parser that MyState returns from
		                // getKeywordParser.
		                tempMyState.getKeywordParser().StartElement(uri, localName, name, attributes);
		            }
					break;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(super.state) {
				case USERCONCISE:
					if(tempUserConcise != null) {
		                tempUserConcise.getUserConciseParser().characters(ch, start, length);
		            }
					break;
					
				case TREASURES:
					if(tempTreasures != null) {
		                tempTreasures.getMyTreasuresParser().characters(ch, start, length);
		            }
					break;
					
				case MYSTATE:
					if(tempMyState != null) {
		                tempMyState.getKeywordParser().characters(ch, start, length);
		            }
					break;
			}
		
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch(super.state) {
				case USERCONCISE:
					if("user".equals(localName)) {
						// The temp object is cleared before the forward check, so the closing user
						// tag never reaches the inner parser. Any closing tag named user inside
						// the section ends it at that point.
						GameDiggingPublicTimeline.this.setUser(tempUserConcise);
						tempUserConcise = null;
						state = HUNTING_SPACE;
					} 
					if(tempUserConcise != null) {
		                tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
		            }
					break;
					
				case TREASURES:
					if("mytreasures".equals(localName)) {
						GameDiggingPublicTimeline.this.setTreasures(tempTreasures);
						tempTreasures = null;
						state = HUNTING_SPACE;
					} 
					if(tempTreasures != null) {
		                tempTreasures.getMyTreasuresParser().endElement(uri, localName, name);
		            }
					break;
					
				case MYSTATE:
					if("mystate".equals(localName)) {
						GameDiggingPublicTimeline.this.setMyState(tempMyState);
						tempMyState = null;
						state = HUNTING_SPACE;
					} 
					if(tempMyState != null) {
		                tempMyState.getKeywordParser().endElement(uri, localName, name);
		            }
					break;
					
				case HUNTING_SPACE:
					// Only the closing hunting_space tag resets to 0. A second hunting_space block
					// would be parsed again and overwrite earlier results.
					if("hunting_space".equals(localName)) {
						super.state = 0;
					}
					break;
			}
		}
	}
	
}
