/*
 * Collects Email objects from a SAX stream into a Vector. Each element whose local name equals the
 * configured alias (default "email") opens a new Email. Nested events go to that Email's parser,
 * and the matching closing tag appends the Email to the list and returns to the list state.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Emails {

	private String userConciseAlian = "email";
	private Vector<Email> emails ;
	
	private XmlParser userConcisesParser;

	/**
	 * A null alias keeps the default "email"; any other value replaces it and becomes the item tag
	 * to match.
	 */
	public Emails(String alian){
		if(alian!=null){
			userConciseAlian = alian;
		}
		emails = new Vector<Email>();
		userConcisesParser = new XmlParser();
	}
	
	public Vector<Email> getEmails() {
		return emails;
	}

	public XmlParser getUserConciseesParser(){
		return userConcisesParser;
	}
	
	public class XmlParser implements XmlParserInterface{

		private static final int LIST = 1;
		private static final int ITEM = 2;

		private int state = LIST;
		private Email tempEmail = null;
		
		@Override
		public void StartElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			
			switch(state)
			{
			case LIST:
				if(userConciseAlian.equals(localName)){
					tempEmail = new Email();
					state = ITEM;
				}
				break;				
			case ITEM:
				if(tempEmail!=null)
					tempEmail.getEmailParser().StartElement(uri, localName, name, attributes);
				break;
			default:
				break;
			
			}
			
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text is forwarded whenever an Email is open, without checking the state; between
			// items tempEmail is null, so the text is dropped.
			if(tempEmail!=null){
				tempEmail.getEmailParser().characters(ch, start, length);
			}

		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state)
			{
			case ITEM:
				// The item's own closing tag is not forwarded, since tempEmail is cleared before
				// the forward below; items are appended in document order.
				if(userConciseAlian.equals(localName)){
					getEmails().add(tempEmail);
					tempEmail = null;
					state = LIST;
				}
				if(tempEmail!=null)
					tempEmail.getEmailParser().endElement(uri, localName, name);
				break;
			default:
				break;
			
			}
		}
		
	}
}
