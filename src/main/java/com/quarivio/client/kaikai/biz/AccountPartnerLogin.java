/*
 * Holds the parsed reply of a partner login and supplies the SAX handler that fills it. The
 * handler runs a small state machine: it ignores everything until partner_login opens, then treats
 * each child in one of three ways. Plain fields (message, ppns, pts, result) are read as buffered
 * text, achievement and requests collect strings into lists, and the remaining blocks get a value
 * object whose own parser receives every nested event until the matching closing tag. Finished
 * values are written back through this object's setters, so callers read them through the getters
 * once parsing ends.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.LoginToken;
import com.quarivio.client.kaikai.vo.PartnerUser;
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
 * 该类定义PartnerLogin通信协议的POJO对象<p>
 * 职责：<br>
 *  1. 定义与PartnerLogin协议对应的属性以及配套的get、set方法 <br>
 *  2. 提供获得SAX内容处理器的方法<br>
 *  <p>
 */
public class AccountPartnerLogin extends Base {

	private User user; 
	private LoginToken loginToken; 
	private PartnerUser partnerUser;
	/**
	 * Both lists stay null until the handler sees the closing achievement or requests tag and
	 * hands over its collected list.
	 */
	private List<String> achievementList;
	private List<String> requestList;
	private Coupons coupons;
	private Statuses statuses;
	private Version version;
	/**
	 * message, ppns and pts hold the raw text of the children of partner_login with the same
	 * names, untrimmed.
	 */
	private String message;
	private String ppns;
	private String pts;
	/**
	 * Stays false unless a result element reads true in any letter case; text other than true or
	 * false leaves the value as it was.
	 */
	private boolean result;
	
	/**
	 * Each call builds a new handler with empty temporary state, but every handler writes into
	 * this same instance, so parsing a second reply with it overwrites any field that appears
	 * again.
	 */
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	
	public LoginToken getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(LoginToken user) {
		this.loginToken = user;
	}

	
	public String getMessage() {
		return message;
	}
	
	public PartnerUser getPartnerUser(){
		return this.partnerUser;
	}
	
	public void setPartnerUser(PartnerUser user){
		this.partnerUser=user;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setPpns(String ppns) {
		this.ppns = ppns;
	}
	
	public String getPpns() {
		return this.ppns;
	}
	
	public void setPts(String pts) {
		this.pts = pts;
	}
	
	public String getPts() {
		return this.pts;
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}
	
	public boolean getResult() {
		return this.result;
	}
	
	public List<String> getAchievements() {
		return this.achievementList;
	}
	
	public void setAchievements(List<String> achievements) {
		this.achievementList = achievements;
	}
	
	public List<String> getRequests() {
		return this.requestList;
	}
	
	public void setRequest(List<String> requests) {
		this.requestList = requests;
	}
	
	public Coupons getCoupons() {
		return this.coupons;
	}
	
	public void setCoupons(Coupons Coupons) {
		this.coupons = Coupons;
	}
	
	public Statuses getStatuses() {
		return this.statuses;
	}
	
	public void setStatuses(Statuses Statuses) {
		this.statuses = Statuses;
	}
	
	public Version getVersion() {
		return this.version;
	}
	
	public void setVersion(Version version) {
		this.version = version;
	}
	
	/**
	 * Event-driven parser for the partner login reply; every callback first delegates to the
	 * superclass and then switches on state, where 0 means partner_login has not opened yet and
	 * LOGIN means the handler is directly under it.
	 */
	protected class MyDefaultHandler extends Base.ProtocolErrorHandler {
		/**
		 * State codes used as switch labels; they must stay distinct from each other and from 0,
		 * so a new block needs an unused value.
		 */
		private static final int LOGIN 		  	= 0x01;
		private static final int USER 		  	= 0x02;
		private static final int TOKEN 			= 0x03;
        private static final int PARTNERUSER   	= 0x04;
		private static final int ACHIEVEMENT  	= 0x05;
		private static final int REQUESTS 	  	= 0x06;
		private static final int COUPONS 		= 0x0a; 
		private static final int VERSION 		= 0x08; 
		private static final int RECOMMENDS 	= 0x09; 
		private static final int ACTIVITY		= 0x07; 
		
		/**
		 * Text of the current leaf element; it is null between elements, so whitespace between
		 * tags is not captured.
		 */
		private StringBuffer buffer = null;
		private ProtocolError tempError = null;
		private User tempUser = null;
		private LoginToken tempLoginToken = null;
		private PartnerUser tempPartnerUser=null;
		private Coupons tempCoupons = null;
		private Version tempVersion = null;
		private Statuses tempStatuses = null;
		/**
		 * Both lists are created with the handler and handed to the outer object when their block
		 * closes, after which the handler's reference is set to null.
		 */
		private ArrayList<String> tempAchievementList = new ArrayList<String>();
		private ArrayList<String> tempRequestList = new ArrayList<String>();
		
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			
			super.startElement(uri, localName, name, attributes);
			
			// Before partner_login opens, every other element is ignored.
			switch(state) {
				case 0:
					if ("partner_login".equals(localName)) {
						state = LOGIN;
					}
					break;
					
				// A block element switches to its sub-state and, where needed, creates the object
				// that will receive the nested events; the block's own start tag is not forwarded
				// to that object's parser. Any other child opens a fresh buffer for endElement to
				// read.
				case LOGIN:	
					if ("user".equals(localName)) {
						tempUser = new User();
						state = USER;
					}else if ("login_token".equals(localName)) {
						tempLoginToken = new LoginToken();
						state = TOKEN;
					}else if ("partner_user".equals(localName)) {
						tempPartnerUser = new PartnerUser();
						state = PARTNERUSER;
					}else if ("achievement".equals(localName)) {
						state = ACHIEVEMENT;
					}else if ("requests".equals(localName)) {
						state = REQUESTS;
					}else if ("coupons".equals(localName)) {
						tempCoupons = new Coupons();
						state = COUPONS;
					}else if ("version".equals(localName)) {
						tempVersion = new Version();
						state = VERSION;
					}else if ("recommends".equals(localName)) {
						tempStatuses = new Statuses();
						state = RECOMMENDS;
					}else {
						buffer = new StringBuffer();
					}
					break;	
				
				// Inside a block, every nested start tag goes unchanged to that block's parser.
				case USER:
					if (tempUser != null) {
						tempUser.getUserParser()
								.StartElement(uri, localName, name, attributes);
					}
					break;
					
				case TOKEN:
					if (tempLoginToken != null) {
						tempLoginToken.getPartnerParser()
								.StartElement(uri, localName, name, attributes);
					}
					break;
					
				case PARTNERUSER:
					if (tempPartnerUser!=null) {
						tempPartnerUser.getPartnerParser()
						        .StartElement(uri, localName, name, attributes);
					}
					break;
					
				// Each child of achievement starts an empty buffer; endElement keeps only the text
				// of children named message.
				case ACHIEVEMENT:
					buffer = new StringBuffer();
					break;
				
				// Request entries are tagged by kind before their text is appended, so
				// <fr_message>abc</fr_message> yields frabc and a dm_message yields dm followed by
				// its text; any other child name yields just its text.
				case REQUESTS:
					buffer = new StringBuffer();
					if ("fr_message".equals(localName)) {
						buffer.append("fr");
					}else if ("dm_message".equals(localName)) {
						buffer.append("dm");
					}
					break;
				
				// There is no null check in these three states because tempVersion, tempCoupons
				// and tempStatuses are created in the same call that enters them.
				case VERSION: 
					tempVersion.getVersionParser()
							   .StartElement(uri, localName, name, attributes);
					break;
					
				case COUPONS:
					tempCoupons.getCouponParser()
							   .StartElement(uri, localName, name, attributes);
					break;
					
				case RECOMMENDS:
					tempStatuses.getStatusesParser()
							    .StartElement(uri, localName, name, attributes);
					break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			
			// Text is kept only in LOGIN, ACHIEVEMENT and REQUESTS while a buffer is open, or
			// forwarded to the open block's parser; nothing is kept in state 0.
			switch(state) {
	
				case LOGIN:
					// whitespace between child elements arrives while no buffer is open
					if (buffer != null) {
						buffer.append(ch, start, length);
					}
					break;
				case USER:
					if (tempUser != null) {
						tempUser.getUserParser()
								.characters(ch, start, length);
					}
					break;
					
				case TOKEN:
					if (tempLoginToken != null) {
						tempLoginToken.getPartnerParser()
								      .characters(ch, start, length);
					}
					break;
					
				case PARTNERUSER:
					if (tempPartnerUser != null) {
						tempPartnerUser.getPartnerParser()
									   .characters(ch, start, length);
					}
					break;
				case VERSION:
					tempVersion.getVersionParser()
               				   .characters(ch, start, length);
					break;
					
				case COUPONS:
					tempCoupons.getCouponParser()
							   .characters(ch, start, length);
					break;
					
				case ACHIEVEMENT:
					if (buffer != null) {
						buffer.append(ch, start, length);
					}
					break;
					
				case REQUESTS:
					if (buffer != null) {
						buffer.append(ch, start, length);
					}
					break;
					
				case RECOMMENDS:
					tempStatuses.getStatusesParser()
							    .characters(ch, start, length);
					break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			
			switch (state) {
				// Closing a plain child of partner_login stores its buffered text by name; the
				// buffer is cleared on every closing tag in this state, including the closing
				// partner_login tag.
				case LOGIN:
					if ("message".equals(localName)) {
						AccountPartnerLogin.this.setMessage(buffer.toString());
					}else if ("ppns".equals(localName)) {
						AccountPartnerLogin.this.setPpns(buffer.toString());
					}else if ("pts".equals(localName)) {
						AccountPartnerLogin.this.setPts(buffer.toString());
					}else if ("result".equals(localName)) {
						// Comparison ignores case, so TRUE sets true and False sets false, while
						// text such as yes leaves the flag unchanged.
						if ("true".equalsIgnoreCase(buffer.toString())) {
							AccountPartnerLogin.this.setResult(true);
						}else if ("false".equalsIgnoreCase(buffer.toString())) {
							AccountPartnerLogin.this.setResult(false);
						}
					}
					
					buffer = null;
					break;
					
				// The closing user tag stores the object and returns to LOGIN before the
				// forwarding check, so with tempUser now null that tag never reaches the user
				// parser; all deeper closing tags are forwarded. The token and partner-user cases
				// follow the same order.
				case USER:
					if ("user".equals(localName)) {
						AccountPartnerLogin.this.setUser(tempUser);
						tempUser = null;
						state = LOGIN;
					}
					
					if (tempUser != null) {
						tempUser.getUserParser()
								.endElement(uri, localName, name);
					}
					break;
					
				case TOKEN:
					if ("login_token".equals(localName)) {
						AccountPartnerLogin.this.setLoginToken(tempLoginToken);
						tempLoginToken = null;
						state = LOGIN;
					}
					
					if (tempLoginToken != null) {
						tempLoginToken.getPartnerParser()
								      .endElement(uri, localName, name);
					}
					break;
					
				case PARTNERUSER:
					if ("partner_user".equals(localName)) {
						AccountPartnerLogin.this.setPartnerUser(tempPartnerUser);
						tempPartnerUser = null;
						state = LOGIN;
					}
					
					if (tempPartnerUser != null) {
						tempPartnerUser.getPartnerParser()
								       .endElement(uri, localName, name);
					}
					break;
					
				// For <achievement><message>a</message><message>b</message></achievement> the
				// stored list is [a, b]; text of other children is dropped when the buffer is
				// cleared.
				case ACHIEVEMENT:
					if ("message".equals(localName)) {
						tempAchievementList.add(buffer.toString());
					}
					
					buffer = null;
					
					if ("achievement".equals(localName)) {
						AccountPartnerLogin.this.setAchievements(tempAchievementList);
						tempAchievementList = null;
						state = LOGIN;
					}
					break;
					
				// Each closing child tag with an open buffer adds one entry; when the closing
				// requests tag arrives the buffer is already null after the last child, so that
				// tag adds nothing.
				case REQUESTS:
					if (buffer != null) {
						tempRequestList.add(buffer.toString());
					}
					
					buffer = null;
					
					if ("requests".equals(localName)) {
						AccountPartnerLogin.this.setRequest(tempRequestList);
						tempRequestList = null;
						state = LOGIN;
					}
					break;
					
				// The version, coupons and recommends blocks pass their own closing tag to the
				// child parser first, and only then store the object and return to LOGIN.
				case VERSION:
					tempVersion.getVersionParser()
       				 	   		 .endElement(uri, localName, name);
					
					if ("version".equals(localName)) {
						AccountPartnerLogin.this.setVersion(tempVersion);
						tempVersion = null;
						state = LOGIN;
					}
					break;
					
				case COUPONS:
					tempCoupons.getCouponParser()
							   .endElement(uri, localName, name);
					
					if ("coupons".equals(localName)) {
						AccountPartnerLogin.this.setCoupons(tempCoupons);
						tempCoupons = null;
						state = LOGIN;
					}
					break;
					
				case RECOMMENDS:
					tempStatuses.getStatusesParser()
							    .endElement(uri, localName, name);
					
					if ("recommends".equals(localName)) {
						AccountPartnerLogin.this.setStatuses(tempStatuses);
						tempStatuses = null;
						state = LOGIN;
					}
					break;
			}
		}
	}
}
