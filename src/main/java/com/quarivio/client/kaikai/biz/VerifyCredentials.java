/*
 * Parses a login verification response with SAX and keeps what it finds in this object's fields
 * for reading through the getters. The handler starts at state 0 and enters LOGIN on the login
 * root. The user, version, recommends and coupons sections are handed to their value objects' own
 * parsers, while achievement and requests are read here into string lists. Any other child of
 * login has its text buffered, and message, ppns, pts and mentionmes are stored from it when they
 * close.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.User;
import com.quarivio.client.kaikai.vo.Version;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 验证有效性，成功后返回相关信息
 */
public class VerifyCredentials extends Base {
	// 用户信息
	private User user;

	/**
	 * Text of the ppns element under login, stored as received.
	 */
	private String ppns;
	
	/**
	 * Text of the pts element under login, stored as received.
	 */
	private String pts;
	
	// 版本
	private Version version;
	
	// 成就
	private List<String> achievementList;

	// 好友申请和私信
	private List<String> requestList;

	// 优惠券
	private Coupons coupons;

	// 推荐
	private Statuses statuses;
	
	// 提到我的动弹
	private String mentionmes;
	
	public String getMentionmes() {
		return mentionmes;
	}

	public void setMentionmes(String mentionmes) {
		this.mentionmes = mentionmes;
	}

	/**
	 * Text of the message element under login; set only when that element appears.
	 */
	private String message;
	
	public Statuses getStatuses() {
		return statuses;
	}

	public void setStatuses(Statuses statuses) {
		this.statuses = statuses;
	}

	/**
	 * @return the coupons
	 */
	public Coupons getCoupons() {
		return coupons;
	}

	/**
	 * @param coupons
	 *            the coupons to set
	 */
	public void setCoupons(Coupons coupons) {
		this.coupons = coupons;
	}

	/**
	 * Null until an achievement section is parsed; afterwards it holds one entry per message
	 * element inside it, in document order.
	 */
	public List<String> getAchievements() {
		return achievementList;
	}

	public void setAchievements(List<String> achievements) {
		this.achievementList = achievements;
	}

	/**
	 * Each entry is the text of one child of requests, prefixed with "fr" for fr_message or "dm"
	 * for dm_message. Null until a requests section is parsed.
	 */
	public List<String> getRequests() {
		return requestList;
	}

	public void setRequest(List<String> requests) {
		this.requestList = requests;
	}

	/**
	 * @return the version
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(Version version) {
		this.version = version;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		// A new handler is made on each call, but it writes its results into this object's fields.
		return new MyDefaultHandler();
	}
	
	protected class MyDefaultHandler extends
			com.quarivio.client.kaikai.biz.Base.ProtocolErrorHandler {
		private static final int LOGIN = 1; // 正在处理LOGIN标签
		private static final int USER = 2; // 正在处理USER标签
		private static final int ACHIEVEMENT = 3; // 正在处理ACHIEVEMENT标签
		private static final int REQUESTS = 4; // 正处于requests状态
		private static final int ACTIVITY = 5;
		private static final int VERSION = 6; // 正在处理VERSION标签
		private static final int RECOMMENDS = 7; // 正在处理RECOMMENDS标签
		private static final int COUPONS = 8; // 正在处理COUPONS标签

		// 临时对象，用完毕之后就要置为null
		private User tempUser = null;
		private Statuses tempStatuses;
		/**
		 * Filled while in ACHIEVEMENT and handed to setAchievements when that section closes,
		 * after which the handler drops its own reference.
		 */
		private ArrayList<String> tempAchievementList = new ArrayList<String>(); // 成就列表
		/**
		 * Filled while in REQUESTS and handed to setRequest when that section closes.
		 */
		private ArrayList<String> tempRequestList = new ArrayList<String>(); // 申请列表
		private Coupons tempCoupons;
		private Version tempVersion;
		private StringBuffer buffer = null;
		private ProtocolError tempError = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			switch (state) {
			case 0:
				if ("login".equals(localName)) {
					state = LOGIN;
				}
				break;
			// Child tags of login that open a section change state. Any other child gets a new
			// buffer, so its text is captured by the LOGIN case of characters and stored when it
			// closes.
			case LOGIN:
				if ("user".equals(localName)) {
					// 初始化一个User对象用以存储用户信息
					tempUser = new User();
					// 重置状态为USER
					state = USER;
				} else if ("achievement".equals(localName)) {
					state = ACHIEVEMENT;
				} else if ("requests".equals(localName)) {
					// 转入REQUESTS状态
					state = REQUESTS;
				} else if ("coupons".equals(localName)) {
					tempCoupons = new Coupons();
					state = COUPONS;
				} else if ("version".equals(localName)) {
					tempVersion = new Version();
					state = VERSION;// 进入version标签
				} else if ("recommends".equals(localName)) {
					tempStatuses = new Statuses();
					state = RECOMMENDS;
				} else {
					// 其他标签的内容由buffer缓存
					buffer = new StringBuffer();
				}
				break;
			case USER:
				if (tempUser != null) {
					tempUser.getUserParser().StartElement(uri, localName,
							qName, attributes);
				}
				break;
			// A fresh buffer for each start tag, so each message inside achievement starts empty.
			case ACHIEVEMENT:
				// 如果标签有内容，那么记录标签内的内容
				buffer = new StringBuffer();
				break;
			// The prefix goes in before any text, so <dm_message>2</dm_message> becomes "dm2".
			// Other child tags get a buffer with no prefix.
			case REQUESTS:
				// 如果标签有内容，那么记录标签内的内容
				buffer = new StringBuffer();
				// 如果此标签有内容，那么分别区分好友申请和私信
				if ("fr_message".equals(localName)) {
					buffer.append("fr");
				} else if ("dm_message".equals(localName)) {
					buffer.append("dm");
				}
				break;
			case VERSION:// 如果当前处于version标签
				tempVersion.getVersionParser().StartElement(uri, localName,
						qName, attributes);
				break;
			case RECOMMENDS:
				tempStatuses.getStatusesParser().StartElement(uri, localName,
						qName, attributes);
				break;
			case COUPONS:// 如果当前处于优惠券
				tempCoupons.getCouponParser().StartElement(uri, localName,
						qName, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case USER: // 如果目前处于USER
				if (tempUser != null) {
					tempUser.getUserParser().characters(ch, start, length);
				}
				break;
			case ACHIEVEMENT:
				if (buffer != null)
					buffer.append(ch, start, length);
				break;
			case REQUESTS:
				if (buffer != null)
					buffer.append(ch, start, length);
				break;
			case VERSION:// 如果当前处于version
				tempVersion.getVersionParser().characters(ch, start, length);
				break;
			case LOGIN: // 如果LOGIN中有内容
				if (buffer != null) {// 当前在对此元素的内容进行接管
					buffer.append(ch, start, length);
				}
				break;
			case RECOMMENDS:// 如果当前处于活动推荐
				tempStatuses.getStatusesParser().characters(ch, start, length);
				break;
			case COUPONS:
				tempCoupons.getCouponParser().characters(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			switch (state) {
			// Any closing tag while in LOGIN clears the buffer, but only the four names below are
			// stored; for example, <pts>30</pts> calls setPts("30"). Closing login itself matches
			// none of them and leaves state at LOGIN.
			case LOGIN:
				if ("message".equals(localName)) {
					setMessage(buffer.toString());
				} else if ("ppns".equals(localName)) {
					setPpns(buffer.toString());
				} else if ("pts".equals(localName)) {
					setPts(buffer.toString());
				}else if ("mentionmes".equals(localName)) {
					setMentionmes(buffer.toString());
				}
				buffer = null;
				break;
			case USER:
				if ("user".equals(localName)) {
					setUser(tempUser);
					tempUser = null;
					// 将状态设置回为LOGIN
					state = LOGIN;
				}
				if (tempUser != null) {
					tempUser.getUserParser().endElement(uri, localName, qName);
				}
				break;
			// Example: <achievement><message>A</message><message>B</message></achievement> gives
			// the list [A, B]. Whitespace between the messages is dropped because the buffer is
			// null there.
			case ACHIEVEMENT:
				if ("message".equals(localName)) {
					tempAchievementList.add(buffer.toString());
				}
				buffer = null;
				if ("achievement".equals(localName)) {
					setAchievements(tempAchievementList);
					tempAchievementList = null;
					state = LOGIN;
				}
				break;
			// Every closing child with a buffer adds one entry. By the time </requests> arrives,
			// the last child has already cleared the buffer, so the section end adds nothing.
			case REQUESTS:
				if (buffer != null) {
					tempRequestList.add(buffer.toString());
				}
				buffer = null;
				if ("requests".equals(localName)) {
					setRequest(tempRequestList);
					tempRequestList = null;
					state = LOGIN;
				}
				break;
			// Here the closing tag is forwarded before the check, so the Version parser also sees
			// </version>; the USER case uses the opposite order.
			case VERSION:// 如果解析完了version标签
				tempVersion.getVersionParser().endElement(uri, localName, qName);
				if ("version".equals(localName)) {
					setVersion(tempVersion);
					tempVersion = null;
					state = LOGIN;
				}
				break;
			// Same forward-then-check order as VERSION, so the Statuses parser also receives
			// </recommends>.
			case RECOMMENDS:// 解析完推荐了
				tempStatuses.getStatusesParser().endElement(uri, localName,
						qName);
				if ("recommends".equals(localName)) {
					setStatuses(tempStatuses);
					tempStatuses = null;
					state = LOGIN;
				}
				break;
			// Same forward-then-check order, so the coupon parser also receives </coupons> before
			// the object is stored.
			case COUPONS:// 解析完优惠券了
				tempCoupons.getCouponParser().endElement(uri, localName, qName);
				if ("coupons".equals(localName)) {
					setCoupons(tempCoupons);
					tempCoupons = null;
					state = LOGIN;
				}
				break;
			}
		}

	}

	/**
	 * @param ppns
	 *            the ppns to set
	 */
	public void setPpns(String ppns) {
		this.ppns = ppns;
	}

	/**
	 * @return the ppns
	 */
	public String getPpns() {
		return ppns;
	}

	/**
	 * @param pts the pts to set
	 */
	public void setPts(String pts) {
		this.pts = pts;
	}

	/**
	 * @return the pts
	 */
	public String getPts() {
		return pts;
	}

}
