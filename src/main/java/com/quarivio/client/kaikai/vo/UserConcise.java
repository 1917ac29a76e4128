/*
 * Holds a user's summary fields and fills them from XML through a two-state parser. In the normal
 * state each start tag opens a buffer and text is appended to it. The end tag then stores the text
 * in the field the tag names, turning friend, block and home_show into booleans. A from start tag
 * creates a StatusFrom and switches to the second state, passing events to that object's parser
 * until the from end tag stores it. Fields such as age, location, birthday and last_place have
 * setters but no branch here.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import android.graphics.Bitmap;

/**
 * 用户简要信息，User 的父类
 */
public class UserConcise {
	private String id;
	private String str_id;
	protected String name;//User 的解析器直接读取
	private String screen_name;
	private String gender;
	private String age;
	private String location;
	private String description;
	private String profile_image_url;
	/**
	 * Set only through setProfile_image; the parser fills profile_image_url, never this bitmap.
	 */
	private Bitmap profile_image;
	private String rp;
	private boolean protect;
	private boolean friend;
	private boolean following;
	private boolean block;
	private String birthday;
	private boolean home_show;
	private String last_time;
	private boolean last_checkin;
	private PoiSimple last_place;
	private String relation;
	private StatusFrom from;
	private String vistorCount;//在该地点的签到次数
	private String vistorTime;//在该地点的最后签到时间

	private XmlParser userConciseParser = new XmlParser();

	/**
	 * 解析 user_concise 的子元素（父解析器不转发本元素的起止标签），from 交给 StatusFrom。
	 */
	public class XmlParser implements XmlParserInterface {
		private static final int USER_CONCISE = 1;
		private static final int FROM = 2;
		/**
		 * Starts in USER_CONCISE and returns to it after each from element, so elements after from
		 * are read normally again.
		 */
		private int state = USER_CONCISE;
		private StringBuffer buffer = null;
		/**
		 * Non-null only while state is FROM; it receives the nested events and is handed to
		 * setFrom when from closes.
		 */
		private StatusFrom tempFrom = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// While in FROM, start tags go to the StatusFrom parser. The from start tag itself is
			// not forwarded, so that parser sees only the children.
			if (state == FROM) {
				tempFrom.getStatusFromParser().StartElement(uri, localName, name, attributes);
			} else if ("from".equals(localName)) {
				tempFrom = new StatusFrom();
				state = FROM;
			} else {
				// Each other start tag discards earlier text, so the enclosing tag's whitespace
				// never mixes into a child's value.
				buffer = new StringBuffer();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (state == FROM) {
				tempFrom.getStatusFromParser().characters(ch, start, length);
			} else if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (state == FROM) {
				// The first from end tag ends the state, stores the finished StatusFrom and drops
				// the reference, so a later from gets a fresh object.
				if ("from".equals(localName)) {
					setFrom(tempFrom);
					tempFrom = null;
					state = USER_CONCISE;
				} else {
					tempFrom.getStatusFromParser().endElement(uri, localName, name);
				}
				// Returning keeps end tags inside from away from the buffer logic below.
				return;
			}
			// A null buffer means this end tag closes something whose text was already taken, so
			// nothing is stored.
			if (buffer == null) {
				return;
			}
			String value = buffer.toString();
			if ("id".equals(localName)) {
				setId(value);
			} else if ("str_id".equals(localName)) {
				setStr_id(value);
			} else if ("name".equals(localName)) {
				setName(value);
			} else if ("screen_name".equals(localName)) {
				setScreen_name(value);
			} else if ("gender".equals(localName)) {
				setGender(value);
			} else if ("description".equals(localName)) {
				setDescription(value);
			} else if ("profile_image_url".equals(localName)) {
				setProfile_image_url(value);
			} else if ("rp".equals(localName)) {
				setRp(value);
			} else if ("relation".equals(localName)) {
				setRelation(value);
			} else if ("friend".equals(localName)) {
				// Only the exact text "true" gives true; "1", "TRUE" or an empty element all give
				// false.
				setFriend("true".equals(value));
			} else if ("block".equals(localName)) {
				setBlock("true".equals(value));
			} else if ("home_show".equals(localName)) {
				setHome_show("true".equals(value));
			} else if ("visit_count".equals(localName)) {
				setVistorCount(value);
			} else if ("visit_time".equals(localName)) {
				setVistorTime(value);
			}
			buffer = null;
		}
	}

	/**
	 * Returns the one parser created with this object, so its state, including an unfinished from,
	 * persists across calls.
	 */
	public XmlParser getUserConciseParser() {
		return userConciseParser;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStr_id() {
		return str_id;
	}

	public void setStr_id(String str_id) {
		this.str_id = str_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public Bitmap getProfile_image() {
		return profile_image;
	}

	public void setProfile_image(Bitmap profile_image) {
		this.profile_image = profile_image;
	}

	public String getRp() {
		return rp;
	}

	public void setRp(String rp) {
		this.rp = rp;
	}

	public void setProtect(boolean protect) {
		this.protect = protect;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public boolean isHome_show() {
		return home_show;
	}

	public void setHome_show(boolean home_show) {
		this.home_show = home_show;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public void setLast_checkin(boolean last_checkin) {
		this.last_checkin = last_checkin;
	}

	public PoiSimple getLast_place() {
		return last_place;
	}

	public void setLast_place(PoiSimple last_place) {
		this.last_place = last_place;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public StatusFrom getFrom() {
		return from;
	}

	public void setFrom(StatusFrom from) {
		this.from = from;
	}

	public String getVistorCount() {
		return vistorCount;
	}

	public void setVistorCount(String vistorCount) {
		this.vistorCount = vistorCount;
	}

	public String getVistorTime() {
		return vistorTime;
	}

	public void setVistorTime(String vistorTime) {
		this.vistorTime = vistorTime;
	}
}
