/*
 * Holds a special item's category, message, image address, link and a Bitmap. The four strings
 * come from XML through one XmlParser kept per instance and exposed only as XmlParserInterface.
 * The Bitmap is not parsed and is set only through setImage.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	特殊model
 */
public class Special {
	private String category;
	private String message;
	private String image_url;
	private String url;
	private Bitmap bmp;
	private XmlParserInterface specialParser = new XmlParser();
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Bitmap getImage(){
		return bmp;
	}
	public void setImage(Bitmap bmp){
		this.bmp = bmp;
	}
	public XmlParserInterface getSpecialParser(){
		return specialParser;
	}
	class XmlParser implements XmlParserInterface{
		private static final String NODE_CATEGORY = "category";
		private static final String NODE_MESSAGE = "message";
		private static final String NODE_IMAGE_URL = "image_url";
		private static final String NODE_URL = "url";
		private StringBuilder tempBuilder;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Each start tag replaces the builder, so the text kept is whatever came after the
			// most recent start tag.
			tempBuilder = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// The element name is matched against the four node constants; any other end tag drops
			// its text without storing it.
			if(NODE_CATEGORY.equals(localName)){
				setCategory(tempBuilder.toString());
			}else if(NODE_MESSAGE.equals(localName)){
				setMessage(tempBuilder.toString());
			}else if(NODE_IMAGE_URL.equals(localName)){
				setImage_url(tempBuilder.toString());
			}else if(NODE_URL.equals(localName)){
				setUrl(tempBuilder.toString());
			}
			tempBuilder = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may split one text node over several calls, so each piece is appended to the
			// same builder until the end tag reads it.
			tempBuilder.append(ch, start, length);
		}
		
	}
}
