/*
 * Holds one result entry read from a result element: a mine flag and an optional treasure. Its
 * inner parser is driven by Game's parser with the callbacks found inside result. While in RESULT
 * it buffers plain child text; on a treasure element it creates a Treasure and forwards everything
 * to that treasure's parser until treasure closes.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GameResult {
	/** 宝箱 */
	private Treasure treasure;
	
	/** 对应result下的<mine> */
	private boolean mine;
	
	/** xml解析器 */
	private XmlParser gameResultParser = new XmlParser();
	
	public Treasure getTreasure() {
		return treasure;
	}

	public void setTreasure(Treasure treasure) {
		this.treasure = treasure;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public XmlParser getGameResultParser() {
		return gameResultParser;
	}

	public class XmlParser implements XmlParserInterface{
		/** result */
		private static final int RESULT = 1;
		
		/** treasure */
		private static final int TREASURE = 2;
		
		/**
		 * Persists across calls on this result's single parser instance; it returns to RESULT when
		 * treasure closes.
		 */
		private int state = RESULT;
		
		private StringBuffer buffer =  null;
		
		private Treasure tempTreasure = null;
		
		public void StartElement(
				String uri, String localName, String name, Attributes attributes)
				throws SAXException {
				switch(state) {
				case RESULT:
					if("treasure".equals(localName)){
						tempTreasure = new Treasure();
						state = TREASURE;
					}else{
						buffer = new StringBuffer();
					}
					break;
					
				case TREASURE:
					if(tempTreasure != null){
						tempTreasure.getTreasureParser().StartElement(uri, localName, name, attributes);
					}
					break;
				}
		 	}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
				switch(state) {
				case RESULT:
					if(buffer != null){
						buffer.append(ch, start, length);
					}
					break;
					
				case TREASURE:
					if(tempTreasure != null){
						tempTreasure.getTreasureParser().characters(ch, start, length);
					}
					break;
				}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
				switch(state) {
				case RESULT:
					if("mine".equals(localName)){
						// Only the exact text true sets the flag; True, 1 or true with surrounding
						// spaces all give false.
						GameResult.this.setMine("true".equals(buffer.toString()) ? true : false);
					}
					buffer = null;
					break;
					
				case TREASURE:
					// The treasure end tag is consumed here, so the Treasure parser is never sent
					// its own closing tag.
					if("treasure".equals(localName)){
						GameResult.this.setTreasure(tempTreasure);
						tempTreasure = null;
						state = RESULT;
					}
					
					if(tempTreasure != null){
						tempTreasure.getTreasureParser().endElement(uri, localName, name);
					}
					break;
				}
		}
	}
}
