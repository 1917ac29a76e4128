/*
 * Holds one recent hunt entry: a concise user, a simple place and a creation time string. The
 * parser starts at the hunted level and buffers the text of plain children. On user_concise or
 * poi_simple it creates the nested object and forwards callbacks to that object's parser until the
 * element closes. The object is then stored, and the state returns to the hunted level. The
 * Hunteds parser drives it with the events inside each hunted element.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Hunted{
	
	/** 猎杀分类-普通的 */
	public static final int CATEGORY_NORMAL = 0;
	
	/** 猎杀分类-帖子 */
	public static final int CATEGORY_TIP = 1;
	
	/** 猎杀分类-签到 */
	public static final int CATEGORY_CHECKIN = 2;
	
	/** 猎杀分类-无 */
	public static final int CATEGORY_NONE = -1;
	
	/** 对应hunted下的<user_concise> */
	private UserConcise user_concise;
	
	/** 对应hunted下的<poi_simple> */
	private PoiSimple poi_simple;
	
	/** 对应hunted下的<create_at> */
	private String create_at;
	
	
	public UserConcise getUser_concise() {
		return user_concise;
	}

	public void setUser_concise(UserConcise user_concise) {
		this.user_concise = user_concise;
	}

	public PoiSimple getPoi_simple() {
		return poi_simple;
	}

	public void setPoi_simple(PoiSimple poi_simple) {
		this.poi_simple = poi_simple;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	/** xml解析器 */
	private XmlParser huntedParser = new XmlParser();
	
	public XmlParser getHuntedParser() {
		return huntedParser;
	}

	public class XmlParser implements XmlParserInterface {
		
		/** 最近猎杀节点 */
		private static final int STATUS_HUNTED = 1;
		
		/** 用户简洁 */
		private static final int USER_CONCISE = 2;
		
		/** 地点简洁 */
		private static final int POI_SIMPLE = 3;
		
		private int state = STATUS_HUNTED;
		
		private StringBuffer buffer =  null;
		
		private UserConcise tempUserConcise = null;
		
		private PoiSimple tempPoiSimple = null;
		
		public void StartElement(
				String uri, String localName, String name, Attributes attributes)
				throws SAXException {
				switch(state) {
				case STATUS_HUNTED:
					if("user_concise".equals(localName)){
						tempUserConcise = new UserConcise();
						state = USER_CONCISE;
					}else if("poi_simple".equals(localName)){
						tempPoiSimple = new PoiConcise();
						state = POI_SIMPLE;
					}else{
						// Any other child, such as create_at, gets a fresh buffer; text outside a
						// child is dropped while the buffer is null.
						buffer = new StringBuffer();
					}
					break;
				case USER_CONCISE:
					if(tempUserConcise != null){
						tempUserConcise.getUserConciseParser().StartElement(uri, localName, name, attributes);
					}
					break;
				case POI_SIMPLE:
					if(tempPoiSimple != null){
						tempPoiSimple.getPoiSimpleParser().StartElement(uri, localName, name, attributes);
					}
					break;	
				}
		 	}
		
		public void characters(char[] ch, int start, int length)
				throws SAXException {
				switch(state) {
				case STATUS_HUNTED:
					if(buffer != null){
						buffer.append(ch, start, length);
					}
					break;
				case USER_CONCISE:
					if(tempUserConcise != null){
						tempUserConcise.getUserConciseParser().characters(ch, start, length);
					}
					break;
				case POI_SIMPLE:
					if(tempPoiSimple != null){
						tempPoiSimple.getPoiSimpleParser().characters(ch, start, length);
					}
					break;	
				}
		}
		
		public void endElement(String uri, String localName, String name)
				throws SAXException {
				switch(state) {
				case STATUS_HUNTED:
					// Only create_at is kept, as raw text without any date parsing; other buffered
					// text is discarded when the buffer is cleared.
					if("create_at".equals(localName)){
						Hunted.this.setCreate_at(buffer.toString());
					}
					buffer = null;
					break;
				case USER_CONCISE:
					// The closing user_concise tag is handled first, so the UserConcise parser is
					// never sent its own end tag.
					if("user_concise".equals(localName)){
						Hunted.this.setUser_concise(tempUserConcise);
						tempUserConcise = null;
						state = STATUS_HUNTED;
					}
					
					if(tempUserConcise != null){
						tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
					}
					break;
				case POI_SIMPLE:
					// The same order applies to poi_simple: its parser does not see the closing
					// poi_simple tag.
					if("poi_simple".equals(localName)){
						Hunted.this.setPoi_simple(tempPoiSimple);
						tempPoiSimple = null;
						state = STATUS_HUNTED;
					}
					
					if(tempPoiSimple != null){
						tempPoiSimple.getPoiSimpleParser().endElement(uri, localName, name);
					}
					break;	
				}
		}
	}
}
