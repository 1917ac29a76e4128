/*
 * Holds one user's full profile and fills it from XML events through the inner XmlParser, a small
 * state machine. In the top-level state, each child element's text is gathered into a buffer and
 * stored through a setter when the element closes. The last_checkin and bind_sns elements switch
 * the parser into nested states. Inside those states, poi_simple and sns elements are handed to
 * the parsers of fresh PoiSimple and SNS objects until their closing tag, when the finished object
 * is attached to this user. Most values are kept as the raw element text.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 开开用户
 */
public class User extends UserConcise{
	
	/**
	 * Non-static, so it writes into the enclosing User. Its state and buffer persist between
	 * calls, so events for one user element must arrive in document order through this one
	 * instance.
	 */
	public class XmlParser implements XmlParserInterface{
		/**
		 * Starts in USER, the state for direct children of the user element.
		 */
		private int state = USER;
		/**
		 * Text of the element being read. It is null between elements, so characters between tags
		 * are dropped.
		 */
		private StringBuffer buffer = null;

		/**
		 * USER reads scalar fields, LAST_CHECKIN reads inside last_checkin, POI_SIMPLE forwards to
		 * tempPoiSimple, BIND_SNS reads inside bind_sns, and SNS forwards to tempSNS.
		 */
		private static final int USER = 1;
		private static final int LAST_CHECKIN = 2;
		private static final int POI_SIMPLE = 3;
		private static final int BIND_SNS = 4;
		private static final int SNS = 5;
		
		/**
		 * The poi_simple object being built; it is non-null only while in POI_SIMPLE.
		 */
		private PoiSimple tempPoiSimple = null;
		/**
		 * The sns object being built; it is non-null only while in SNS.
		 */
		private SNS tempSNS=null;
		
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case USER:
				// An opening last_checkin marks the user as having one, even if no poi_simple
				// follows inside it.
				if("last_checkin".equals(localName)){
					User.this.setLast_checkin(true);
					state = LAST_CHECKIN;
				}else if("bind_sns".equals(localName)){
					state=BIND_SNS;
				}else {
					// Any other tag, known or not, opens a fresh buffer; endElement ignores names
					// it does not recognise.
					buffer = new StringBuffer();
				}
				break;
			case LAST_CHECKIN:
				if("poi_simple".equals(localName)){
					tempPoiSimple = new PoiSimple();
					state = POI_SIMPLE;
				}else{
					buffer = new StringBuffer();
				}
				break;
			case POI_SIMPLE:
				// Children of poi_simple go to the PoiSimple's parser. The poi_simple tag itself
				// is not forwarded, either here at its start or in endElement at its close.
				if (tempPoiSimple != null) {
					tempPoiSimple.getPoiSimpleParser().StartElement(uri,
							localName, User.this.name, attributes);
				}
				break;
			case BIND_SNS:
				// Each sns element gets its own SNS object. Other tags directly under bind_sns get
				// a buffer whose text is discarded when they close.
				if("sns".equals(localName)){
					tempSNS=new SNS();
					state=SNS;
				}else{
					buffer = new StringBuffer();
				}
			break;
			case SNS:
				if(tempSNS!=null)
				tempSNS.getPoiSimpleParser().StartElement(uri,
						localName, User.this.name, attributes);
			break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text is kept only while a buffer is open, so characters after a closing tag and
			// before the next opening tag in the same state are lost.
			switch (state) {
			case USER:
				if (buffer != null) buffer.append(ch, start, length);
				break;
			case LAST_CHECKIN:
				if (buffer != null) buffer.append(ch, start, length);
				break;
			case POI_SIMPLE:
				if (tempPoiSimple != null) {
					tempPoiSimple.getPoiSimpleParser().characters(ch, start,
							length);
				}
				break;
			case BIND_SNS:
				if (buffer != null) buffer.append(ch, start, length);
				break;
			case SNS:
				if(tempSNS!=null)
				tempSNS.getPoiSimpleParser().characters(ch, start,
						length);
			break;
			default:
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case USER:
				// Text is stored as received, without trimming: <id> 5 </id> gives the id " 5 ".
				if ("id".equals(localName)) {
					User.this.setId(buffer.toString());
				} else if ("str_id".equals(localName)) {
					User.this.setStr_id(buffer.toString());
				} else if ("name".equals(localName)) {
					User.this.setName(buffer.toString());
				} else if ("screen_name".equals(localName)) {
					User.this.setScreen_name(buffer.toString());
				} else if ("gender".equals(localName)) {
					User.this.setGender(buffer.toString());
				} else if ("age".equals(localName)) {
					User.this.setAge(buffer.toString());
				} else if ("location".equals(localName)) {
					User.this.setLocation(buffer.toString());
				} else if ("description".equals(localName)) {
					User.this.setDescription(buffer.toString());
				} else if ("profile_image_url".equals(localName)) {
					User.this.setProfile_image_url(buffer.toString());
				} else if ("rp".equals(localName)) {
					User.this.setRp(buffer.toString());
				} else if ("url".equals(localName)) {
					User.this.setUrl(buffer.toString());
				} else if ("protected".equals(localName)) {
					// Only the exact lower-case text true sets the flag; True or 1 gives false.
					// The same rule applies to friend, following and block.
					User.this
							.setProtect("true".equals(buffer.toString()) ? true
									: false);
				} else if ("friend".equals(localName)) {
					User.this
							.setFriend("true".equals(buffer.toString()) ? true
									: false);
				} else if ("following".equals(localName)) {
					User.this
							.setFollowing("true".equals(buffer.toString()) ? true
									: false);
				} else if ("block".equals(localName)) {
					User.this
							.setBlock("true".equals(buffer.toString()) ? true
									: false);
				} else if ("sync_sns".equals(localName)) {
					// Empty text leaves sync_sns unchanged. Other text goes through
					// Integer.valueOf, so text that is not numeric, or is padded like " 1", throws
					// NumberFormatException out of endElement.
					if(!"".equals(buffer.toString()))User.this.setSync_sns(Integer.valueOf(buffer
							.toString()));
				} else if ("friends_count".equals(localName)) {
					User.this.setFriends_count(buffer.toString());
				} else if ("favourites_count".equals(localName)) {
					User.this.setFavourites_count(buffer.toString());
				}  else if ("poi_favourites_count".equals(localName)) {
					User.this.setPoi_favourites_count(buffer.toString());
				} else if ("statuses_count".equals(localName)) {
					User.this.setStatuses_count(buffer.toString());
				} else if ("checkins_count".equals(localName)) {
					User.this.setCheckins_count(buffer.toString());
				} else if ("crowns_count".equals(localName)) {
					User.this.setCrowns_count(buffer.toString());
				} else if ("followers_count".equals(localName)) {
					User.this.setFollowers_count(buffer.toString());
				} else if ("tips_count".equals(localName)) {
					User.this.setTips_count(buffer.toString());
				} else if ("ping".equals(localName)) {
					User.this.setPing(buffer.toString());
				} else if ("birthday".equals(localName)) {
					User.this.setBirthday(buffer.toString());
				}else if ("badges_count".equals(localName)) {
					User.this.setBadgesCount(buffer.toString());
				}else if ("treasures_count".equals(localName)) {
					User.this.setTreasuresCount(buffer.toString());
				}else if ("relation".equals(localName)) {
					User.this.setRelation(buffer.toString());
				}else if("home_show".equals(localName)){
					String home_showString=buffer.toString();
					// Unlike the flags above, parseBoolean ignores case, so True sets home_show to
					// true. Empty text keeps the previous value.
					if(home_showString!=null&&!"".equals(home_showString)){
						User.this.setHome_show(Boolean.parseBoolean(home_showString));
					}
				}else if("avatar_large".equals(localName)){
					User.this.setAvatar_large(buffer.toString());
				}else if("todos".equals(localName)){
					User.this.setTodos_count(buffer.toString());
				}
				// Closing any element clears the buffer, so text after the close and before the
				// next start is ignored.
				buffer = null;
				break;
			case LAST_CHECKIN:
				// Closing last_checkin returns to USER. Of its children, only create_at's text is
				// kept, as the last check-in time.
				if ("last_checkin".equals(localName)) {
					state = USER;
				}
				if ("create_at".equals(localName)) {
					User.this.setLast_time(buffer.toString());
				}
				buffer = null;
				break;
			case POI_SIMPLE:
				// The closing poi_simple is handled before any forwarding: the object is attached
				// as the last place and cleared, so the check below does not forward this tag.
				if ("poi_simple".equals(localName)) {
					User.this.setLast_place(tempPoiSimple);
					tempPoiSimple = null;
					state = LAST_CHECKIN;
				}
				if (tempPoiSimple != null) {
					tempPoiSimple.getPoiSimpleParser().endElement(uri,
							localName, name);
				}
				break;
			case BIND_SNS:
				// Closing bind_sns returns to USER; the text of non-sns children is thrown away
				// here.
				if("bind_sns".equals(localName)){
					state=USER;
				}
				buffer = null;
				break;
			case SNS:
				if("sns".equals(localName)){
					// Each finished SNS is appended to bindsns. Nothing here clears that vector,
					// so a second user element parsed into the same User adds further entries.
					if(tempSNS!=null) bindsns.add(tempSNS);
					tempSNS=null;
					state=BIND_SNS;
				}
				if (tempSNS!=null) {
					tempSNS.getPoiSimpleParser().endElement(uri,
							localName, name);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Counts are kept as the raw element text, not as parsed numbers.
	 */
	private String friends_count;//检索查看用户的好友数
	private String favourites_count;
	private String poi_favourites_count;//喜欢的地点数
	private String statuses_count;
	private String checkins_count;
	private String crowns_count;
	private String followers_count;
	private String tips_count;
	private String url;//检索查看用户的个人主页地址
	private String ping;//坚持指数
	private String todos_count;//待办数目
	private String relation;//检索查看用户关系
	/**
	 * Filled in document order by the parser's SNS state.
	 */
	private Vector<SNS> bindsns=new Vector<SNS>();//线上用户账号绑定
	/**
	 * Stays 0 unless a non-empty sync_sns element is parsed.
	 */
	private int sync_sns;//检索查看用户是否绑定sns
	private String badges_count;//徽章数量
	private String treasures_count;//寻宝个数
	private String avatar_large;//大头像
	
	/**
	 * One parser per User, created with it; it carries its parse state from call to call.
	 */
	private XmlParser userParser = new XmlParser();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(String friends_count) {
		this.friends_count = friends_count;
	}

	public String getFavourites_count() {
		return favourites_count;
	}

	public void setFavourites_count(String favourites_count) {
		this.favourites_count = favourites_count;
	}

	public String getStatuses_count() {
		return statuses_count;
	}

	public void setStatuses_count(String statuses_count) {
		this.statuses_count = statuses_count;
	}

	public String getCheckins_count() {
		return checkins_count;
	}

	public void setCheckins_count(String checkins_count) {
		this.checkins_count = checkins_count;
	}

	public String getCrowns_count() {
		return crowns_count;
	}

	public void setCrowns_count(String crowns_count) {
		this.crowns_count = crowns_count;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

	public String getTips_count() {
		return tips_count;
	}

	public void setTips_count(String tips_count) {
		this.tips_count = tips_count;
	}

	/**
	 * Returns the same parser on every call; callers forward the events of this user's child
	 * elements into it.
	 */
	public XmlParser getUserParser() {
		return userParser;
	}

	public String getPing() {
		return ping;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}


	public String getBadgesCount() {
		return badges_count;
	}

	public void setBadgesCount(String badges_count) {
		this.badges_count = badges_count;
	}

	public String getTreasuresCount() {
		return treasures_count;
	}

	public void setTreasuresCount(String treasures_count) {
		this.treasures_count = treasures_count;
	}

	public int getSync_sns() {
		return sync_sns;
	}

	public void setSync_sns(int sync_sns) {
		this.sync_sns = sync_sns;
	}

	/**
	 * Overrides the UserConcise accessor, so relation is read from this class's own field.
	 */
	@Override
	public String getRelation() {
		return relation;
	}

	@Override
	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector<SNS> getBindSNS() {
		return bindsns;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getTodos_count() {
		return todos_count;
	}

	public void setTodos_count(String todos_count) {
		this.todos_count = todos_count;
	}
	

	public String getPoi_favourites_count() {
		return poi_favourites_count;
	}

	public void setPoi_favourites_count(String poi_favourites_count) {
		this.poi_favourites_count = poi_favourites_count;
	}
}
