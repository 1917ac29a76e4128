/*
 * Holds badges and a karma string parsed from an achievements element. The inner parser starts in
 * the root state. A karma start tag opens a text buffer, and a badges start tag creates a Badges
 * object whose parser then receives every event until the badges end tag. Leaving either sub-state
 * stores the collected value through the outer setters and returns to the root state.
 */
package com.quarivio.client.kaikai.vo;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>成就信息实体类Achievement</p>
 * 
 */
public class Achievements implements Serializable {
	private Badges badges;
	private String karma;
	/** 解析类 */
	private XmlParser achievementsParser = new XmlParser();

	public Badges getBadges() {
		return badges;
	}

	public void setBadges(Badges badges) {
		this.badges = badges;
	}


	public String getKarma() {
		return karma;
	}

	public void setKarma(String karma) {
		this.karma = karma;
	}

	public XmlParser getAchievementsParser() {
		return achievementsParser;
	}

	/**
	 * <p>SAX解析类</p>
	 * <p>Achievement的解析类</p>
	 */
	public class XmlParser implements XmlParserInterface {

		/** state root */
		public static final int STATE_ROOT = 0;
		/** state badges */
		public static final int STATE_BADGES = 8;
		/** state karma */
		public static final int STATE_KARMA = 9;
		public static final int MESSAGE = 10;

		// ///////////////////////////////////////////
		/** tag: badges */
		public static final String NODE_BADGES = "badges";
		/** tag: karma */
		public static final String NODE_KARMA = "karma";

		/**
		 * The state moves only between STATE_ROOT and one sub-state at a time; the sub-states
		 * never nest.
		 */
		private int state = STATE_ROOT;

		/** 开始xml节点 */
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {

			switch (state) {
			// Only karma and badges are recognised at the root; other tags are ignored, and their
			// text is not kept because characters acts only in the badges and karma states.
			case STATE_ROOT:// <achievements>
				if (NODE_KARMA.equals(localName)) {
					strBuilder = new StringBuilder();
					state = STATE_KARMA;
				} else if (NODE_BADGES.equals(localName)) {
					tempBadges = new Badges();
					state = STATE_BADGES;
				}
				break;
			case STATE_BADGES:// <badges>
				tempBadges.getBadgesParser().StartElement(uri, localName, name,
						attributes);
				break;
			}

		}

		/** 解析的xml内容 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case STATE_BADGES:
				tempBadges.getBadgesParser().characters(ch, start, length);
				break;
			// Text can arrive in several calls, so it is appended; for example, "12" then "3"
			// gives a karma of "123".
			case STATE_KARMA:
				strBuilder.append(ch, start, length);
				break;
			}
		}

		/** 结束xml节点 */
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			// The end event is forwarded before the name check, so the Badges parser also sees its
			// own closing badges tag.
			case STATE_BADGES:// <badges>
				tempBadges.getBadgesParser()
						.endElement(uri, localName, name);
				if (NODE_BADGES.equals(localName)) {
					setBadges(tempBadges);
					tempBadges = null;
					state = STATE_ROOT;
				}
				break;
			// Any end tag seen in this state closes karma, so karma is read as plain text with no
			// child elements.
			case STATE_KARMA:
				setKarma(strBuilder.toString());
				strBuilder = null;
				state = STATE_ROOT;
				break;

			}
		}

		// /////////////////////TEMP////////////////////
		/** tag:badges temp */
		private Badges tempBadges;
		/**
		 * These temporaries hold data between events and are nulled once their value has been
		 * handed to the outer object.
		 */
		private StringBuilder strBuilder;

	}

}
