/*
 * Holds one badge's fields and fills them from streamed XML events through its inner parser. A
 * parent parser creates the Badge, then forwards the events of its child elements to
 * getBadgeParser(). The handler switches among three states. In the first, top-level text elements
 * are collected. In the second, a nested poi_simple element has its events relayed to a fresh
 * PoiSimple's own parser. In the third, the children of an exchange element fill the exchange
 * fields. Each text element gets a new buffer at its start tag, and its end tag passes the
 * buffered text to the matching setter.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Badge {
	public static final int CATEGORY_NONE=-1;//用于默认值
	public static final int CATEGORY_CHECKIN = 1;
	public static final int CATEGORY_SHOUT = 2;
	public static final int CATEGORY_LOGIN = 3;
	public static final int CATEGORY_NEWABLE = 4;
   private String id;
   private String name;
   private String image_url;
   private String description;
   private String create_at;
   /**
    * Starts as CATEGORY_NONE and stays that way when the category text matches none of the four
    * known words.
    */
   private int category=-1;//默认值
   private PoiSimple poi_simple;
   private Bitmap image = null;
   private String expire_at;
   private String total;
   private String remain;
   private String code;
   /**
    * Defaults to false and changes only when the text is exactly "true" or "false".
    */
   private boolean exchanged;
   private String note;
   
/**
 * Inner, non-static class, so its setter calls write into the enclosing Badge; its state persists
 * across calls, so one instance handles one badge's events.
 */
public class XmlParser implements XmlParserInterface{
   private static final int BADGE = 1;
   private static final int POISIMPLE = 2;
   private static final int EXCHANGE= 3;
   private int state = BADGE;
   private StringBuffer buffer =null ;
   private PoiSimple tempPoiSimple = null ;
   
   public void StartElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		switch(this.state){
		    case BADGE 	     : 
		    	  
		    	// Only the poi_simple open tag switches delegation; it is not forwarded, so the
		    	// PoiSimple parser sees only the elements inside it.
		    	if("poi_simple".equals(localName)){
		    		tempPoiSimple = new PoiSimple();
		    		this.state = POISIMPLE;
		    	}else if("exchange".equals(localName)){
		    		// The exchange open tag only changes state; its children then get their own
		    		// buffers through the EXCHANGE case.
		    		this.state = EXCHANGE ;
		    	}else{  
		    	   buffer = new StringBuffer();
		    	}
			  break;
			case POISIMPLE   :
				if(tempPoiSimple!=null)tempPoiSimple.getPoiSimpleParser().StartElement(uri, localName, name, attributes);
				break;
			case EXCHANGE   :
				   buffer = new StringBuffer();
				break;

		}
	}
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		switch(state){
		   // SAX may split one element's text over several characters calls, so text is appended
		   // rather than assigned.
		   case BADGE 	     : if(buffer!=null)buffer.append(ch,start, length);break;
		   case POISIMPLE   :if(tempPoiSimple!=null)tempPoiSimple.getPoiSimpleParser().characters(ch, start, length);break;
		   case EXCHANGE   :if(buffer!=null)buffer.append(ch,start,length);break;
		}
		
	}
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		switch(state){
		case BADGE 	     : 
			 // 第一层 ，硬解析
			if("id".equals(localName)){
				setId(buffer.toString());
			}else if("name".equals(localName)){
				setName(buffer.toString());
			}else if("image_url".equals(localName)){
				setImage_url(buffer.toString());
			}else if("description".equals(localName)){
				setDescription(buffer.toString());
			}else if("create_at".equals(localName)){
				setCreate_at(buffer.toString());
			}else if("category".equals(localName)){
				// Exact, case-sensitive match: "shout" gives 2, while "Shout" leaves the category
				// unchanged.
				if("checkin".equals(buffer.toString())){
					setCategory(CATEGORY_CHECKIN);
				}else if ("shout".equals(buffer.toString())){
					setCategory(CATEGORY_SHOUT);
				}else if("login".equals(buffer.toString())){
					setCategory(CATEGORY_LOGIN);
				}else if("newable".equals(buffer.toString())){
					setCategory(CATEGORY_NEWABLE);
				}
			}
			// Clearing after every end tag drops text between elements until the next start tag
			// makes a new buffer.
			buffer = null;
			break;
			case EXCHANGE:

				if("expire_at".equals(localName)){
					setExpire_at(buffer.toString());
				}else if("total".equals(localName)){
					setTotal(buffer.toString());;
				}else if("remain".equals(localName)){
					setRemain(buffer.toString());
				}else if("code".equals(localName)){
					setCode(buffer.toString());
				}else if("note".equals(localName)){
					setNote(buffer.toString());
				}else if("exchanged".equals(localName)){
                     if("true".equals(buffer.toString())){
                    	 setExchanged(true);
                     }else if("false".equals(buffer.toString())){
                    	 setExchanged(false);
                     }
				}else if("exchange".equals(localName)){
					// Closing exchange returns to top-level parsing; other exchange children fall
					// through to their setters.
					this.state = BADGE;
				}
				buffer = null;
			break;
			case POISIMPLE : 
				// 第二层 ，建立对象 ,递归调用
				if("poi_simple".equals(localName)){
					// The PoiSimple is attached and the reference cleared before the forward
					// below, so the poi_simple closing tag is not passed on, while closing tags
					// nested inside it are.
					setPoi_simple(tempPoiSimple);
					tempPoiSimple =null;
					this.state = BADGE ;
				}
				if(tempPoiSimple!=null)tempPoiSimple.getPoiSimpleParser().endElement(uri, localName, name);
			break;

		}
		
	}
	
}

public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getImage_url() {
	return image_url;
}
public void setImage_url(String image_url) {
	this.image_url = image_url;
}
public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}
public String getCreate_at() {
	return create_at;
}
public void setCreate_at(String create_at) {
	this.create_at = create_at;
}
public int getCategory() {
	return category;
}
public void setCategory(int category) {
	this.category = category;
}
public PoiSimple getPoi_simple() {
	return poi_simple;
}
public void setPoi_simple(PoiSimple poi_simple) {
	this.poi_simple = poi_simple;
}
public Bitmap getImage() {
	return image;
}
public void setImage(Bitmap image) {
	this.image = image;
}
/**
 * Created along with each Badge, so getBadgeParser never returns null.
 */
private XmlParser badgeParser = new XmlParser();
public XmlParser getBadgeParser() {
	return badgeParser;
}
public String getExpire_at() {
	return expire_at;
}
public void setExpire_at(String expire_at) {
	this.expire_at = expire_at;
}
public String getTotal() {
	return total;
}
public void setTotal(String total) {
	this.total = total;
}
public String getRemain() {
	return remain;
}
public void setRemain(String remain) {
	this.remain = remain;
}
public String getCode() {
	return code;
}
public void setCode(String code) {
	this.code = code;
}
public boolean getExchanged() {
	return exchanged;
}
public void setExchanged(boolean exchanged) {
	this.exchanged = exchanged;
}
public String getNote() {
	return note;
}
public void setNote(String note) {
	this.note = note;
}



}
