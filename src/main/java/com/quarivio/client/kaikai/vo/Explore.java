/*
 * Assembles an explore page from SAX events into seven sections: key phrases, photos, nearby
 * statuses stored as tips, hot points of interest, activities, friends and recommendations.
 * ExploreXmlParser waits at NODE_START until it sees one of the section tags, then builds a fresh
 * section object and takes that object's parser. It forwards every start, text and end event to
 * that parser. The section's closing tag hands the object to the matching setter of the enclosing
 * Explore and returns to NODE_START, so only one section is open at a time. A repeated section tag
 * replaces the earlier value.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Explore {

	private KeyPhrases keyPhrases;
	/**
	 * Filled from the "photos" element; tips uses the same Statuses type but is filled from
	 * "statuses_nearby".
	 */
	private Statuses photos;
	private Statuses tips;
	private HotPois hotpois;
	private ActivityList activities;
	private Friends friends;
	private Recommends recommends;
	
	public KeyPhrases getKeyPhrases() {
		return keyPhrases;
	}
	public void setKeyPhrases(KeyPhrases keyPhrases) {
		this.keyPhrases = keyPhrases;
	}
	public Statuses getPhotos() {
		return photos;
	}
	public void setPhotos(Statuses photos) {
		this.photos = photos;
	}
	public Statuses getTips() {
		return tips;
	}
	public void setTips(Statuses tips) {
		this.tips = tips;
	}
	public HotPois getHotpois() {
		return hotpois;
	}
	public void setHotpois(HotPois hotpois) {
		this.hotpois = hotpois;
	}
	public ActivityList getActivities() {
		return activities;
	}
	public void setActivities(ActivityList activities) {
		this.activities = activities;
	}
	public Friends getFriends() {
		return friends;
	}
	public void setFriends(Friends friends) {
		this.friends = friends;
	}
	public Recommends getRecommends() {
		return recommends;
	}
	public void setRecommends(Recommends recommends) {
		this.recommends = recommends;
	}
	
	/**
	 * Each call returns a new parser with its own state, but every one of them writes into this
	 * same Explore through its setters.
	 */
	public ExploreXmlParser getExploreXmlParser(){
		return new ExploreXmlParser();
	}
	
	public class ExploreXmlParser implements XmlParserInterface{
		/**
		 * Tracks which section is open; it is NODE_START between sections, where text and end
		 * events are ignored.
		 */
		private int whichnode=NODE_START;
		private static final int NODE_START=0;
		private static final int KEY_PHRASES=1;
		private static final int PHOTOS=2;
		private static final int TIPS=3;
		private static final int HOTPOIS=4;
		private static final int ACTIVITIES=5;
		private static final int FRIENDS=6;
		private static final int RECOMMENDS=7;
		
		/**
		 * Working object and parser for each section. Each pair is set when its section opens and
		 * nulled when it closes, so a forwarding case is reached only while its pair is set.
		 */
		private KeyPhrases tempKeyPhrases;
		private KeyPhrases.KeyPhrasesParser tempKeyPhrasesXmlParser;
		private Statuses temPhotos;
		private Statuses.XmlParser temPhotosXmlParser;
		private Statuses tempTips;
		private Statuses.XmlParser tempTipsXmlParser;
		private HotPois tempHotpois;
		private HotPois.HotPoisXmlParser tempHotPoisXmlParser;
		private ActivityList tempActivities;
		private ActivityList.XmlParser tempActivitiesXmlParser;
		
		private Friends tempFriends;
		private Friends.FriendsXmlParser tempFriendsXmlParser;
		private Recommends tempRecommends;
		private Recommends.RecommendsXmlParser tempRecommendsXmlParser;
		
		
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (whichnode) {
			// Tags other than the seven section names leave the parser at NODE_START. For example,
			// "statuses_nearby" creates a Statuses that is later stored as tips.
			case NODE_START:
				if("keyphrases".equals(localName)){
					tempKeyPhrases=new KeyPhrases();
					tempKeyPhrasesXmlParser=tempKeyPhrases.getKeyPhrasesParser();
					whichnode=KEY_PHRASES;
					break;
				}else if("photos".equals(localName)) {
					temPhotos=new Statuses();
					temPhotosXmlParser=temPhotos.getStatusesParser();
					whichnode=PHOTOS;
					break;
				} else if("statuses_nearby".equals(localName)) {
					tempTips=new Statuses();
					tempTipsXmlParser=tempTips.getStatusesParser();
					whichnode=TIPS;
					break;
				} else if("hotpois".equals(localName)) {
					tempHotpois=new HotPois();
					tempHotPoisXmlParser=tempHotpois.getHotPoisParser();
					whichnode=HOTPOIS;
					break;
				} else if("activities".equals(localName)) {
					tempActivities=new ActivityList();
					tempActivitiesXmlParser=tempActivities.getActivityParser();
					whichnode=ACTIVITIES;
					break;
				}else if("friends".equals(localName)) {
					tempFriends=new Friends();
					tempFriendsXmlParser=tempFriends.getFriendsXmlParser();
					whichnode=FRIENDS;
					break;
				}else if("recommends".equals(localName)) {
					tempRecommends=new Recommends();
					tempRecommendsXmlParser=tempRecommends.getRecommendsXmlParser();
					whichnode=RECOMMENDS;
					break;
				}
				break;
			
			// Inside a section, every start tag is passed to that section's parser without further
			// checks, whatever its name.
			case KEY_PHRASES:
				tempKeyPhrasesXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case ACTIVITIES:
				tempActivitiesXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case FRIENDS:
				tempFriendsXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case HOTPOIS:
				tempHotPoisXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case PHOTOS:
				temPhotosXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case TIPS:
				tempTipsXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case RECOMMENDS:
				tempRecommendsXmlParser.StartElement(uri, localName, name, attributes);
				break;
				default:
				break;

			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text at NODE_START, such as whitespace between sections, is dropped.
			switch (whichnode) {
			case KEY_PHRASES:
				tempKeyPhrasesXmlParser.characters(ch, start, length);
				break;
			case ACTIVITIES:
				tempActivitiesXmlParser.characters(ch, start, length);
				break;
			case FRIENDS:
				tempFriendsXmlParser.characters(ch, start, length);
				break;
			case HOTPOIS:
				tempHotPoisXmlParser.characters(ch, start, length);
				break;
			case PHOTOS:
				temPhotosXmlParser.characters(ch, start, length);
				break;
			case TIPS:
				tempTipsXmlParser.characters(ch, start, length);
				break;
			case RECOMMENDS:
				tempRecommendsXmlParser.characters(ch, start, length);
				break;

			default:
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (whichnode) {
			// The end event is forwarded before the name check, so the section parser also sees
			// its own closing tag. The first end tag named like the section closes it: for
			// example, a "keyphrases" end in KEY_PHRASES calls setKeyPhrases, clears the
			// temporaries and resets to NODE_START.
			case KEY_PHRASES:
				tempKeyPhrasesXmlParser.endElement(uri, localName, name);
				if("keyphrases".equals(localName)){
					setKeyPhrases(tempKeyPhrases);
					tempKeyPhrases=null;
					tempKeyPhrasesXmlParser=null;
					whichnode=NODE_START;
				}
				break;
			case ACTIVITIES:
				tempActivitiesXmlParser.endElement(uri, localName, name);
				if("activities".equals(localName)){
					setActivities(tempActivities);
					tempActivities=null;
					tempActivitiesXmlParser=null;
					whichnode=NODE_START;
				}
				break;
			case FRIENDS:
				tempFriendsXmlParser.endElement(uri, localName, name);
				if("friends".equals(localName)){
					setFriends(tempFriends);
					tempFriends=null;
					tempFriendsXmlParser=null;
					whichnode=NODE_START;
				}
				break;
			case HOTPOIS:
				tempHotPoisXmlParser.endElement(uri, localName, name);
				if("hotpois".equals(localName)){
					setHotpois(tempHotpois);
					tempHotpois=null;
					tempHotPoisXmlParser=null;
					whichnode=NODE_START;
				}
				break;
			// Photos and tips use the same kind of Statuses parser but close on different tags,
			// "photos" and "statuses_nearby".
			case PHOTOS:
				temPhotosXmlParser.endElement(uri, localName, name);
				if("photos".equals(localName)){
					setPhotos(temPhotos);
					temPhotos=null;
					temPhotosXmlParser=null;
					whichnode=NODE_START;
				}
				break;
			case TIPS:
				tempTipsXmlParser.endElement(uri, localName, name);
				if("statuses_nearby".equals(localName)){
					setTips(tempTips);
					tempTips=null;
					tempTipsXmlParser=null;
					whichnode=NODE_START;
				}
				break;
			case RECOMMENDS:
				tempRecommendsXmlParser.endElement(uri, localName, name);
				if("recommends".equals(localName)){
					setRecommends(tempRecommends);
					tempRecommends=null;
					tempRecommendsXmlParser=null;
					whichnode=NODE_START;
				}
				break;
				default:
				break;

			}
		}
		
	}
}
