/*
 * Serializable value pairing a UserConcise with a message string, plus the parser that fills both
 * from XML. The parser starts in START. A "user_concise" element hands its nested events to a
 * fresh UserConcise's parser until that element closes, and then replaces the field. A "message"
 * element gathers its text into a builder until the next end tag.
 */
package com.quarivio.client.kaikai.vo;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings("serial")
public class MayorInfo implements Serializable{
	
	private UserConcise userConcise ;
	private String message ;
	private XmlParser mayorInfoParser ;
	
	public MayorInfo() {
		// Starts with an empty UserConcise, so getUserConcise is non-null even when no
		// "user_concise" element was parsed.
		userConcise = new UserConcise();
		mayorInfoParser = new XmlParser();
	}

	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public UserConcise getUserConcise() {
		return userConcise;
	}




	public void setUserConcise(UserConcise userConcise) {
		this.userConcise = userConcise;
	}


	public XmlParser getMayorInfoParser() {
		return mayorInfoParser;
	}

	public class XmlParser implements XmlParserInterface{
		
		private static final int START = 0;
		private static final int USER_CONCISE = 1;
		private static final int MESSAGE = 2;
		
		
		private static final String NODE_USER_CONCISE = "user_concise";
		private static final String NODE_MESSAGE = "message";
		
		private int state = START;
		
		private UserConcise tempUserConcise;
		private StringBuilder strBuilder ;
		
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			
			case START:
				// Other element names are ignored in START, and the "user_concise" opening tag is
				// not passed to the child parser.
				if (NODE_USER_CONCISE.equals(localName)) {
					tempUserConcise = new UserConcise();
					state = USER_CONCISE;
				} else if (NODE_MESSAGE.equals(localName)) {
					strBuilder = new StringBuilder();
					state = MESSAGE;
				}
				break;

			case USER_CONCISE:
				tempUserConcise.getUserConciseParser().StartElement(uri, localName, name, attributes);
				break;
			}
			
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			
			case USER_CONCISE:
				tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
				// The child parser sees every end tag first, including its own closing
				// "user_concise".
				if(NODE_USER_CONCISE.equals(localName)){
					setUserConcise(tempUserConcise);
					tempUserConcise = null;
					state = START;
				}
				break;

			// Any end tag ends the message, not only "message". For example, "<message>hi <b>x</b>
			// y</message>" ends at "</b>" with "hi x", and " y" then falls in START and is
			// dropped.
			case MESSAGE:
				setMessage(strBuilder.toString());
				strBuilder = null ;
				state = START;
				break;
			}
			
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			
			case USER_CONCISE:
				tempUserConcise.getUserConciseParser().characters(ch, start, length);
				break;

			case MESSAGE:
				strBuilder.append(ch, start, length);
				break;
			}
			
		}
		
	}

}
