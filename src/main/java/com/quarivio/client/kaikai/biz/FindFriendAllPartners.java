/*
 * Parses a partners element into a Partners object. At the partners start tag the handler creates
 * a Partners and then forwards every nested event to that object's own parser. At the partners end
 * tag it stores the object with setPartners and returns to START. getPartners holds no parsed
 * result until such an end tag is seen.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Partners;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FindFriendAllPartners extends Base{
    private Partners partners;

	@Override
    public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
    }

	public Partners getPartners() {
    	return partners;
    }

	public void setPartners(Partners p) {
    	this.partners = p;
    }

	protected class MyDefaultHandler extends ProtocolErrorHandler{
		
		private static final int START = 0;
		private static final int PARTNERS = 1;
		
		Partners tempPartners = null;
		
		protected MyDefaultHandler() {
			super();
		}
	
		@Override
	    public void startElement(String uri, String localName, String name,
	            Attributes attributes) throws SAXException {
	    	super.startElement(uri, localName, name, attributes);
	    	switch (this.state) {
            // The partners start tag creates the container but is not passed to its parser.
            case START:if("partners".equals(localName)){
        		tempPartners = new Partners();
        		this.state = PARTNERS;
            }
                break;
            case PARTNERS:
            	if(this.tempPartners != null){
            		this.tempPartners.getPartnersParser().StartElement(uri, localName, name, attributes);
            	}
            	break;
            }
	    }
	    
	    @Override
	    public void characters(char[] ch, int start, int length)
	    		throws SAXException {
	    	super.characters(ch, start, length);
	    	switch(this.state){
	    	case PARTNERS:if(this.tempPartners != null){
	    		this.tempPartners.getPartnersParser().characters(ch, start, length);
	    	} break;
	    	}
	    }
	    
	    @Override
	    public void endElement(String uri, String localName, String name)
	    		throws SAXException {
	    	super.endElement(uri, localName, name);
	    	switch(this.state){
	    	// The closing tag is checked first and clears tempPartners, so the partners end tag is
	    	// not forwarded. If a second partners element follows, it replaces the stored result.
	    	case PARTNERS:if("partners".equals(localName)){
	    		setPartners(this.tempPartners);
	    		this.tempPartners = null;
	    		this.state = START;
	    	}
	    	if(this.tempPartners != null){
	    		this.tempPartners.getPartnersParser().endElement(uri, localName, name);
	    	}
	    	break;
	    	}
	    }
	    	
	    
    }
}
