/*
 * Holds a POI's short listing data on top of the inherited id and name, and fills it from XML
 * through its inner XmlParser. The caller feeds start, characters and end events to the parser
 * from getPoiConciseParser. Each start tag opens a buffer, and each end tag with a known name
 * writes that text into the enclosing object. The coupon state only decides whether the POI is
 * marked as having a coupon, and the top flag is written by the parser alone and read by isTop.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 存储了位置名称、所在城市等POI的简要信息
 * 
 */
public class PoiConcise  extends PoiSimple{
	private String category_id;
	private String category_image_url;
	/**
	 * Stays at 0.0 when the lon or lat element is missing or its text is empty.
	 */
	private double lon;
	private double lat;
	private String address;
	private String city;
	private String province;
	private String country;
	/**
	 * The bitmaps are only held here; the parser never sets them.
	 */
	private Bitmap category_image;

	/**
	 * Becomes true when a coupon element has a content or image_url child; the parser never sets
	 * it back to false.
	 */
	private boolean ifCoupon = false;
	private Bitmap coupon_list_image;
	/**
	 * Has no setter; only the parser writes it, from the is_top element.
	 */
	private boolean is_put_top = false;
	/**
	 * Raw text of the extend_icon element, stored unparsed.
	 */
	private String extend_icon;
	
	/*
	 * 该类实现了接口XmlParserInterface，作用是负责解析xml文件，实现对POIConcise值的赋值
	 */
	private XmlParser poiConciseParser = new XmlParser();
	
	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public XmlParser getPoiConciseParser() {
		return poiConciseParser;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_image_url() {
		return category_image_url;
	}
	
	public Bitmap getCategory_image() {
		return category_image;
	}
	public void setCategory_image(Bitmap category_image) {
		this.category_image = category_image;
	}
	
	public void setCategory_image_url(String category_image_url) {
		this.category_image_url = category_image_url;
	}
	/**
	 * @return true：有红包；false：无红包
	 */
	public boolean haveCoupon(){
		return ifCoupon;
	}
	/**
	 * @param bo 布尔型参数
	 * 如果bo==true，表示当前POI有coupon可领
	 */
	public void setHaveCoupon(boolean bo){
		ifCoupon = bo;
	}
	public Bitmap getCoupon_list_image() {
		return coupon_list_image;
	}

	public void setCoupon_list_image(Bitmap coupon_image) {
		this.coupon_list_image = coupon_image;
	}
	/**
	 * 置顶使用
	 * @return true：置顶
	 */
	public boolean isTop(){
		return is_put_top;
	}
	
	public String getPoiConciseExtend_icon() {
		return extend_icon;
	}
	public void setPoiConciseExtend_icon(String extend_icon) {
		this.extend_icon = extend_icon;
	}
	/*
	 * 该类负责解析xml文件，实现对POIConcise的赋值
	 * 
	 * 	 */
	public class XmlParser implements XmlParserInterface {
		
		private static final int POI_CONCISE = 1;
		private static final int POI_COUPON = 2;
		
		private int state = POI_CONCISE;
		private StringBuffer buffer = null;
		
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The buffer is renewed before the state check, so children of a coupon also collect
			// their text.
			buffer = new StringBuffer();
			
			switch(state) {
			case POI_CONCISE:		
				if ("coupon".equals(localName)) {
					// endElement ignores the state, so the coupon state changes only how start
					// tags behave.
					state = POI_COUPON;
				}
				break;
			//coupon中出现content或image_url即表示有红包
			case POI_COUPON:
				if ("content".equals(localName)) {
					setHaveCoupon(true);
				}else if ("image_url".equals(localName)) {
					setHaveCoupon(true);
				}
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			
			if (buffer != null) {
				buffer.append(ch,start,length);
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
				//当遇到结束符时，用local和buffer进行对用
				if ("id".equals(localName)) {			
					setId(buffer.toString());
				}else if ("name".equals(localName)) {
					setName(buffer.toString());
				}else if ("category_id".equals(localName)) {
					setCategory_id(buffer.toString());
				}else if ("category_image_url".equals(localName)) {
					setCategory_image_url(buffer.toString());
				}else if ("lon".equals(localName)) {
					// Only exactly empty text is skipped; whitespace-only or other non-numeric
					// text makes parseDouble throw NumberFormatException.
					if("".equals(buffer.toString())){
					}else{
						setLon(Double.parseDouble(buffer.toString()));
					}
					
				}else if ("lat".equals(localName)) {
					if ("".equals(buffer.toString())) {
					}else{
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
				}else if ("coupon".equals(localName)) {
					state = POI_CONCISE;//回到初始状态
				}else if ("is_top".equals(localName)) {
					// The comparison ignores case, so "TRUE" or "True" marks the POI as top, and
					// any other text, empty included, clears the flag.
					is_put_top = "true".equalsIgnoreCase(buffer.toString());
				}else if ("extend_icon".equals(localName)) {
					setPoiConciseExtend_icon(buffer.toString());
				}
				// Cleared after each end tag, so text after a closing tag is not kept until the
				// next start tag.
				buffer = null;
		}
	}
}
