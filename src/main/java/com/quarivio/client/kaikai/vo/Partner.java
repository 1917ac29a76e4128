/*
 * Holds one third-party login source and fills its fields from element callbacks passed to its
 * inner XmlParser. Each start tag opens a fresh text buffer, characters append to it, and the end
 * tag looks up the element name in a fixed set and stores the gathered text through the matching
 * setter. Names outside the set are dropped. A parent list parser such as Partners forwards each
 * callback inside one partner element here, so this parser sees only the child elements, and each
 * start tag must come before its text and end tag.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 第三方用户账号被API封装为Partner对象信息
 * 
 */
public class Partner {
	private static final String TAG = "***** Partner";
	private static final boolean DEBUG = false;
	
	/** 网站登陆来源 ID */
	private String id;
	/** 网站登陆来源域名 */
	private String domain;
	/** 网站登陆来源名称 */
	private String name;
	/** 是否需要密码 */
	private boolean needPassword =true;
	/** 网站登陆来源标志图片 */
	private String image_url;
	/** 网站登陆来源类型 */
	private int type = NO_TYPE;
	
	/**
	 * Values stored in type. NO_TYPE stays in place until a type element with text sns or email
	 * arrives.
	 */
	public static final int NO_TYPE = -1;
	public static final int SNS_TYPE = 0;
	public static final int EMAIL_TYPE = 1;
	
	/** 账号绑定名称 */
	private String binded_name;
	/** 网站登陆来源标志图片 */
	private Bitmap image=null;
	/** 绑定情况说明 */
	private String noticeStr;
	/** 是否已经绑定 */
	private boolean hadbind = false;
	/** 已绑定的账号 */
	private String hadBindAccount;
	/** 账号名 */
	private String username;
	/** 第三方网站验证URL */
	private String authUrl;
	/**
	 * Set from a followkai element through Boolean.parseBoolean, so only the text true in any
	 * letter case gives true.
	 */
	private boolean followkai;
	/** 是否只支持OAuth登陆*/
	private boolean onlyOAuth;
	/** 第三方OAuth登陆URL */
	private String oauthUrl;
	/** 第三方验证短信的送达号码 */
	private String sms_no;
	/** 第三方验证短信的内容*/
	private String sms_content;
	
	/**
	 * Returns the same parser instance on every call, so its buffer carries over between the
	 * callbacks for this partner.
	 */
	public XmlParser getPartnerParser() {
		return partnerParser;
	}

	private XmlParser partnerParser;

	public Partner() {
		partnerParser = new XmlParser();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNeedPassword() {
		return needPassword;
	}

	public void setNeedPassword(boolean needPassword) {
		this.needPassword = needPassword;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	

	public String getBinded_name() {
		return binded_name;
	}

	public void setBinded_name(String binded_name) {
		this.binded_name = binded_name;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	public String getNotice(){
		return noticeStr;
	}
	
	public void setNotice(String s){
		noticeStr = s;
	}
	
	public boolean getHadBind(){
		return hadbind;
	}
	public void setHadBind(boolean bind){
		hadbind =bind;
	}

	public String getHadBindCount() {
		return hadBindAccount;
	}

	public void setHadBindCount(String name) {
		hadBindAccount = name;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String username) {
		this.username = username;
	}
	
	public String getAuthUrl(){
		return authUrl;
	}
	
	public void setAuthUrl(String url){
		authUrl = url;
	}
	
	public boolean isFollowkai(){
		return followkai;
	}
	
	public void setFollowkai(boolean followkai){
		this.followkai = followkai;
	}
	
	public boolean isOnlyOAuth(){
		return onlyOAuth;
	}
	
	public void setOnlyOAuth(boolean onlyoauth){
		this.onlyOAuth = onlyoauth;
	}
	
	public String getOauthUrl(){
		return oauthUrl;
	}
	
	public void setOauthUrl(String url){
		oauthUrl = url;
	}
	
	public String getSms_no() {
		return sms_no;
	}

	public void setSms_no(String sms_no) {
		this.sms_no = sms_no;
	}

	public String getSms_content() {
		return sms_content;
	}

	public void setSms_content(String sms_content) {
		this.sms_content = sms_content;
	}

	public class XmlParser implements XmlParserInterface {
		private StringBuffer buffer;

		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Each start tag discards earlier text, so endElement sees only the text that follows
			// the most recent start tag.
			buffer = new StringBuffer();
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Local names are compared case-sensitively and the first match wins. Unmatched names
			// only reset the buffer.
			if ("domain".equals(localName)) {
				setDomain(buffer.toString());
			} else if ("name".equals(localName)) {
				setName(buffer.toString());
			} else if ("needpassword".equals(localName)) {
				// Only the exact lowercase text true sets needPassword. True, TRUE or surrounding
				// whitespace give false, whereas the Boolean.parseBoolean checks below ignore
				// case.
				if("true".equals(buffer.toString())){
					setNeedPassword(true);
				}else{
					setNeedPassword(false);
				}
			} else if ("image_url".equals(localName)) {
				setImage_url(buffer.toString());
			} else if ("type".equals(localName)) {
				// Text sns gives SNS_TYPE (0) and email gives EMAIL_TYPE (1). Any other text
				// leaves type unchanged, for example NO_TYPE (-1) if no earlier type element
				// matched.
				if ("sns".equals(buffer.toString())) {
					setType(SNS_TYPE);
				} else if ("email".equals(buffer.toString())) {
					setType(EMAIL_TYPE);
				}
			} else if("binded_name".equals(localName)){
				setBinded_name(buffer.toString());
			} else if ("notice".equals(localName)) {
				setNotice(buffer.toString());
			} else if ("id".equals(localName)) {
				setId(buffer.toString());
			} else if ("username".equals(localName)) {
				setUserName(buffer.toString());
			} else if ("auth_url".equals(localName)) {
				setAuthUrl(buffer.toString());
			}else if("followkai".equals(localName)){
			    boolean result = Boolean.parseBoolean(buffer.toString());
				setFollowkai(result);
			}else if("only_oauth".equals(localName)){
			    boolean result = Boolean.parseBoolean(buffer.toString());
				setOnlyOAuth(result);
			}else if("oauth_url".equals(localName)){
				setOauthUrl(buffer.toString());
			}else if("sms_no".equals(localName)){
				setSms_no(buffer.toString());
			}else if("sms_content".equals(localName)){
				setSms_content(buffer.toString());
			}
			// With the buffer cleared, characters appends nothing, so text between this end tag
			// and the next start tag, such as whitespace between sibling elements, reaches no
			// field.
			buffer = null;
		}
	}
}
