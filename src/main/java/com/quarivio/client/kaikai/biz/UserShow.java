/*
 * Parses a user-space XML response with SAX and keeps each section as a value object, read back
 * later through the getters. getDefaultHandler returns a new handler whose state machine starts at
 * 0 and moves to USERSPACE on the userspace root. From USERSPACE it enters one state per known
 * section. Inside a section, every event is forwarded to that section's own parser object. On the
 * section's closing tag, the object is stored through the matching setter and the handler returns
 * to the parent state. Short text elements directly under userspace are collected in a buffer and
 * stored as plain strings.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Badges;
import com.quarivio.client.kaikai.vo.Crowns;
import com.quarivio.client.kaikai.vo.MyTreasures;
import com.quarivio.client.kaikai.vo.Photos;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.User;
import com.quarivio.client.kaikai.vo.UserConcises;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 返回用户的详细信息
 */
public class UserShow extends Base{

	// 用户信息
	private User user;

	// 皇冠
	private Crowns crowns;
	
	// 勋章
	private Badges badges;

	// 动弹列表
	private Statuses statuses;

	// 好友列表
	private UserConcises friends;

	// 关注的人列表
	private UserConcises followings;

	// 粉丝列表
	private UserConcises followers;
	
	// 宝物
	private MyTreasures myTreasures;
	
	// 公共好友数
	private String common_friends_count;
	
	// 照片
	private Photos photos;
	/**
	 * Text of the photos_count element, stored exactly as received with no conversion to a number;
	 * it stays null when the response has no such element.
	 */
	private String PhotosCount;
	
	// 共同好友的列表
	private UserConcises common_friends;
	
	// mentionmes.提到我的动弹
	private String mentionmes;
	
	// tips标签的内容，用动弹list保存
	private Statuses niceTips;
	
	/**
	 * @return the myTreasures
	 */
	public MyTreasures getMyTreasures() {
		return myTreasures;
	}

	/**
	 * @param myTreasures the myTreasures to set
	 */
	public void setMyTreasures(MyTreasures myTreasures) {
		this.myTreasures = myTreasures;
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

	/**
	 * @return the crowns
	 */
	public Crowns getCrowns() {
		return crowns;
	}

	/**
	 * @param crowns
	 *            the crowns to set
	 */
	public void setCrowns(Crowns crowns) {
		this.crowns = crowns;
	}

	/**
	 * @return the badges
	 */
	public Badges getBadges() {
		return badges;
	}

	/**
	 * @param badges
	 *            the badges to set
	 */
	public void setBadges(Badges badges) {
		this.badges = badges;
	}

	/**
	 * @return the statuses
	 */
	public Statuses getStatuses() {
		return statuses;
	}

	/**
	 * @param statuses
	 *            the statuses to set
	 */
	public void setStatuses(Statuses statuses) {
		this.statuses = statuses;
	}

	/**
	 * @return the friends
	 */
	public UserConcises getFriends() {
		return friends;
	}

	/**
	 * @param friends
	 *            the friends to set
	 */
	public void setFriends(UserConcises friends) {
		this.friends = friends;
	}

	/**
	 * @return the followings
	 */
	public UserConcises getFollowings() {
		return followings;
	}

	/**
	 * @param followings
	 *            the followings to set
	 */
	public void setFollowings(UserConcises followings) {
		this.followings = followings;
	}

	/**
	 * @return the followers
	 */
	public UserConcises getFollowers() {
		return followers;
	}

	/**
	 * @param followers
	 *            the followers to set
	 */
	public void setFollowers(UserConcises followers) {
		this.followers = followers;
	}

	/**
	 * Holds the text of common_friends_count as a string, so "3" stays "3"; null when the element
	 * was not present.
	 */
	public String getCommon_friends_count() {
		return common_friends_count;
	}

	/**
	 * Called by the handler when common_friends_count closes, with whatever text the buffer
	 * collected between its tags.
	 */
	public void setCommon_friends_count(String commonFriendsCount) {
		common_friends_count = commonFriendsCount;
	}

	public Photos getPhotos() {
		return photos;
	}

	public void setPhotos(Photos photos) {
		this.photos = photos;
	}

	public String getPhotosCount() {
		return PhotosCount;
	}

	public void setPhotosCount(String photosCount) {
		PhotosCount = photosCount;
	}

	public UserConcises getCommon_friends() {
		return common_friends;
	}

	public void setCommon_friends(UserConcises commonFriends) {
		common_friends = commonFriends;
	}

	/**
	 * Text of the mentionmes element directly under userspace, kept as a string rather than
	 * parsed.
	 */
	public String getMentionmes() {
		return mentionmes;
	}

	public void setMentionmes(String mentionmes) {
		this.mentionmes = mentionmes;
	}

	/**
	 * Built from the tips section by the same Statuses parser that handles the statuses section,
	 * but stored separately from statuses.
	 */
	public Statuses getNiceTips() {
		return niceTips;
	}

	public void setNiceTips(Statuses niceTips) {
		this.niceTips = niceTips;
	}

	/**
	 * Each call returns a new handler with state 0 and empty temporaries, but that handler writes
	 * into this object's fields. Parsing a second response overwrites only the sections it
	 * contains; absent sections keep their earlier values.
	 */
	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	/**
	 * xml解析类
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		// 定义的状态分别为以下
		private static final int USERSPACE = 10; 
		/**
		 * State codes must stay distinct from each other and from 0, the state before userspace is
		 * seen. USERSPACE uses 10, while the sections use 1 to 9 and 11 to 13.
		 */
		private static final int USER = 1;
		private static final int ACHIEVEMENTS = 2;
		private static final int STATUSES = 3;
		private static final int FRIENDS = 4;
		private static final int FOLLOWINGS = 5;
		private static final int FOLLOWERS = 6;
		private static final int CROWNS = 7;
		private static final int TREASURES = 8;
		private static final int BADGES = 9;
		private static final int PHOTOS = 11;
		
		private static final int COMMON_FRIENDS = 12; // 共同好友的列表

		private static final int TIPS = 13; // tips标签，用动弹list保存
		
		// 临时对象，用完毕之后就要置为null
		User tempUser = null;

		Crowns tempCrowns = null;

		MyTreasures tempMyTreasures = null;
		
		Badges tempBadges = null;

		/**
		 * Shared by the STATUSES and TIPS states. Only one of them is active at a time, and each
		 * creates a fresh Statuses on entry, so the two results never mix.
		 */
		Statuses tempStatuses = null;

		/**
		 * Shared by FRIENDS, FOLLOWINGS, FOLLOWERS and COMMON_FRIENDS. Each entry creates a new
		 * UserConcises with its own constructor argument, and each exit hands it to a different
		 * setter.
		 */
		UserConcises tempUserConcises = null;
		
		Photos tempPhotos = null;

		/**
		 * Non-null only between the start and end of common_friends_count, photos_count or
		 * mentionmes, so whitespace between other userspace children is never collected.
		 */
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The base handler receives every start tag first, before this class dispatches on
			// state.
			super.startElement(uri, localName, qName, attributes);
			switch (state) {
			case 0: // 初始状态，还没进入userspace标签
				if ("userspace".equals(localName)) {
					state = USERSPACE;
				}
				break;
			// Section tags create their holder and switch state. The three text tags only open a
			// buffer and leave state at USERSPACE, so their text is caught by the USERSPACE case
			// in characters. Any other tag is ignored here.
			case USERSPACE:
				if ("user".equals(localName)) { // 发现user标签
					// 创建一个对象来保存解析结果
					tempUser = new User();
					// 转换状态为正处于User状态
					state = USER;
				} else if ("achievements".equals(localName)) {
					state = ACHIEVEMENTS;
				} else if ("statuses".equals(localName)) {
					tempStatuses = new Statuses();
					state = STATUSES;
				} else if ("friends".equals(localName)) {
					tempUserConcises = new UserConcises("friend");
					state = FRIENDS;
				} else if ("common_friends".equals(localName)) {
					tempUserConcises = new UserConcises("user_concise");
					state = COMMON_FRIENDS;
				}else if ("followings".equals(localName)) {
					tempUserConcises = new UserConcises(
							"following");
					state = FOLLOWINGS;
				} else if ("followers".equals(localName)) {
					tempUserConcises = new UserConcises(
							"follower");
					state = FOLLOWERS;
				} else if ("common_friends_count".equals(localName)) {
					buffer = new StringBuffer();
				} else if ("photos_count".equals(localName)) {
					buffer = new StringBuffer();
				} else if ("photos".equals(localName)) {
					tempPhotos = new Photos();
					state = PHOTOS;
				} else if ("mentionmes".equals(localName)) {
					buffer = new StringBuffer();
				} else if ("tips".equals(localName)) {
					tempStatuses = new Statuses();
					state = TIPS;
				}
				break;
			// Content inside photos goes to the parser returned by the Photos object's
			// getStatusesParser.
			case PHOTOS:
				if (tempPhotos != null) {
					tempPhotos.getStatusesParser().StartElement(uri, localName,
							qName, attributes);
				}
				break;
			case USER: // 当前正在处理User，直接交由User帮助类来处理
				if (tempUser != null) {
					tempUser.getUserParser().StartElement(uri, localName,
							qName, attributes);
				}
				break;
			case ACHIEVEMENTS: // 当前正在处理ACHIEVEMENTS，根据标签进入Crowns、Treasures或Badges状态
				if ("crowns".equals(localName)) { // 发现crowns标签
					tempCrowns = new Crowns();
					state = CROWNS; // 进入CROWNS状态
				} else if ("treasures".equals(localName)) { // 发现Treasure标签
					tempMyTreasures = new MyTreasures();

					state = TREASURES; // 进入Treasure状态
				} else if ("badges".equals(localName)) { // 发现badges标签
					tempBadges = new Badges();

					state = BADGES; // 进入Badges状态
				}
				break;
			case CROWNS: // 如果目前处于Crowns状态，那么将具体的处理移交给CrownsParser类
				if (tempCrowns != null) {
					tempCrowns.getCrownsParser().StartElement(uri, localName,
							qName, attributes);
				}
				break;
			case TREASURES: // 当前正在处理Treasure状态，将具体的处理移交给MyTreasuresParser类
				if (tempMyTreasures != null) {
					tempMyTreasures.getMyTreasuresParser().StartElement(uri,
							localName, qName, attributes);
				}
				break;
			case BADGES: // 当前正在处理Badges状态，将具体的处理移交给BadgesParser类
				if (tempBadges != null) {
					tempBadges.getBadgesParser().StartElement(uri, localName,
							qName, attributes);
				}
				break;
			case STATUSES: // 当前正在处理STATUSES，直接交由Status帮助类来处理
				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().StartElement(uri,
							localName, qName, attributes);
				}
				break;
			case TIPS: // 当前正在处理TIPS，直接交由Status帮助类来处理
				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().StartElement(uri,
							localName, qName, attributes);
				}
				break;
			case FRIENDS: // 当前正在处理FRIENDS，直接交由UserConcises帮助类来处理
			case FOLLOWINGS: // 当前正在处理FOLLOWINGS，直接交由UserConcises帮助类来处理
			case FOLLOWERS: // 当前正在处理FOLLOWERS，直接交由UserConcises帮助类来处理
			// All four list states take this one path because each of them fills tempUserConcises.
			case COMMON_FRIENDS: 
				if (tempUserConcises != null) {
					tempUserConcises.getUserConciseesParser().StartElement(uri,
							localName, qName, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text arriving in state 0, or in ACHIEVEMENTS outside crowns, treasures and badges,
			// matches no case and is dropped.
			switch (state) {
			case PHOTOS:
				if (tempPhotos != null) {
					tempPhotos.getStatusesParser().characters(ch, start, length);
				}
				break;
			case USER: // 当前正在处理User，直接交由User帮助类来处理
				if (tempUser != null) {
					tempUser.getUserParser().characters(ch, start, length);
				}
				break;
			case USERSPACE: // 当前正在处理userspace下的简单标签
				// 内容由StringBuffer缓存
				if (buffer != null)
					buffer.append(ch, start, length);
				break;
			case CROWNS: // 当前正在处理crowns
				if (tempCrowns != null) {
					tempCrowns.getCrownsParser().characters(ch, start, length);
				}
				break;
			case TREASURES: // 当前正在处理treasures
				if (tempMyTreasures != null) {
					tempMyTreasures.getMyTreasuresParser().characters(ch,
							start, length);
				}
				break;
			case BADGES: // 当前正在处理Badges状态，将具体的处理移交给BadgesParser类
				if (tempBadges != null) {
					tempBadges.getBadgesParser().characters(ch, start, length);
				}
				break;
			case STATUSES: // 当前正在处理STATUSES，直接交由Status帮助类来处理
				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().characters(ch, start,
							length);
				}
				break;
			case TIPS: // 当前正在处理TIPS，直接交由Status帮助类来处理
				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().characters(ch, start,
							length);
				}
				break;
			case FRIENDS: // 当前正在处理FRIENDS，直接交由UserConcises帮助类来处理
			case FOLLOWINGS: // 当前正在处理FOLLOWINGS，直接交由UserConcises帮助类来处理
			case FOLLOWERS: // 当前正在处理FOLLOWERS，直接交由UserConcises帮助类来处理
			case COMMON_FRIENDS: 
				if (tempUserConcises != null) {
					tempUserConcises.getUserConciseesParser().characters(ch,
							start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			switch (state) {
			// At this level a closing tag ends one of the buffered text elements: its text goes to
			// the setter and the buffer is cleared. For example, <photos_count>12</photos_count>
			// leads to setPhotosCount("12").
			case USERSPACE:
				if ("userspace".equals(localName)) {
					// Closing the root puts the handler back in its initial state 0.
					state = 0;
					return;
				} else if ("common_friends_count".equals(localName)) {
					if (buffer != null)
						setCommon_friends_count(buffer.toString()); // buffer不为空的时候调用本方法
					buffer = null;
				} else if ("photos_count".equals(localName)) {
					if (buffer != null)
						setPhotosCount(buffer.toString()); // buffer不为空的时候调用本方法
					buffer = null;
				} else if ("mentionmes".equals(localName)) {
					if (buffer != null) 
						setMentionmes(buffer.toString()); // buffer不为空的时候调用本方法
					buffer = null;
				}
				break;
			case USER:
				// The closing-tag check runs before delegation. tempUser is nulled here, so the
				// User parser never receives </user> itself, while every inner closing tag is
				// still forwarded to it.
				if ("user".equals(localName)) {
					setUser(tempUser);
					tempUser = null;
					// 将状态设置回为USERSPACE
					state = USERSPACE;
				}
				if (tempUser != null) {
					tempUser.getUserParser().endElement(uri, localName, qName);
				}
				break;
			// Closing crowns, treasures or badges returns to ACHIEVEMENTS rather than USERSPACE,
			// so further achievement subsections can still be recognised before </achievements>.
			case CROWNS:
				if ("crowns".equals(localName)) {
					setCrowns(tempCrowns);

					tempCrowns = null;
					state = ACHIEVEMENTS;
				}

				if (tempCrowns != null) {
					tempCrowns.getCrownsParser().endElement(uri, localName,
							qName);
				}
				break;
			case TREASURES:
				if ("treasures".equals(localName)) {
					setMyTreasures(tempMyTreasures);

					tempMyTreasures = null;
					state = ACHIEVEMENTS;
				}

				if (tempMyTreasures != null) {
					tempMyTreasures.getMyTreasuresParser().endElement(uri,
							localName, qName);
				}
				break;
			case BADGES:
				if ("badges".equals(localName)) {
					setBadges(tempBadges);

					tempBadges = null;
					state = ACHIEVEMENTS;
				}

				if (tempBadges != null) {
					tempBadges.getBadgesParser().endElement(uri,
							localName, qName);
				}
				break;
			case ACHIEVEMENTS:
				if ("achievements".equals(localName)) { // 退出ACHIEVEMENTS状态，回到USERSPACE状态
					state = USERSPACE;
				}
				break;
			case STATUSES:
				if ("statuses".equals(localName)) {
					setStatuses(tempStatuses);

					tempStatuses = null;
					state = USERSPACE;
				}

				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().endElement(uri, localName,
							qName);
				}
				break;
			// The tips section reuses tempStatuses, but its result goes to niceTips instead of
			// statuses.
			case TIPS:
				if ("tips".equals(localName)) {
					setNiceTips(tempStatuses);

					tempStatuses = null;
					state = USERSPACE;
				}

				if (tempStatuses != null) {
					tempStatuses.getStatusesParser().endElement(uri, localName,
							qName);
				}
				break;
			case FRIENDS:
				if ("friends".equals(localName)) {
					setFriends(tempUserConcises);
					tempUserConcises = null;
					state = USERSPACE;
				}

				if (tempUserConcises != null) {
					tempUserConcises.getUserConciseesParser().endElement(uri,
							localName, qName);
				}
				break;
				
			// Same close-then-forward order as the other sections: </photos> stores the object and
			// is not passed to its parser.
			case PHOTOS:
				if ("photos".equals(localName)) {
					setPhotos(tempPhotos);
					tempPhotos = null;
					state = USERSPACE;
				}
				if (tempPhotos != null) {
					tempPhotos.getStatusesParser().endElement(uri,
							localName, qName);
				}
				break;
				
			case FOLLOWINGS:
				if ("followings".equals(localName)) {
					setFollowings(tempUserConcises);
					tempUserConcises = null;
					state = USERSPACE;
				}

				if (tempUserConcises != null) {
					tempUserConcises.getUserConciseesParser().endElement(uri,
							localName, qName);
				}
				break;
			// The common_friends list is stored apart from friends, even though both are
			// UserConcises built the same way.
			case COMMON_FRIENDS:
				if ("common_friends".equals(localName)) {
					setCommon_friends(tempUserConcises);
					tempUserConcises = null;
					state = USERSPACE;
				}

				if (tempUserConcises != null) {
					tempUserConcises.getUserConciseesParser().endElement(uri,
							localName, qName);
				}
				break;
			case FOLLOWERS:
				if ("followers".equals(localName)) {
					setFollowers(tempUserConcises);
					tempUserConcises = null;
					state = USERSPACE;
				}

				if (tempUserConcises != null) {
					tempUserConcises.getUserConciseesParser().endElement(uri,
							localName, qName);
				}
				break;
			}
		}
	}

}
