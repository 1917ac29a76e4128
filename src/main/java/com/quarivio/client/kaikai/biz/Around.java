/*
 * Parses an around reply into three text fields and one Poiexts value. The handler moves from
 * START to ITEM when around opens. Under it, a poiexts element creates a Poiexts and routes nested
 * events to that object's parser until poiexts closes, while every other child is read as text and
 * stored by name when it closes. Closing around returns the handler to START.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Poiexts;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类定义AroundReq通信协议的POJO对象<p>
 * 职责：<br>
 *  1. 定义与AroundReq协议对应的属性以及配套的get、set方法 <br>
 *  2. 提供获得SAX内容处理器的方法<br>
 *  <p>
 */
public class Around extends Base {

	/**
	 * Kept as the raw element text, with no numeric parsing here.
	 */
	private String count;
	private String title;
	private String type;
	private Poiexts poiexts;


	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Poiexts getPoiexts() {
		return poiexts;
	}

	public void setPoiexts(Poiexts poiexts) {
		this.poiexts = poiexts;
	}

	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	protected class MyDefaultHandler extends Base.ProtocolErrorHandler {
		private static final int START = 0x00;
		private static final int ITEM  = 0x01;
		private static final int POIEXTS  = 0x02;
		
		/**
		 * The handler declares its own state starting at START, so its switches read this field
		 * and hide any field of the same name from the superclass or enclosing class.
		 */
		private int state = START;
		private StringBuffer buffer;
		private Poiexts tempPoiexts = null;
		
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			
			super.startElement(uri, localName, name, attributes);
			
			switch(state) {
			case START:
				if ("around".equals(localName)) {
					state = ITEM;	
				}
				break;
			case ITEM:
				// Any child other than poiexts opens a fresh buffer, including children whose text
				// is never stored.
				if ("poiexts".equals(localName)) {
					tempPoiexts = new Poiexts();
					state = POIEXTS;
				}else {
					buffer = new StringBuffer();
				}
				break;
			
			case POIEXTS:
				if (tempPoiexts != null) {
					tempPoiexts.getPoiextsParser()
							.StartElement(uri, localName, name, attributes);
				}
				break;	
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			switch(state) {
			case ITEM:
				// whitespace between child elements arrives while no buffer is open
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			case POIEXTS:
				if (tempPoiexts != null) {
					tempPoiexts.getPoiextsParser()
							.characters(ch, start, length);
				}
				break;	
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch (state) {
			case ITEM:
				// Text of elements other than count, title and type is read and then thrown away
				// when the buffer is cleared below.
				if ("count".equals(localName)) {
					Around.this.setCount(buffer.toString());
				}else if ("title".equals(localName)) {
					Around.this.setTitle(buffer.toString());
				}else if ("type".equals(localName)) {
					Around.this.setType(buffer.toString());
				}else if ("around".equals(localName)) {
					state = START;
				}
				
				buffer = null;
				break;
				
			// The closing poiexts tag stores the value and returns to ITEM before the forwarding
			// check, so that tag is not forwarded; deeper closing tags still reach the Poiexts
			// parser.
			case POIEXTS:
				if ("poiexts".equals(localName)) {
					Around.this.setPoiexts(tempPoiexts);
					tempPoiexts = null;
					state = ITEM;
				}
				
				if (tempPoiexts != null) {
					tempPoiexts.getPoiextsParser()
							.endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
