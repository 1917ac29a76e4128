/*
 * Holds the state of one game read from the API's game element: a session id, the total and
 * elapsed times from progress, and a list of results. The inner parser receives start, text and
 * end callbacks and moves between states. In GAME it buffers the text of simple children, in
 * PROGRESS it reads the two time values, in RESULTS it creates a GameResult for each result
 * element, and in RESULT it forwards callbacks to that result's own parser. Parsed values are
 * written straight into the enclosing Game, and the results list is set only once the results
 * element closes.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 对应api中的game节点及其下的子节点.
 * game表示游戏状态
 *
 */
public class Game {
	
	/** 游戏开始 */
	public static final int BEGIN_STATUS = 0;
	/** 游戏结束 */
	public static final int END_STATUS = 1;
	
	/** 游戏session id */
	private String session_id;
	
	/** 
	 * progress节点中的时间
	 * time_total:游戏时间
	 */
	private int progress_time_total;
	
	/** 
	 * progress节点中的时间
	 * time_elapsed:已进行游戏的时间
	 */
	private int progress_time_elapsed;
	
	/** 游戏结果集 */
	private Vector<GameResult> results;
	
	/** xml解析器 */
	private XmlParser gameParser = new XmlParser();
	
	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public int getProgress_time_total() {
		return progress_time_total;
	}

	public void setProgress_time_total(int progress_time_total) {
		this.progress_time_total = progress_time_total;
	}

	public int getProgress_time_elapsed() {
		return progress_time_elapsed;
	}

	public void setProgress_time_elapsed(int progress_time_elapsed) {
		this.progress_time_elapsed = progress_time_elapsed;
	}

	public Vector<GameResult> getResults() {
		return results;
	}

	public void setResults(Vector<GameResult> results) {
		this.results = results;
	}

	/**
	 * One parser instance belongs to each Game and keeps its state between calls, so the events
	 * for a single game element must be fed through it in document order.
	 */
	public XmlParser getGameParser() {
		return gameParser;
	}

	public class XmlParser implements XmlParserInterface{
		/** 游戏 */
		private static final int GAME = 1;
		
		/** progress */
		private static final int PROGRESS = 2;
		
		/** results */
		private static final int RESULTS = 31;
		
		/** result */
		private static final int RESULT = 3;
		
		/** treasure */
		private static final int TREASURE = 4;
		
		/**
		 * Current nesting level; it starts at GAME and returns there when progress or results
		 * closes.
		 */
		private int state = GAME;
		
		/**
		 * Collects the text of the current simple element; it is null between elements, so text
		 * outside one is dropped.
		 */
		private StringBuffer buffer =  null;
		
		Treasure tempTreasure = null;
		
		GameResult tempResult = null;
		
		/**
		 * Results gathered so far; they are handed to the Game only when results closes, so on a
		 * fresh Game getResults returns null until then.
		 */
		Vector<GameResult> tempResults = null;
		
		public void StartElement(
				String uri, String localName, String name, Attributes attributes)
				throws SAXException {
				switch(state) {
				case GAME:
					if("progress".equals(localName)){
						state = PROGRESS;
					}else if("results".equals(localName)){
						// A new list is made for each results element, so a second results element
						// replaces the first rather than adding to it.
						tempResults = new Vector<GameResult>();
						state = RESULTS;
					}else{
						buffer = new StringBuffer();
					}
					break;
				case PROGRESS:
					buffer = new StringBuffer();
					break;
				case RESULTS:
					if("result".equals(localName)){
						tempResult = new GameResult();
						state = RESULT;
					}
					break;
				case RESULT:
					if(tempResult != null){
						tempResult.getGameResultParser().StartElement(uri, localName, name, attributes);
					}
					break;
				}
		 	}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
				switch(state) {
				case GAME:
					if(buffer != null){
						buffer.append(ch, start, length);
					}
					break;
				case PROGRESS:
					if(buffer != null){
						buffer.append(ch, start, length);
					}
					break;
				case RESULT:
					if(tempResult != null){
						tempResult.getGameResultParser().characters(ch, start, length);
					}
					break;
				}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
				switch(state) {
				case GAME:
					// Only session_id is kept; the text of other direct children is buffered and
					// then discarded.
					if("session_id".equals(localName)){
						Game.this.setSession_id(buffer.toString());
					}
					buffer = null;
					break;
					
				case PROGRESS:
					if("progress".equals(localName)){
						state = GAME;
					}
					
					// Integer.parseInt turns text such as 120 into 120 and throws
					// NumberFormatException on empty or non-numeric text, which ends the parse.
					if("time_total".equals(localName)){
						Game.this.setProgress_time_total(Integer.parseInt(buffer.toString()));
					}else if("time_elapsed".equals(localName)){
						Game.this.setProgress_time_elapsed(Integer.parseInt(buffer.toString()));
					}
					buffer = null;
					break;
				case RESULT:
					// The closing result tag is handled here before forwarding, so the GameResult
					// parser never sees its own end tag, because tempResult is already null at the
					// check below.
					if("result".equals(localName)){
						tempResults.add(tempResult);
						tempResult = null;
						state = RESULTS;
					}
					
					if(tempResult != null){
						tempResult.getGameResultParser().endElement(uri, localName, name);
					}
					break;
				case RESULTS:
					if("results".equals(localName)){
						Game.this.setResults(tempResults);
						tempResults = null;
						state = GAME;
					}
					break;
				}
		}
	}
}
