/*
 * Holds a state string and a message string read from XML. A flat parser buffers the text of each
 * element and stores it when an element named "state" or "message" closes. Elements with other
 * names are buffered and then discarded.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyState {

	private String state ;
	private String message;
	
	/**
	 * Despite its name, this holds the MyState parser defined below.
	 */
	private XmlParser keywordParser ;
	
	public MyState(){
		keywordParser = new XmlParser();
	}
	
	public String getState() {
		
		return state;
	}
	public void setState(String city) {
		this.state = city;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String mess) {
		this.message = mess;
	}


	public XmlParser getKeywordParser() {
		return keywordParser;
	}


	public class XmlParser implements XmlParserInterface {

		private StringBuffer buffer = null;

		@Override
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Each start tag begins a new buffer, so only text after the most recent start tag is
			// kept; an outer element's earlier text is lost when a child opens.
			buffer = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if("state".equals(localName)){
				setState(buffer.toString());
			}else if("message".equals(localName)){
				setMessage(buffer.toString());
			}
				
			
			// The buffer is cleared after every end tag, so text between an end tag and the next
			// start tag is skipped by the null check.
			buffer = null;
		}

	}
}
