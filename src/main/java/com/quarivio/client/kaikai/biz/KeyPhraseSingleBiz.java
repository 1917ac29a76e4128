/*
 * Parses a single keyphrase element into a KeyPhraseSingle, read back through getKeyPhrase. On the
 * keyphrase start tag the handler creates the object, caches its parser and enters
 * STATE_KEYPHRASE. From then on, every start tag, text chunk and end tag goes to that parser. The
 * keyphrase end tag stores the object, clears both references and resets the state to 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.KeyPhraseSingle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 关键词接口
 * */
public class KeyPhraseSingleBiz extends Base {
	
	/**
	 * Null until a keyphrase element has fully closed.
	 */
	private KeyPhraseSingle keyPhraseSingle;
	
	@Override
	public DefaultHandler getDefaultHandler() {
		return new KeyPhraseParserHandler();
	}

	public void setKeyPhraseSingle(KeyPhraseSingle keyPhraseSingle) {
		this.keyPhraseSingle = keyPhraseSingle;
	}

	public KeyPhraseSingle getKeyPhrase() {
		return keyPhraseSingle;
	}

	/**
	 * 关键词处理器
	 * 
	 * */
	public class KeyPhraseParserHandler extends ProtocolErrorHandler {
		
		private static final String NODE_KEYPHRASE = "keyphrase";
		
		private static final int STATE_KEYPHRASE = 1;
		
		private KeyPhraseSingle tempKeyPhraseObject;
		
		/**
		 * Cached once per element so every event reuses one parser. It is non-null only while the
		 * state is STATE_KEYPHRASE.
		 */
		private KeyPhraseSingle.KeyPhraseSingleParser oneKeyPhraseParser;
		
		@Override
		public void startElement(String url, String localName, String fullName,
				Attributes attrs) throws SAXException {
			super.startElement(url, localName, fullName, attrs);
			
			switch (state) {
			case 0:
				if (NODE_KEYPHRASE.equals(localName)) {
					tempKeyPhraseObject = new KeyPhraseSingle();
					oneKeyPhraseParser = tempKeyPhraseObject.getKeyPhraseSingleParser();
					state = STATE_KEYPHRASE;
				}
				break;
			case STATE_KEYPHRASE:
				// The keyphrase start tag is not forwarded, because the state changes only after
				// it; nested start tags are.
				oneKeyPhraseParser.StartElement(url, localName, fullName, attrs);
				break;
			}
		}
		
		@Override
		public void characters(char[] fullXml, int start, int length)
				throws SAXException {
			super.characters(fullXml, start, length);
			
			switch (state) {
			case STATE_KEYPHRASE:
				oneKeyPhraseParser.characters(fullXml, start, length);
				break;
			}
		}
		
		@Override
		public void endElement(String url, String localName, String fullName)
				throws SAXException {
			super.endElement(url, localName, fullName);
			
			switch (state) {
			case STATE_KEYPHRASE:
				// Forwarded before the name check, so the parser receives the closing keyphrase
				// tag too before the object is handed to the outer instance.
				oneKeyPhraseParser.endElement(url, localName, fullName);
				if(NODE_KEYPHRASE.equals(localName)) {
					setKeyPhraseSingle(tempKeyPhraseObject);
					tempKeyPhraseObject = null;
					oneKeyPhraseParser = null;
					state = 0;
				}
				break;
			}
		}
	}
}
