/*
 * Captures the text of an element into fr_message. One parser instance per Requests object is kept
 * in a field and returned by getRequestParser. Each start tag resets the builder, so only the text
 * after the most recent start tag reaches fr_message at the next end tag.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	邀请信息model
 */
public class Requests {
	private String fr_message;
	private XmlParser requestParser = new XmlParser();
	public String getFr_message() {
		return fr_message;
	}

	public void setFr_message(String requestMessage) {
		this.fr_message = requestMessage;
	}
	
	public XmlParser getRequestParser(){
		return requestParser;
	}
	public class XmlParser implements XmlParserInterface {
		private StringBuilder content;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			content = new StringBuilder();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			content.append(ch,start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			setFr_message(content.toString());
			content=null;				
		}
		
	}
}
