/*
 * Parses a list of Player entries. The inner XmlParser waits for a player start tag, creates a
 * Player and passes it every start, text and end callback until the player end tag adds it to the
 * Vector and resets to LIST. The player tags themselves are consumed here, so each Player's parser
 * sees only the elements inside.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Players {
	private Vector<Player> players;
	
	public Vector<Player> getPlayers(){
		return players;
	}
	
	public void setPlayers(Vector<Player> players){
		this.players=players;
	}
	
	private XmlParser playersParser;
	
	public XmlParser getPlayersParser(){
		return playersParser;
	}
	
	public Players(){
		
		players = new Vector<Player>();
		playersParser = new XmlParser(); 
	}

	public class XmlParser implements XmlParserInterface{
		private static final int LIST = 1;
		private static final int ITEM = 2;
		private int state = LIST;
		
		private Player tempPlayer = null;
		private static final String ITEM_TAG_NAME = "player";
		
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			switch(state){
			case LIST:
				if(ITEM_TAG_NAME.equals(localName)){
					tempPlayer = new Player();
					state = ITEM;
				}
				break;
			case ITEM:
				if(tempPlayer !=null)
					tempPlayer.getPlayerParser().StartElement(namespaceURI, localName, qName, atts);
				break;
			}
		}
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text is forwarded whenever a player is open. Between players tempPlayer is null, so
			// the text is dropped.
			if(tempPlayer!=null)
				tempPlayer.getPlayerParser().characters(ch, start, length);
		}
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			switch(state){
			case ITEM:
				// Checking the player end tag first and nulling tempPlayer means the Player's
				// parser never receives its own closing tag.
				if(ITEM_TAG_NAME.equals(localName)){
					players.add(tempPlayer);
					tempPlayer = null;
					state = LIST;
				}
				if(tempPlayer!=null)
					tempPlayer.getPlayerParser().endElement(namespaceURI,
							localName, qName);
				break;
			}
		}
		
	}
}
