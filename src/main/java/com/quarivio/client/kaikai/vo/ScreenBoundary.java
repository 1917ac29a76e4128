/*
 * Holds an integer width and height, which ScreenBoundaryParser reads from the width and height
 * child elements. The parser buffers text only after one of those start tags and converts it to an
 * int on the end tag.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	屏幕边界model
 */
public class ScreenBoundary {
	private int width;
	private int height;
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public ScreenBoundaryParser getScreenBoundaryParser(){
		return new ScreenBoundaryParser();
	}
	
	public class ScreenBoundaryParser implements XmlParserInterface{
		private StringBuffer tempBuffer = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Other start tags leave the buffer as it is, so text is collected only while inside
			// width or height.
			if("width".equals(localName)){
				tempBuffer = new StringBuffer();
			}else if("height".equals(localName)){
				tempBuffer = new StringBuffer();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(tempBuffer != null){
				tempBuffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if(tempBuffer != null){
				if("width".equals(localName)){
					// Integer.parseInt takes the whole buffered text, so "480" becomes 480. Text
					// that is not a plain decimal integer, such as " 480" with spaces, makes it
					// throw NumberFormatException out of endElement.
					setWidth(Integer.parseInt(tempBuffer.toString()));
				}else if("height".equals(localName)){
					setHeight(Integer.parseInt(tempBuffer.toString()));
				}
				// With the buffer cleared, characters ignores text until the next width or height
				// start tag.
				tempBuffer = null;
			}
		}
		
	}
}
