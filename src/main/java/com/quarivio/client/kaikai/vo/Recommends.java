/*
 * Collects recommend entries from a SAX stream into a Vector in document order.
 * RecommendsXmlParser waits at root for a recommend element, then creates a Recommend with its own
 * HotPoiXmlParser. It forwards each nested event to that parser until the matching end tag, then
 * appends the finished entry and returns to root.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *	热点poi集合解析器
 */
public class Recommends {
	/**
	 * The list starts empty and parsing appends to whatever list the field holds at that moment,
	 * including one given through setRecommends.
	 */
	private Vector<Recommend> recommends = new Vector<Recommend>();

	public Vector<Recommend> getRecommends() {
		return recommends;
	}

	public void setRecommends(Vector<Recommend> recommends) {
		this.recommends = recommends;
	}
	
	public RecommendsXmlParser getRecommendsXmlParser(){
		return new RecommendsXmlParser();
	}
	
	public class RecommendsXmlParser implements XmlParserInterface {
		private static final int STATE_ROOT = 0;
		private static final int STATE_RECOMMEND = 1;
		private int state = STATE_ROOT;
		
		private Recommend tempRecommend;
		private Recommend.HotPoiXmlParser tempRecommendXmlParser;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case STATE_ROOT:
				// The recommend start tag is not forwarded, so the inner parser sees only the
				// children and begins in its own root state.
				if ("recommend".equals(localName)) {
					tempRecommend = new Recommend();
					tempRecommendXmlParser = tempRecommend.getHotPoiXmlParser();
					state = STATE_RECOMMEND;					
				}
				break;
			case STATE_RECOMMEND:
				tempRecommendXmlParser.StartElement(uri, localName, name, attributes);
			break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)throws SAXException {
			switch (state) {
			case STATE_RECOMMEND:
				tempRecommendXmlParser.characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case STATE_RECOMMEND:
				tempRecommendXmlParser.endElement(uri, localName, name);
				// The inner parser also receives this closing tag, but in its root state
				// endElement matches no case, so nothing changes there.
				if ("recommend".equals(localName)) {
					getRecommends().add(tempRecommend);
					tempRecommend = null;
					tempRecommendXmlParser = null;
					state = STATE_ROOT;
				}
				break;
			}
			
		}
		
	}
}
