/*
 * Parses a check-in reply into a place, achievements, a list of visit-info strings, mayor info,
 * tips and a list of specials, all kept on this serializable object. A new handler works from
 * STATE_ROOT. An opening tag for one of the six sections creates a temporary object, caches its
 * parser and switches state. Later events go to that parser until the section's closing tag stores
 * the result through a setter and returns to STATE_ROOT. Section tags are matched only at the
 * root, and a repeated section replaces the earlier value.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Achievements;
import com.quarivio.client.kaikai.vo.MayorInfo;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Special;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.XmlParserInterface;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each field stays null until its section's closing tag is reached; a reply with no tips element
 * leaves getTips returning null.
 */
public class PoiCheckin2 extends Base implements Serializable{
	private Poi poi;
	private Achievements achievements;
	private ArrayList<String> visit_info;
	private MayorInfo mayorInfo;
	private Statuses tips;
	private ArrayList<Special> specials;

	public Poi getPoi() {
		return poi;
	}

	public void setPoi(Poi poi) {
		this.poi = poi;
	}
	
	public Achievements getAchievements() {
		return achievements;
	}

	public void setAchievements(Achievements achievements) {
		this.achievements = achievements;
	}
	
	public ArrayList<String> getVisit_info() {
		return visit_info;
	}

	public void setVisit_info(ArrayList<String> visit_info) {
		this.visit_info = visit_info;
	}
	
	public MayorInfo getMayorInfo() {
		return mayorInfo;
	}

	public void setMayorInfo(MayorInfo mayorInfo) {
		this.mayorInfo = mayorInfo;
	}
	
	public Statuses getTips() {
		return tips;
	}

	public void setTips(Statuses recent_tips) {
		this.tips = recent_tips;
	}
	
	public ArrayList<Special> getSpecials() {
		return specials;
	}

	public void setSpecials(ArrayList<Special> specials) {
		this.specials = specials;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	class MyDefaultHandler extends Base.ProtocolErrorHandler {
		
		/**
		 * One state per section, plus STATE_SPECIAL for a single entry inside specials; only
		 * STATE_ROOT recognises section tags.
		 */
		public static final int STATE_ROOT = 0;
		public static final int STATE_POI = 1;
		public static final int STATE_ACHIEVEMENTS = 2;
		public static final int STATE_VISIT_INFO = 3;
		public static final int STATE_MAYOR_INFO = 4;
		public static final int STATE_TIPS = 5;
		public static final int STATE_SPECIALS = 6;
		public static final int STATE_SPECIAL = 7;
		
		public static final String NODE_POI = "poi";
		public static final String NODE_ACHIEVEMENTS = "achievements";
		public static final String NODE_VISIT_INFO = "visit_info";
		public static final String NODE_MAYOR_INFO = "mayor_info";
		public static final String NODE_TIPS = "tips";
		public static final String NODE_SPECIAL = "special";
		public static final String NODE_SPECIALS = "specials";
		public static final String NODE_MESSAGE = "message";

		/**
		 * Text of the current visit_info child; it is null between children, so text outside a
		 * child is dropped.
		 */
		private StringBuilder tempBuilder;
		private Poi tempPoi;
		private Special tempSpecial;
		private Achievements tempAchievements;
		private ArrayList<String> tempVisitInfo;
		private MayorInfo tempMayorInfo;
		private Statuses tempTips;
		private ArrayList<Special> tempSpecials;
		
		/**
		 * Each parser is cached in the same step that enters its state and nulled when that
		 * section closes, so the calls below expect the state and the parser to change together.
		 */
		private XmlParserInterface poiParser;
		private XmlParserInterface specialParser;
		private XmlParserInterface achievementsParser;
		private XmlParserInterface mayorInfoParser;
		private XmlParserInterface tipsParser;
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		switch (PoiCheckin2.MyDefaultHandler.this.state) {
		case PoiCheckin2.MyDefaultHandler.STATE_ROOT:
			if (PoiCheckin2.MyDefaultHandler.NODE_POI.equals(localName)) {
				tempPoi = new Poi();
				poiParser = tempPoi.getPoiParser();
				state = PoiCheckin2.MyDefaultHandler.STATE_POI;
			} else if (PoiCheckin2.MyDefaultHandler.NODE_ACHIEVEMENTS.equals(localName)) {
				tempAchievements = new Achievements();
				achievementsParser = tempAchievements.getAchievementsParser();
				state = PoiCheckin2.MyDefaultHandler.STATE_ACHIEVEMENTS;
			}else if (PoiCheckin2.MyDefaultHandler.NODE_VISIT_INFO.equals(localName)) { 
				tempVisitInfo = new ArrayList<String>();
				state = PoiCheckin2.MyDefaultHandler.STATE_VISIT_INFO;
			}else if (PoiCheckin2.MyDefaultHandler.NODE_MAYOR_INFO.equals(localName)) {
				tempMayorInfo = new MayorInfo();
				mayorInfoParser = tempMayorInfo.getMayorInfoParser();
				state = PoiCheckin2.MyDefaultHandler.STATE_MAYOR_INFO;
			}else if (PoiCheckin2.MyDefaultHandler.NODE_TIPS.equals(localName)) {
				tempTips = new Statuses();
				tipsParser = tempTips.getStatusesParser();
				state = PoiCheckin2.MyDefaultHandler.STATE_TIPS;
			}else if (PoiCheckin2.MyDefaultHandler.NODE_SPECIALS.equals(localName)) { 
				tempSpecials = new ArrayList<Special>();
				state = PoiCheckin2.MyDefaultHandler.STATE_SPECIALS;
			}
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_POI:
			poiParser.StartElement(uri, localName, name, attributes);
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_ACHIEVEMENTS:
			achievementsParser.StartElement(uri, localName, name, attributes);
			break;
		// Any child of visit_info starts a new buffer and its name is not checked, so
		// <a>x</a><b>y</b> inside visit_info yields the two entries "x" and "y".
		case PoiCheckin2.MyDefaultHandler.STATE_VISIT_INFO:
			tempBuilder = new StringBuilder();
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_MAYOR_INFO:
			mayorInfoParser.StartElement(uri, localName, name, attributes);
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_TIPS:
			tipsParser.StartElement(uri, localName, name, attributes);
			break;
		// Any element directly under specials opens one entry, whatever its name; that opening tag
		// is not passed to the new special's parser.
		case PoiCheckin2.MyDefaultHandler.STATE_SPECIALS:
				tempSpecial = new Special();
				specialParser = tempSpecial.getSpecialParser();
				state = PoiCheckin2.MyDefaultHandler.STATE_SPECIAL;
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_SPECIAL:
			specialParser.StartElement(uri, localName, name, attributes);
			break;
		}
		}
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
		super.endElement(uri, localName, name);
		switch (PoiCheckin2.MyDefaultHandler.this.state) {
		case PoiCheckin2.MyDefaultHandler.STATE_POI:
			// The nested parser gets the end event before the name is checked here, so it also
			// receives its own closing poi tag; NotificationsSync and PoiCreate do it the other
			// way round.
			poiParser.endElement(uri, localName, name);
			if (PoiCheckin2.MyDefaultHandler.NODE_POI.equals(localName)) {
				PoiCheckin2.this.setPoi(tempPoi);
				tempPoi = null;
				poiParser = null;
				state = PoiCheckin2.MyDefaultHandler.STATE_ROOT;
			}
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_ACHIEVEMENTS:
			achievementsParser.endElement(uri, localName, name);
			if (PoiCheckin2.MyDefaultHandler.NODE_ACHIEVEMENTS.equals(localName)) {
				PoiCheckin2.this.setAchievements(tempAchievements);
				tempAchievements = null;
				achievementsParser = null;
				state = PoiCheckin2.MyDefaultHandler.STATE_ROOT;
			}
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_VISIT_INFO:
			// A child's closing tag stores its text, and only the closing visit_info tag publishes
			// the list; for <visit_info><v>x</v></visit_info>, the </v> tag adds "x" and the
			// </visit_info> tag publishes ["x"].
			if(!PoiCheckin2.MyDefaultHandler.NODE_VISIT_INFO.equals(localName)){
				tempVisitInfo.add(tempBuilder.toString());
				tempBuilder=null;
			}else{
				PoiCheckin2.this.setVisit_info(tempVisitInfo);
				tempVisitInfo = null;
				state = PoiCheckin2.MyDefaultHandler.STATE_ROOT;
			}
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_MAYOR_INFO:
			mayorInfoParser.endElement(uri, localName, name);
			if (PoiCheckin2.MyDefaultHandler.NODE_MAYOR_INFO.equals(localName)) {
				PoiCheckin2.this.setMayorInfo(tempMayorInfo);
				tempMayorInfo = null;
				mayorInfoParser = null;
				state = PoiCheckin2.MyDefaultHandler.STATE_ROOT;
			}
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_TIPS:
			tipsParser.endElement(uri, localName, name);
			if (PoiCheckin2.MyDefaultHandler.NODE_TIPS.equals(localName)) {
				PoiCheckin2.this.setTips(tempTips);
				tempTips = null;
				tipsParser = null;
				state = PoiCheckin2.MyDefaultHandler.STATE_ROOT;
			}
			break;
		// Any end tag seen in this state publishes the list and returns to the root, without
		// checking its name. In <specials><special>…</special></specials>, the </special> tag
		// comes back here and the </specials> tag then publishes one entry.
		case PoiCheckin2.MyDefaultHandler.STATE_SPECIALS:
			PoiCheckin2.this.setSpecials(tempSpecials);
			tempSpecials = null;
			state = PoiCheckin2.MyDefaultHandler.STATE_ROOT;
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_SPECIAL:
			specialParser.endElement(uri, localName, name);
			// Only a closing tag named special finishes the entry and returns to STATE_SPECIALS
			// for the next sibling.
			if (PoiCheckin2.MyDefaultHandler.NODE_SPECIAL.equals(localName)) {
				tempSpecials.add(tempSpecial);
				tempSpecial = null;
				specialParser = null;
				state = PoiCheckin2.MyDefaultHandler.STATE_SPECIALS;
			}
			break;
		}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		super.characters(ch, start, length);
		// Text in STATE_ROOT and STATE_SPECIALS matches no case and is discarded.
		switch (PoiCheckin2.MyDefaultHandler.this.state) {
		case PoiCheckin2.MyDefaultHandler.STATE_POI:
			poiParser.characters(ch, start, length);
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_ACHIEVEMENTS:
			achievementsParser.characters(ch, start, length);
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_VISIT_INFO:
			// Text between visit_info children, such as indentation, arrives while tempBuilder is
			// null and is dropped.
			if (tempBuilder!=null) {
				tempBuilder.append(ch, start, length);
			}
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_MAYOR_INFO:
			mayorInfoParser.characters(ch, start, length);
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_TIPS:
			tipsParser.characters(ch, start, length);
			break;
		case PoiCheckin2.MyDefaultHandler.STATE_SPECIAL:
			specialParser.characters(ch, start, length);
			break;
		 }
		}
	}
}
