/*
 * Collects ActivityDetail objects from an activity list element through an inner XML parser. In
 * the LIST state, an activity start tag creates a new ActivityDetail and switches to the ITEM
 * state. In ITEM, events go to that detail's own parser. The activity end tag appends the detail
 * to the vector and returns to LIST.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>活动列表实体类ActivityList</p>
 */
public class ActivityList {
	/** 活动列表 */
	private Vector<ActivityDetail> activities = new Vector<ActivityDetail>();
	
	/** 解析类 **/
	private XmlParser activityParser = new XmlParser();

	public XmlParser getActivityParser() {
		return activityParser;
	}
	
	public Vector<ActivityDetail> getActivities() {
		return activities;
	}
	
	public void setActivities(Vector<ActivityDetail> activities) {
		this.activities = activities;
	}

	/**
	 * Replacing the parser drops the state of any parse in progress on the old one.
	 */
	public void setActivityParser(
			  XmlParser activityParser) {
			this.activityParser = activityParser;
	}
	
	/**
	 * <p>SAX解析类</p>
	 * <p>活动列表解析类</p>
	 */
	public class XmlParser implements XmlParserInterface {

		/** 列表 */
		private static final int LIST = 1;
		/** 列表项 */
		private static final int ITEM = 2;
		
		/** 当前解析状态 */
		private int state = LIST;
		
		// 临时变量
		private ActivityDetail tempActivity = null;
		
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case LIST:
				// The activity start tag itself is not forwarded, so the detail's parser sees only
				// the tags inside it.
				if ("activity".equals(localName)) {
					tempActivity = new ActivityDetail();
					state = ITEM;
				}
				break;
			case ITEM:
				if (tempActivity != null)
					tempActivity.getActivityXmlParser().StartElement(uri, localName,
							name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text is forwarded only while an activity is open; text between activities is
			// dropped.
			if (tempActivity != null)
				tempActivity.getActivityXmlParser().characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM:
				// End tags seen in the LIST state are ignored. Here the item is stored and cleared
				// before forwarding, so the detail's parser never sees the closing activity tag.
				if ("activity".equals(localName)) {
					getActivities().add(tempActivity);
					tempActivity = null;
					state = LIST;
				}

				if (tempActivity != null)
					tempActivity.getActivityXmlParser().endElement(uri, localName, name);
				break;
			}
		}
	}

}
