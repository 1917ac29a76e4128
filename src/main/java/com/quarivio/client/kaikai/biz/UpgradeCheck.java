/*
 * Parses an update-check response and stores its version element as a Version object. The handler
 * switches from state 0 to VERSION at the opening version tag and sends each nested start tag,
 * text chunk and end tag to the Version object's parser. At the closing version tag it hands the
 * object to setVersion and returns to state 0.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Version;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * @Todo     更新检测-设置-Biz
 */
public class UpgradeCheck extends Base{

	private Version version;

	@Override
	public DefaultHandler getDefaultHandler() { 
		return new MyDefaultHandler();
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * Any value other than 0 works; it only marks that a version element is open.
		 */
		private static final int VERSION = 10;

 
		Version tempVersion = null;

		protected MyDefaultHandler() {
			super();
		}
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case 0:	
				if ("version".equals(localName)) {
					tempVersion = new Version();
					state = VERSION;			
				}
				break;	
			case VERSION:
				if (tempVersion !=null){
					tempVersion.getVersionParser().StartElement(uri, localName, name, attributes);
				}
				break;	
			}	
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case VERSION:
				if (tempVersion !=null){
					tempVersion.getVersionParser().characters(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case VERSION:				
				// Clearing tempVersion here means the closing version tag is not forwarded to the
				// Version parser.
				if ("version".equals(localName)) {
					UpgradeCheck.this.setVersion(tempVersion);
					tempVersion = null;
					state = 0;			
				}			
				if (tempVersion !=null){
					tempVersion.getVersionParser().endElement(uri, localName, name);
				}	
				break;
			}
		}
	}

}
