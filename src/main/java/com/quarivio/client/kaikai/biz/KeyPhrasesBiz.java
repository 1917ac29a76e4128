/*
 * Parses a keyphrases element into a KeyPhrases object, read back through getKeyPhrases. On the
 * keyphrases start tag the handler creates the object, caches its parser and switches to
 * STATE_KEYPHRASES. Every later start tag, text chunk and end tag goes to that parser. The
 * keyphrases end tag saves the object, drops both references and resets the state to 0, so text
 * outside the element is ignored.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.KeyPhrases;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 关键词接口
 * */
public class KeyPhrasesBiz extends Base {
	
	/**
	 * Null until a keyphrases element has closed; a second one replaces it.
	 */
	private KeyPhrases keyPhrases;
	
	@Override
	public DefaultHandler getDefaultHandler() {
		return new KeyPhrasesParserHandler();
	}

	public void setKeyPhrases(KeyPhrases keyPhrases) {
		this.keyPhrases = keyPhrases;
	}

	public KeyPhrases getKeyPhrases() {
		return keyPhrases;
	}

	/**
	 * 关键词处理器
	 * 
	 * */
	public class KeyPhrasesParserHandler extends ProtocolErrorHandler {
		
		private static final String NODE_KEYPHRASES = "keyphrases";
		
		private static final int STATE_KEYPHRASES = 1;
		
		private KeyPhrases tempKeyPhrasesObject;
		
		/**
		 * Set only while in STATE_KEYPHRASES and cleared on the closing tag, so events in state 0
		 * never touch it.
		 */
		private KeyPhrases.KeyPhrasesParser keyPhrasesParser;
		
		@Override
		public void startElement(String url, String localName, String fullName,
				Attributes attrs) throws SAXException {
			super.startElement(url, localName, fullName, attrs);
			
			switch (state) {
			case 0:
				if (NODE_KEYPHRASES.equals(localName)) {
					tempKeyPhrasesObject = new KeyPhrases();
					keyPhrasesParser = tempKeyPhrasesObject.getKeyPhrasesParser();
					state = STATE_KEYPHRASES;
				}
				break;
			case STATE_KEYPHRASES:
				keyPhrasesParser.StartElement(url, localName, fullName, attrs);
				break;
			}
		}
		
		@Override
		public void characters(char[] fullXml, int start, int length)
				throws SAXException {
			super.characters(fullXml, start, length);
			
			switch (state) {
			case STATE_KEYPHRASES:
				keyPhrasesParser.characters(fullXml, start, length);
				break;
			}
		}
		
		@Override
		public void endElement(String url, String localName, String fullName)
				throws SAXException {
			super.endElement(url, localName, fullName);
			
			switch (state) {
			case STATE_KEYPHRASES:
				// The parser gets the end tag first, including the closing keyphrases tag, and
				// only then is the finished object stored.
				keyPhrasesParser.endElement(url, localName, fullName);
				if(NODE_KEYPHRASES.equals(localName)) {
					setKeyPhrases(tempKeyPhrasesObject);
					tempKeyPhrasesObject = null;
					keyPhrasesParser = null;
					state = 0;
				}
				break;
			}
		}
	}
}
