/*
 * Gathers the text of every email element into a vector, using one shared buffer that each start
 * tag replaces and each end tag clears.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ByEmails {

private String userConciseAlian = "email";
private Vector<String> emails;
public ByEmails(String localName){
	emails  = new Vector<String>();
}
public class XmlParser implements XmlParserInterface {
	private static final int LIST = 1;
	private StringBuffer buffer = null;
	public void StartElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Any start tag resets the buffer, so an element's text is kept only if no other tag opens
		// inside it.
		this.buffer = new StringBuffer();
	   }

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.buffer != null) {
			this.buffer.append(ch, start, length);
		}
	  }

	public void endElement(String uri, String localName, String name) throws SAXException {
		// For example, <email>abc</email> adds "abc"; text from other element names is discarded.
		if(userConciseAlian.equals(localName)){
			getEmails().add(buffer.toString());
		}
		buffer = null;
        }

	}


public Vector<String> getEmails() {
	return emails;
}


private XmlParser userConcisesParser = new XmlParser();
public XmlParser getUserConciseesParser() {
	return userConcisesParser;
}	



	
}
