/*
 * Holds the full detail of one POI on top of the concise fields inherited from PoiConcise, and
 * fills them from XML through its inner XmlParser. The caller pushes start, characters and end
 * events, in document order, into the parser from getPoiParser, which writes straight into the
 * enclosing Poi through its setters. The parser moves between a main state, a coupon state and two
 * user states, and in the user states it passes events to a fresh UserConcise's own parser.
 * Bitmaps are only held here and are never set by the parser.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 存储在POI对应的值
 *
 */
public class Poi extends PoiConcise {
	private String category_name;
	/**
	 * The accessors for this field override PoiConcise's getCategory_id and setCategory_id, so on
	 * a Poi the inherited parser and PoiConcise-typed callers read and write this field instead of
	 * PoiConcise's.
	 */
	private String category_id;
	private String classify;		//分类
	/**
	 * Shadows PoiConcise's field in the same way, because getCategory_image_url and
	 * setCategory_image_url are overridden below.
	 */
	private String category_image_url; //种类图片uri
	private String image_url;  //大图uri
	
	private Bitmap image;	   //大图
	private Bitmap categoryImage;//种类图片
	/**
	 * Filled from the image_url child of a coupon element, while an image_url outside a coupon
	 * goes to image_url above.
	 */
	private String coupon_image_url; //红包图片uri
	
	private Bitmap couponImage;
	private UserConcise mayor;
	private UserConcise creator;
	private String create_at;
	private String star;
	private String favorities;
	private boolean isFavorited;
	private String phone;
	/**
	 * The count fields keep the raw element text without parsing, so an empty or non-numeric value
	 * is stored as it is.
	 */
	private String checkin_count;
	private String tips_count;
	private String shout_count;
	private String my_checkin_count;
	private String coupons_count;
	private String last_checkin_at;
	private String visitors_count;
	private String mayor_checkin_count;
	/**
	 * Set by the parser as soon as a coupon start tag is seen, even if the coupon has no children;
	 * it is a different field from the ifCoupon flag that PoiConcise.haveCoupon returns.
	 */
	private boolean isHasCoupon = false;
	private String coupon_content;
	/**
	 * Boolean here, unlike PoiConcise's String field reached through getPoiConciseExtend_icon; the
	 * accessors below do not override that pair.
	 */
	private Boolean extend_icon =false;
	/*
	 * 该类实现了接口XmlParserInterface，作用是负责解析xml文件，实现对POI的赋值
	 * 
	 * 	 */
	private XmlParser poiParser = new XmlParser();
/*
 * 获取POI的分类名称
 */		
   public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}  
/*
 * 判断POI是否有红包	
 */	
	public boolean isHasCoupon() {
		return isHasCoupon;
	}

	public void setHasCoupon(boolean isHasCoupon) {
		this.isHasCoupon = isHasCoupon;
	}
/*
 * 获取红包的内容
 */			
	public String getCoupon_content() {
		return coupon_content;
	}

	public void setCoupon_content(String coupon_content) {
		this.coupon_content = coupon_content;
	}
/*
 * 获取大图uri	
 */		
	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
/*
 * 获取红包图片
 */		
	public Bitmap getCouponImage() {
		return couponImage;
	}

	public void setCouponImage(Bitmap couponImage) {
		this.couponImage = couponImage;
	}
/*
 * 获取POI的大图	
 */		
	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
/*
 * 获取红包图片的uri	
 */		
	public String getCoupon_image_url() {
		return coupon_image_url;
	}

	public void setCoupon_image_url(String coupon_image_url) {
		this.coupon_image_url = coupon_image_url;
	}

	public UserConcise getMayor() {
		return mayor;
	}

	public void setMayor(UserConcise mayor) {
		this.mayor = mayor;
	}

	public UserConcise getCreator() {
		return creator;
	}

	public void setCreator(UserConcise creator) {
		this.creator = creator;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getFavorities() {
		return favorities;
	}

	public void setFavorities(String favorities) {
		this.favorities = favorities;
	}

	public boolean isFavorited() {
		return isFavorited;
	}

	public void setFavorited(boolean isFavorited) {
		this.isFavorited = isFavorited;
	}

	/**
	 * The returned parser is bound to this Poi and keeps its state and buffer between calls, so
	 * one document has to be fed through it from start to end.
	 */
	public XmlParser getPoiParser() {
		return poiParser;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCheckin_count() {
		return checkin_count;
	}

	public void setCheckin_count(String checkinCount) {
		checkin_count = checkinCount;
	}

	public String getTips_count() {
		return tips_count;
	}

	public void setTips_count(String tipsCount) {
		tips_count = tipsCount;
	}

	public String getShout_count() {
		return shout_count;
	}

	public void setShout_count(String shoutCount) {
		shout_count = shoutCount;
	}

	public String getMy_checkin_count() {
		return my_checkin_count;
	}

	public void setMy_checkin_count(String myCheckinCount) {
		my_checkin_count = myCheckinCount;
	}

	public String getCoupons_count() {
		return coupons_count;
	}

	public void setCoupons_count(String couponsCount) {
		coupons_count = couponsCount;
	}

	public String getLast_checkin_at() {
		return last_checkin_at;
	}

	public void setLast_checkin_at(String lastCheckinAt) {
		last_checkin_at = lastCheckinAt;
	}

	public String getVisitors_count() {
		return visitors_count;
	}

	public void setVisitors_count(String visitorsCount) {
		visitors_count = visitorsCount;
	}

	public String getMayor_checkin_count() {
		return mayor_checkin_count;
	}

	public void setMayor_checkin_count(String mayorCheckinCount) {
		mayor_checkin_count = mayorCheckinCount;
	}

	/**
	 * A parser made for another Poi still writes into that other Poi, because an inner XmlParser
	 * always sets fields on its own enclosing instance.
	 */
	public void setPoiParser(XmlParser poiParser) {
		this.poiParser = poiParser;
	}
	
	public String getCategory_image_url() {
		return category_image_url;
	}
	public void setCategory_image_url(String category_image_url) {
		this.category_image_url = category_image_url;
	}
	public Bitmap getCategoryImage() {
		return categoryImage;
	}
	public void setCategoryImage(Bitmap categoryImage) {
		this.categoryImage = categoryImage;
	}
	
	public Boolean getExtend_icon() {
		return extend_icon;
	}
	public void setExtend_icon(Boolean extend_icon) {
		this.extend_icon = extend_icon;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	/*
	 * 该类负责解析xml文件，实现对POI的赋值
	 * 
	 * 	 */
	public class XmlParser implements XmlParserInterface {
		
		/**
		 * POI covers the POI's own fields, COUPON the inside of a coupon element, and MAYOR and
		 * CREATOR the inside of the matching user element.
		 */
		private static final int POI = 1;
		private static final int COUPON = 2;
		private static final int MAYOR = 3;
		private static final int CREATOR = 4;
		
		/**
		 * Returns to POI only when a coupon, mayor or creator element closes.
		 */
		private int state = POI;
		/**
		 * Null between elements, so stray text such as whitespace between tags is dropped.
		 */
		private StringBuffer buffer = null;
		/**
		 * Non-null only while in MAYOR or CREATOR.
		 */
		private UserConcise tempUserConcise = null;
		
		/**
		 * Coupon, mayor and creator tags only change state; their own start tags are never passed
		 * to the user parser.
		 */
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case POI:
				
				if ("coupon".equals(localName)) {//如果是红包在相应的state_coupon
					state = COUPON;
					setHasCoupon(true);
				}else if ("mayor".equals(localName)) {
					tempUserConcise = new UserConcise(); //依照用户来解析mayor
					state = MAYOR;
				}else if ("creator".equals(localName)) {
					tempUserConcise = new UserConcise();
					state = CREATOR;
				}else{
					// Any other tag opens a fresh buffer, so endElement reads the text of the
					// innermost open element.
					buffer = new StringBuffer();
				}
				break;
			case COUPON://在coupon的state中，每个子标签都读取文本
				buffer = new StringBuffer();
				break;
			case MAYOR:
			case CREATOR:
				if (tempUserConcise != null) {
					//将所有与user有关的tag都调用user的解析
					tempUserConcise.getUserConciseParser().StartElement(uri, localName, name, attributes);
				}
				break;
			}

		}
		/**
		 * One element's text may arrive in several chunks, and appending joins them, so "12"
		 * followed by "3" gives "123".
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch(state){
			case POI:
				if (buffer != null) {
					buffer.append(ch,start,length);
				}
				break;
			case COUPON:
				if (buffer != null) {
					buffer.append(ch,start,length);
				}
				break;
			case MAYOR:
			case CREATOR:
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().characters(ch, start, length);
				}
				break;
			}

		}
		/**
		 * Matches the closing tag name to a setter and passes it the collected text; in POI state
		 * an unknown name only clears the buffer.
		 */
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case POI:{
				//当遇到结束符时，用local和buffer进行对用
				if ("id".equals(localName)) {			
					setId(buffer.toString());
				}else if("category_name".equals(localName)) {
					setCategory_name(buffer.toString());
				}else if("category_id".equals(localName)){
					setCategory_id(buffer.toString());
				}else if("classify".equals(localName)){
					setClassify(buffer.toString());
				}else if ("name".equals(localName)) {
					setName(buffer.toString());
				}else if("image_url".equals(localName)) {
					setImage_url(buffer.toString());
				}else if ("lon".equals(localName)) {
					// As in PoiConcise's parser, empty or blank text is skipped.
					if (buffer.toString().trim().length() > 0) {
						// Double.parseDouble ignores surrounding whitespace, so " 12.5 " parses as
						// 12.5, while non-numeric text throws NumberFormatException.
						setLon(Double.parseDouble(buffer.toString()));
					}
				}else if ("lat".equals(localName)) {
					if (buffer.toString().trim().length() > 0) {
						setLat(Double.parseDouble(buffer.toString()));
					}
				}else if ("address".equals(localName)) {
					setAddress(buffer.toString());
				}else if ("city".equals(localName)) {
					setCity(buffer.toString());
				}else if ("province".equals(localName)) {
					setProvince(buffer.toString());
				}else if ("country".equals(localName)) {
					setCountry(buffer.toString());
				}else if ("create_at".equals(localName)) {
					setCreate_at(buffer.toString());
				}else if ("phone".equals(localName)) {
					setPhone(buffer.toString());
				}else if ("star".equals(localName)) {
					setStar(buffer.toString());
				}else if ("favorites".equals(localName)) {
					setFavorities(buffer.toString());
				}else if ("favorited".equals(localName)) {
					// Only the exact, case-sensitive text "true" counts; "True" or empty text
					// gives false.
					setFavorited("true".equals(buffer.toString())?true : false);
				}else if ("checkin_count".equals(localName)) {
					setCheckin_count(buffer.toString());
				}else if ("tips_count".equals(localName)) {
					setTips_count(buffer.toString());
				}else if ("shout_count".equals(localName)) {
					setShout_count(buffer.toString());
				}else if ("my_checkin_count".equals(localName)) {
					setMy_checkin_count(buffer.toString());
				}else if ("coupons_count".equals(localName)) {
					setCoupons_count(buffer.toString());
				}else if ("last_checkin_at".equals(localName)) {
					setLast_checkin_at(buffer.toString());
				}else if ("visitors_count".equals(localName)) {
					setVisitors_count(buffer.toString());
				}else if ("mayor_checkin_count".equals(localName)) {
					setMayor_checkin_count(buffer.toString());
				}else if ("category_image_url".equals(localName)) {
					setCategory_image_url(buffer.toString());
				}else if ("extend_icon".equals(localName)) {
					// Same exact-match rule as favorited.
					setExtend_icon("true".equals(buffer.toString())?true : false);
				}
				// Cleared after every end tag, so the next element starts empty and text after
				// this tag is ignored.
				buffer = null;
			}
			break;
			case COUPON:{
				//当遇到结束符时，用local和buffer进行对用
				if ("coupon".equals(localName)) {
					// The state goes back before the checks below, which match only content and
					// image_url, so the coupon tag itself sets nothing.
					state = POI;
				}
				if ("content".equals(localName)) {
					setCoupon_content(buffer.toString());
				}else if ("image_url".equals(localName)) {
					setCoupon_image_url(buffer.toString());
				}
				buffer = null;
			}	
			break;	
			case MAYOR:
				if ("mayor".equals(localName)) {
					//调用set的方法
					setMayor(tempUserConcise);					
					// tempUserConcise is cleared before the forwarding check, so the closing mayor
					// tag never reaches the user parser.
					tempUserConcise = null;
					state = POI;
				}
				if (tempUserConcise != null) {
					// Every other tag inside mayor, nested ones included, goes to the user parser.
					tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
				}
				break;
			case CREATOR:
				if ("creator".equals(localName)) {
					//调用set的方法
					setCreator(tempUserConcise);
					// Same order as for mayor: store, clear, return to POI, and keep the closing
					// tag away from the user parser.
					tempUserConcise = null;
					state = POI;
				}
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
				}
				break;
			}		
		}
	}
}
