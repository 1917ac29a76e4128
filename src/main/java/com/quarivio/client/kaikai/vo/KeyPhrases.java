/*
 * Holds a list of key phrases and one screen boundary, filled from XML through the inner parser
 * class. The parser starts in a root state. A "keyphrase" or "screen_boundary" start tag creates
 * the matching child object and switches state. From then on, every start, text and end event goes
 * to that child's parser until the child's own closing tag, when the result is stored in the
 * enclosing instance and the state returns to root. The parser has no fields of its own for
 * results, so it writes straight into the KeyPhrases that created it.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class KeyPhrases {
	private Vector<KeyPhraseSingle> keyPhrases =  new Vector<KeyPhraseSingle>();
	private ScreenBoundary screenBoundary;
	 
	public KeyPhrases() {
	}

	public Vector<KeyPhraseSingle> getKeyPhraseVector() {
		return keyPhrases;
	}

	public void setKeyPhraseVector(Vector<KeyPhraseSingle> keyPhraseVector) {
		this.keyPhrases = keyPhraseVector;
	}
	public ScreenBoundary getScreenBoundary() {
		return screenBoundary;
	}

	public void setScreenBoundary(ScreenBoundary screenBoundary) {
		this.screenBoundary = screenBoundary;
	}
	/**
	 * Each call returns a new parser with fresh root state, but every such parser writes into this
	 * same object, so parsing twice appends to the existing list.
	 */
	public KeyPhrasesParser getKeyPhrasesParser(){
		return new KeyPhrasesParser();
	}
	public class KeyPhrasesParser implements XmlParserInterface{
		private static final int STATE_ROOT = 0;
		private static final int STATE_KEYPHRASE = 1;
		private static final int STATE_SCREEN_BOUNDARY = 2;
	
		private int state = STATE_ROOT;
		
		private KeyPhraseSingle oneKeyPhrase = null;
		private KeyPhraseSingle.KeyPhraseSingleParser oneKeyPhraseParser = null ;
		private ScreenBoundary tempScreenBoundary;
		private ScreenBoundary.ScreenBoundaryParser tempScreenBoundaryParser;
		
		@Override
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			// In root state, elements with other names are ignored, and the opening "keyphrase" or
			// "screen_boundary" tag itself is not passed to the child parser.
			switch(state){
			case STATE_ROOT:
				if("keyphrase".equals(localName)){
					oneKeyPhrase = new KeyPhraseSingle();
					oneKeyPhraseParser = oneKeyPhrase.getKeyPhraseSingleParser();
					state = STATE_KEYPHRASE;
				}else if ("screen_boundary".equals(localName)) {
					tempScreenBoundary = new ScreenBoundary();
					tempScreenBoundaryParser = tempScreenBoundary.getScreenBoundaryParser();
					state = STATE_SCREEN_BOUNDARY;
				}
				break;
			case STATE_KEYPHRASE:
				oneKeyPhraseParser.StartElement(namespaceURI, localName, qName, atts);
				break;
			case STATE_SCREEN_BOUNDARY:
				tempScreenBoundaryParser.StartElement(namespaceURI, localName, qName, atts) ;
				break;
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text that arrives in root state, between items, is dropped because no case handles
			// it.
			switch (state) {
			case STATE_KEYPHRASE:
				oneKeyPhraseParser.characters(ch, start, length) ;
				break;
			case STATE_SCREEN_BOUNDARY:
				tempScreenBoundaryParser.characters(ch, start, length);
				break;
			}

		}
		

		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
			switch (state) {
			case STATE_KEYPHRASE:
				// The child parser receives the end event before the name check, so it also sees
				// its own closing "keyphrase" tag; the first end tag with that name in this state
				// closes the item.
				oneKeyPhraseParser.endElement(namespaceURI, localName, qName);
				if ("keyphrase".equals(localName)) {
					// Adding through the getter means a vector installed by setKeyPhraseVector is
					// the one that grows.
					getKeyPhraseVector().add(oneKeyPhrase);
					oneKeyPhrase = null ;
					oneKeyPhraseParser = null ;
					state = STATE_ROOT;
				}
				break;
			case STATE_SCREEN_BOUNDARY:
				tempScreenBoundaryParser.endElement(namespaceURI, localName, qName);
				if ("screen_boundary".equals(localName)) {
					// A later "screen_boundary" element replaces an earlier one rather than
					// keeping both.
					setScreenBoundary(tempScreenBoundary);
					tempScreenBoundary = null;
					tempScreenBoundaryParser = null;
					state = STATE_ROOT;
				}
				break;
			}
		}

	}

}
