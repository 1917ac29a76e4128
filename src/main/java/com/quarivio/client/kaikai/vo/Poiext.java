/*
 * Fills one poiext record from SAX events. Plain child elements become string fields, while
 * external, place and action elements are each handed to a new External, Place or Action through
 * that object's own parser. The inner XmlParser has four states: POIEXT buffers text, and each
 * other state forwards every event to its pending child until the matching end tag stores the
 * child and returns to POIEXT. The parser never sets the two Bitmap fields. Events must arrive in
 * document order through getPoiextXmlParser().
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Poiext {
	private Action action;
	private String category;
	private String create_at;
	private External external;
	private String id;
	private String image_url;
	private String message;
	private String message_url;
	private Place place;
	private String poi_address;
	private String poi_id;
	private String poi_name;
	private String category_image_url;
	private Bitmap imageBitMap;
	private Bitmap category_image_Map;
	
	/**
	 * The parser is created with the object, so a parent parser can forward events as soon as it
	 * constructs a Poiext.
	 */
	private XmlParser poiextXmlParser = new XmlParser();
	
	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		this.action = action;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCreate_at() {
		return create_at;
	}
	public void setCreate_at(String createAt) {
		create_at = createAt;
	}
	public External getExternal() {
		return external;
	}
	public void setExternal(External external) {
		this.external = external;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String imageUrl) {
		image_url = imageUrl;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage_url() {
		return message_url;
	}
	public void setMessage_url(String messageUrl) {
		message_url = messageUrl;
	}
	public Place getPlace() {
		return place;
	}
	public void setPlace(Place place) {
		this.place = place;
	}
	public String getPoi_address() {
		return poi_address;
	}
	public void setPoi_address(String poiAddress) {
		poi_address = poiAddress;
	}
	public String getPoi_id() {
		return poi_id;
	}
	public void setPoi_id(String poiId) {
		poi_id = poiId;
	}
	public String getPoi_name() {
		return poi_name;
	}
	public void setPoi_name(String poiName) {
		poi_name = poiName;
	}
	
	public XmlParser getPoiextXmlParser() {
		return poiextXmlParser;
	}
	public void setPoiextXmlParser(XmlParser poiextXmlParser) {
		this.poiextXmlParser = poiextXmlParser;
	}

	public Bitmap getImageBitMap() {
		return imageBitMap;
	}
	public void setImageBitMap(Bitmap imageBitMap) {
		this.imageBitMap = imageBitMap;
	}
	
	
	public String getCategory_image_url() {
		return category_image_url;
	}
	public void setCategory_image_url(String categoryImageUrl) {
		category_image_url = categoryImageUrl;
	}
	
	public Bitmap getCategory_image_Map() {
		return category_image_Map;
	}
	public void setCategory_image_Map(Bitmap categoryImageMap) {
		category_image_Map = categoryImageMap;
	}
	public class XmlParser implements XmlParserInterface {
		private static final int POIEXT = 1;
		private static final int EXTERNAL = 2;
		private static final int ACTION = 3;
		private static final int PLACE = 4;
		
		/**
		 * At most one of these pending children is non-null at a time, matching the current state,
		 * and each goes back to null once its end tag is handled.
		 */
		private External tempExternal = null;
		private Place tempPlace = null;
		private Action tempAction = null;
		
		private StringBuffer buffer = null;
		private int state = POIEXT;
		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
			case POIEXT:
				// The opening tag of a nested object only switches state and is not forwarded, so
				// the child parser starts inside the element's content.
				if ("external".equals(localName)) {
					tempExternal = new External();
					state = EXTERNAL;
				}else if ("place".equals(localName)) {
					tempPlace = new Place();
					state = PLACE;
				} else if ("action".equals(localName)) {
					tempAction = new Action();
					state = ACTION;
				} else {
					// Any other tag, known or not, starts a fresh text buffer; the text is kept
					// only if endElement recognises the tag name.
					buffer = new StringBuffer();
				}
				break;
			case EXTERNAL:
				if (tempExternal != null) {
					tempExternal.getExternalXmlParser().StartElement(uri, localName, name, attributes);
				}
				break;
			case ACTION:
				if (tempAction != null) {
					tempAction.getActionXmlParser().StartElement(uri, localName, name, attributes);
				}
				break;
			case PLACE:
				if (tempPlace != null) {
					tempPlace.getPlaceParser().StartElement(uri, localName, name, attributes);
				}
				break;
				default:
					break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case POIEXT:
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			case EXTERNAL:
				if (tempExternal != null) {
					tempExternal.getExternalXmlParser().characters(ch, start, length);
				}
				break;
			case ACTION:
				if (tempAction != null) {
					tempAction.getActionXmlParser().characters(ch, start, length);
				}
				break;
			case PLACE:
				if (tempPlace != null) {
					tempPlace.getPlaceParser().characters(ch, start, length);
				}
				break;
				default:
					break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case POIEXT:
				// Each tag name maps to one setter; an unlisted tag such as <extra>x</extra> is
				// read into the buffer and then discarded.
				if ("id".equals(localName)) {
					setId(buffer.toString());
				}else if ("create_at".equals(localName)) {
					setCreate_at(buffer.toString());
				}else if ("message".equals(localName)) {
					setMessage(buffer.toString());
				}else if ("message_url".equals(localName)) {
					setMessage_url(buffer.toString());
				}else if ("image_url".equals(localName)) {
					setImage_url(buffer.toString());
				}else if ("poi_id".equals(localName)) {
					setPoi_id(buffer.toString());
				}else if ("poi_address".equals(localName)) {
					setPoi_address(buffer.toString());
				}else if ("poi_name".equals(localName)) {
					setPoi_name(buffer.toString());
				}else if ("category".equals(localName)) {
					setCategory(buffer.toString());
				}else if ("category_image_url".equals(localName)) {
					setCategory_image_url(buffer.toString());
				}
				// Nulling the buffer here means text between a closing tag and the next opening
				// tag is ignored.
				buffer = null;
				break;
			case EXTERNAL:
				// Matching is by local name with no depth count, so the first end tag named
				// external closes the child. After it is stored, tempExternal is null and the tag
				// is not forwarded.
				if ("external".equals(localName)) {
					setExternal(tempExternal);
					tempExternal = null;
					state = POIEXT;
				}

				if (tempExternal != null) {
					tempExternal.getExternalXmlParser().endElement(uri, localName, name);
				}
				break;
			case ACTION:
				// Same pattern as external: the action end tag stores the child and is consumed,
				// and any other end tag goes to the Action parser.
				if ("action".equals(localName)) {
					setAction(tempAction);
					tempAction = null;
					state = POIEXT;
				}

				if (tempAction != null) {
					tempAction.getActionXmlParser().endElement(uri, localName, name);
				}
				break;
			case PLACE:
				// Same pattern for place: the setter runs only on the closing tag, so getPlace()
				// does not return the new Place until its element closes.
				if ("place".equals(localName)) {
					setPlace(tempPlace);
					tempPlace = null;
					state = POIEXT;
				}

				if (tempPlace != null) {
					tempPlace.getPlaceParser().endElement(uri, localName, name);
				}
				break;
				default:
					break;
			}
		}

	}
}
