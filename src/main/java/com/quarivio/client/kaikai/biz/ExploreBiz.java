/*
 * Reads an explore_public element from a SAX stream into an Explore, stored through setExplore
 * when that element closes. Inside it, every nested start, text and end event goes to the
 * Explore's own parser; outside it, only the inherited error handler, which runs first and shares
 * the state field, acts on events.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Explore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExploreBiz extends Base{
	
	private Explore explore;
	
	/**
	 * Created once per ExploreBiz and returned by every getDefaultHandler call, so its state
	 * carries over between parses; a parse that stops inside explore_public leaves the next one
	 * starting in STATE_EXPLORE_PUBLIC.
	 */
	private ExplorePhraserHandler explorePhraserHandler = new ExplorePhraserHandler();
	
	public ExploreBiz(){
		super();
	}
	
	public Explore getExplore() {
		return explore;
	}
	public void setExplore(Explore explore) {
		this.explore = explore;
	}
	@Override
	public DefaultHandler getDefaultHandler() {
		return explorePhraserHandler;
	}
	
	private class ExplorePhraserHandler extends ProtocolErrorHandler{
		//定义xml中的node，这样方便对xml中的节点处理，更加清晰
		private static final String NODE_EXPLORE_PUBLIC = "explore_public";

		//定义xml的节点中的标记，为何节点进行解析
		private static final int STATE_EXPLORE_PUBLIC = 1;
		
		private Explore tempExplore;
		private Explore.ExploreXmlParser tempExploreXmlParser;

		private ExplorePhraserHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			// 初始化状态
			case START:
				// 找到该节点开始处理
				if (NODE_EXPLORE_PUBLIC.equals(localName)) {
					tempExplore = new Explore();
					tempExploreXmlParser = tempExplore.getExploreXmlParser();
					state = STATE_EXPLORE_PUBLIC;
				}
				break;
			case STATE_EXPLORE_PUBLIC:
				tempExploreXmlParser.StartElement(uri, localName, name, attributes);
				break;
			}
		}
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case STATE_EXPLORE_PUBLIC:
				tempExploreXmlParser.characters(ch, start, length);
				break;
			}
		}
		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATE_EXPLORE_PUBLIC:
				// Forwarded first, so the parser sees the closing explore_public tag before the
				// result is stored.
				tempExploreXmlParser.endElement(uri, localName, name);
				if (NODE_EXPLORE_PUBLIC.equals(localName)) {
					setExplore(tempExplore);
					
					tempExplore = null;
					tempExploreXmlParser=null;
					state = START;
				}
				break;
			}
		}
	}

}
