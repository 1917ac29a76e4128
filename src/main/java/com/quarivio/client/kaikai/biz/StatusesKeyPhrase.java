/*
 * Parses a response rooted at statuses_key into a Statuses list and separately captures the text
 * of its total element as a string. The handler enters STATE_KEYPHRASES_LIST at the opening
 * statuses_key tag. From then on it forwards every start tag, text chunk and end tag to the list's
 * parser, while a StringBuffer also collects the text between total's start and end tags. At the
 * closing statuses_key tag the list is published and the handler returns to state 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Statuses;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatusesKeyPhrase extends Base {

	private Statuses keyPhraseList;
	private String total;

	
	
	public Statuses getKeyPhraseList() {
		return keyPhraseList;
	}

	public void setKeyPhraseList(Statuses keyPhraseList) {
		this.keyPhraseList = keyPhraseList;
		
	}
	

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}



	@Override
	public DefaultHandler getDefaultHandler() {
		return new KeyPhraseListParserHandler();
	}
	
	private class KeyPhraseListParserHandler extends ProtocolErrorHandler {
		
		private static final int STATE_KEYPHRASES_LIST = 1;
		private static final int STATE_TOTAL_COUNT = 2;

		private static final String NODE_KEYPHRASES_LIST = "statuses_key";
		private static final String NODE_TOTAL_COUNT = "total";

		
		private Statuses.XmlParser keyPhraseListParser;
		
		private Statuses tempKeyPhraseList;
		
		private StringBuffer sbuf;

		/**
		 * Kept by this handler itself and starts at 0, the state before the statuses_key root is
		 * seen.
		 */
		private int state = 0;

		private KeyPhraseListParserHandler() {
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {

			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:
				if (NODE_KEYPHRASES_LIST.equals(localName)) {

					tempKeyPhraseList = new Statuses();
					//将解析完成对象初始化					
					keyPhraseListParser = tempKeyPhraseList.getStatusesParser();
					//将解析完成对象交给解析器处理
					state = STATE_KEYPHRASES_LIST;
				}
				break;
			case STATE_KEYPHRASES_LIST:
				// Forwarding happens before the total check, so the list parser receives the total
				// tag as well as everything else inside statuses_key.
				keyPhraseListParser.StartElement(uri, localName, name, attributes);

				if (NODE_TOTAL_COUNT.equals(localName)) {
					sbuf = new StringBuffer();
				}

				break;

			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case STATE_KEYPHRASES_LIST:
				keyPhraseListParser.characters(ch, start, length);
				if (sbuf != null) {
					sbuf.append(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATE_KEYPHRASES_LIST:

				// The end tag goes to the parser first, so the closing statuses_key tag reaches it
				// before the parser reference is dropped below.
				keyPhraseListParser.endElement(uri, localName, name);

				if (NODE_TOTAL_COUNT.equals(localName)) {
					//转换StringBuffer为String格式
					StatusesKeyPhrase.this.setTotal(sbuf.toString());
					sbuf = null;
				}
				
				if (NODE_KEYPHRASES_LIST.equals(localName)) {
					//将临时解析对象赋予结果对象
					StatusesKeyPhrase.this.setKeyPhraseList(tempKeyPhraseList);
					
					tempKeyPhraseList = null;
					keyPhraseListParser = null;
					state = 0;
				}
				break;
			}
		}
	}
}
