/*
 * Holds a hot places listing from the API: an optional place, a list of recommendations and an
 * activity list. Its parser waits at the root for place, recommend or activities and creates the
 * matching object. It forwards nested callbacks to that object's parser and stores the object on
 * the enclosing HotPois when the element closes. Each closed recommend that passes the id check is
 * appended to the list, so the list keeps document order.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** 
 * 对应 api 中的 <hotPois> 标签<P>
 * 
 *
 */
public class HotPois {
	
	/** 对应place标签 */
	private Place place;
	
	/** 推荐地点列表 */
	private Vector<Recommend> hotPois = new Vector<Recommend>();
	
	/** 活动列表 */
	private ActivityList activityList;
	
	public Vector<Recommend> getHotPoisVector() {
		return hotPois;
	}


	public void setHotPoisVector(Vector<Recommend> hotPois) {
		this.hotPois = hotPois;
	}
	
	public ActivityList getActivityList() {
		return activityList;
	}

	public void setActivityList(ActivityList activityList) {
		this.activityList = activityList;
	}
	
	/**
	 * Each call creates a fresh parser at the root state; one instance must be kept for the whole
	 * element.
	 */
	public HotPoisXmlParser getHotPoisParser(){
		return new HotPoisXmlParser();
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}
	
	public class HotPoisXmlParser implements XmlParserInterface{
		
		private static final int STATE_ROOT = 0;
		private static final int STATE_RECOMMEND = 1;
		private static final int PLACE = 2;
		private static final int STATE_ACTIVITIES = 6;
		
		private int state = STATE_ROOT;
		
		private Recommend tempHotPoi;
		private Recommend.HotPoiXmlParser tempHotPoiXmlParser;
		private ActivityList tempActivityList = null;
		private Place tempPlace = null;
		
		public void StartElement(
				String uri, String localName, String name, Attributes attributes)
				throws SAXException {
			
			switch(state){
			case STATE_ROOT:
				if("place".equals(localName)){
					tempPlace = new Place();
					state = PLACE;
				}else if("recommend".equals(localName)){
					tempHotPoi = new Recommend();
					tempHotPoiXmlParser = tempHotPoi.getHotPoiXmlParser();
					state = STATE_RECOMMEND;
				}else if("activities".equals(localName)){
					tempActivityList = new ActivityList();
					state = STATE_ACTIVITIES;
				}
				break;
			case STATE_RECOMMEND:
				tempHotPoiXmlParser.StartElement(uri, localName, name, attributes);
				break;
			case PLACE:
				if(tempPlace != null){
					tempPlace.getPlaceParser().StartElement(uri, localName, name, attributes);
				}
				break;
			case STATE_ACTIVITIES:
				if(tempActivityList != null){
					tempActivityList.getActivityParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}
		}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state){
			case STATE_RECOMMEND:
				tempHotPoiXmlParser.characters(ch, start, length);
				break;
			case PLACE:
				if(tempPlace != null){
					tempPlace.getPlaceParser().characters(ch, start, length);
				}
				break;
			case STATE_ACTIVITIES:
				if(tempActivityList != null){
					tempActivityList.getActivityParser().characters(ch, start, length);
				}
				break;
			}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch(state){
			case STATE_RECOMMEND:
				// Unlike place and activities, the recommend parser receives its own closing tag
				// before the check below.
				tempHotPoiXmlParser.endElement(uri, localName, name);
				
				if("recommend".equals(localName)){
					
					/*
					 * 只有推荐地点及其poi的id都不为null时才加入列表
					 * */
					if(tempHotPoi != null && tempHotPoi.getPoi() != null && tempHotPoi.getPoi().getId() != null){
						HotPois.this.getHotPoisVector().add(tempHotPoi);
					}
					// Rejected and accepted recommendations are both cleared here, and the state
					// returns to the root either way.
					tempHotPoi = null;
					tempHotPoiXmlParser = null;
					
					state = STATE_ROOT;
				}
				break;
				
			case PLACE:
				// The place end tag is handled before forwarding; tempPlace is null by then, so
				// the Place parser never receives it.
				if("place".equals(localName)){
					HotPois.this.setPlace(tempPlace);
					tempPlace = null;
					state = STATE_ROOT;
				}
				
				if(tempPlace != null){
					tempPlace.getPlaceParser().endElement(uri, localName, name);
				}
				break;
			case STATE_ACTIVITIES:
				// The activities end tag follows the same order as place, so the activity list
				// parser does not see it.
				if("activities".equals(localName)){
					HotPois.this.setActivityList(tempActivityList);
					tempActivityList = null;
					
					state = STATE_ROOT;
				}
				if(tempActivityList != null){
					tempActivityList.getActivityParser().endElement(uri, localName, name);
				}
				break;
			}
		}
		
	}
	
}
