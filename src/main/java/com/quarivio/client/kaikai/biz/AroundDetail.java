/*
 * Parses an around reply that carries one poiext element into a Poiext value. The handler moves
 * from start to LIST on around and from LIST to ITEM on poiext, then forwards nested events to the
 * Poiext parser until poiext closes. At that point the value is stored through setPoiext and the
 * state returns to start.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Poiext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类定义AroundDetailReq通信协议的POJO对象<p>
 * 职责：<br>
 *  1. 定义与AroundDetailReq协议对应的属性以及配套的get、set方法 <br>
 *  2. 提供获得SAX内容处理器的方法<br>
 *  <p>
 */
public class AroundDetail extends Base {

	private Poiext poiext = null;

	public Poiext getPoiext() {
		return poiext;
	}

	public void setPoiext(Poiext poiext) {
		this.poiext = poiext;
	}
	
	
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	protected class MyDefaultHandler extends Base.ProtocolErrorHandler {
		/**
		 * A lowercase constant; inside characters the int parameter of the same name hides it.
		 */
		private static final int start = 0x00;
		private static final int LIST  = 0x01;
		private static final int ITEM  = 0x02;

		private int state = start;
		private Poiext tempPoiext = null;

				
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			
			super.startElement(uri, localName, name, attributes);
			
			switch(state) {
			case start:
				if ("around".equals(localName)) {
					state = LIST;	
				}
				break;
			// Children of around other than poiext are ignored.
			case LIST:
				if ("poiext".equals(localName)) {
					tempPoiext = new Poiext();
					state = ITEM;
				}
				break;
				
			case ITEM:
				if (tempPoiext != null) {
					tempPoiext.getPoiextXmlParser()
							 .StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			// Text is forwarded whenever a Poiext is being built, without checking the state.
			if (tempPoiext != null) {
				tempPoiext.getPoiextXmlParser()
						  .characters(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch (state) {
			case ITEM:
				if ("poiext".equals(localName)) {
					AroundDetail.this.setPoiext(tempPoiext);
					tempPoiext = null;
					// Returning to start rather than LIST means a following poiext is captured
					// only after another around element opens; otherwise later poiext elements are
					// ignored and the first value stays stored.
					state = start;
				}
				
				if (tempPoiext != null) {
					tempPoiext.getPoiextXmlParser()
							.endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
