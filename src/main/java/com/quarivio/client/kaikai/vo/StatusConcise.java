/*
 * Holds the short form of a status and fills it from XML through an inner XmlParser driven by
 * start, character and end callbacks. The parser stores leaf text into fields by element name. It
 * hands the user_concise and poi_concise containers to the parsers of new UserConcise and
 * PoiConcise objects until each closes. It knows fewer element names than Status's parser; other
 * leaf elements are buffered and then discarded. The Bitmap fields are never filled by parsing.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base class of Status, whose parser sets these fields through the same setters. Both parsers
 * assign category only values from CATEGORY_NORMAL to CATEGORY_COMMENT.
 */
public class StatusConcise {
	/**
	 * CATEGORY_NONE is the default, kept until a known category name is parsed.
	 */
	public static final int CATEGORY_NONE = -1;
	public static final int CATEGORY_NORMAL = 0;
	public static final int CATEGORY_TIP = 1;
	public static final int CATEGORY_CHECKIN = 2;
	public static final int CATEGORY_COMMENT = 3;
	public static final int SOURCE_WIN = 0;
	public static final int SOURCE_S60 = 1;
	public static final int SOURCE_UIQ = 2;
	public static final int SOURCE_PPC = 3;
	public static final int SOURCE_SPN = 4;
	public static final int SOURCE_BRW = 5;
	public static final int SOURCE_PLM = 6;
	public static final int SOURCE_J2M = 7;
	public static final int SOURCE_IFN = 8;
	public static final int SOURCE_AND = 9;
	public static final int SOURCE_WEB = 10;
	public static final int SOURCE_WAP = 11;
	public static final int SOURCE_SMS = 12;
	public static final int SOURCE_MMS = 13;
	/**
	 * Kept as raw text. Only Status's parser sets it, from allow_comment; this class's parser
	 * ignores that element.
	 */
	private String allowComment;


	private String id;
	private int category = CATEGORY_NONE;
	/**
	 * Zero until a badge_id element parses as an integer.
	 */
	private int badge_id;
	private String text;
	/**
	 * Stored as the raw source text from the XML, not as one of the SOURCE_ numbers.
	 */
	private String source;
	/**
	 * Kept as the raw create_at text; no date parsing is done.
	 */
	private String create_at;
	private UserConcise user_concise;
	private PoiConcise poi_concise;
	private String photo_url;
	private String photo_thumb_url;
	/**
	 * The parser never sets these images. They start null and change only through their setters,
	 * next to the URL fields that the parser does fill.
	 */
	private Bitmap photo = null;
	private Bitmap photo_thumb = null;
	/**
	 * tipUp and tipDown hold the raw text of up and down; only Status's parser sets them.
	 */
	private String tipUp;
	private String tipDown;
	private String photo_origin_url;
    private String photo_square_url;
    private Bitmap photo_square = null;
    /**
     * Set only by Status's parser, when a from element closes.
     */
    private StatusFrom statusFrom;
	
	/**
	 * One parser per instance. Its state persists between callbacks.
	 */
	private XmlParser statusConciseParser = new XmlParser();
    
	/**
	 * Knows only two containers. Any other element that opens at top level is treated as a leaf
	 * and buffered, whether it has children or not.
	 */
	public class XmlParser implements XmlParserInterface {
		private static final int STATUS_CONCISE = 1;
		private static final int USER_CONCISE = 2;
		private static final int POI_CONCISE = 3;
		
		private int state = STATUS_CONCISE;
		/**
		 * New for each top-level start tag. SAX may split text over several characters calls, so
		 * text is appended.
		 */
		private StringBuffer buffer = null;
		private UserConcise tempUserConcise = null;
		private PoiConcise tempPoiConcise = null;
		
		/**
		 * Container start tags switch state and are not forwarded, so the child parser sees only
		 * the container's children.
		 */
		public void StartElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			switch (state) {
				case STATUS_CONCISE:
					if ("user_concise".equals(localName)) {
						tempUserConcise = new UserConcise();
						state = USER_CONCISE;
					} else if ("poi_concise".equals(localName)) {
						tempPoiConcise = new PoiConcise();
						state = POI_CONCISE;
					} else {
						buffer = new StringBuffer();
					}
					break;
				case USER_CONCISE:
					if (tempUserConcise != null) {
						tempUserConcise.getUserConciseParser().StartElement(uri, localName, name, attributes);
					}
					break;
				case POI_CONCISE:
					if (tempPoiConcise != null) {
						tempPoiConcise.getPoiConciseParser().StartElement(uri, localName, name, attributes);
					}
					break;
			}
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			switch (state) {
				case STATUS_CONCISE:
					// Text here is kept only inside a leaf element, where buffer was just
					// created; text between elements is dropped.
					if (buffer != null) {
						buffer.append(ch, start, length);
					}
					break;
				case USER_CONCISE:
					if (tempUserConcise != null) {
						tempUserConcise.getUserConciseParser().characters(ch, start, length);
					}
					break;
				case POI_CONCISE:
					if (tempPoiConcise != null) {
						tempPoiConcise.getPoiConciseParser().characters(ch, start, length);
					}
					break;
			}
		}
	
		/**
		 * At top level, stores text by element name, then clears buffer after every end tag, known
		 * name or not.
		 */
		public void endElement(String uri, String localName, String name) throws SAXException {
			switch (state) {
				case STATUS_CONCISE:
					if ("id".equals(localName)) {
						StatusConcise.this.setId(buffer.toString());
					} else if ("category".equals(localName)) {
						// Category text outside the four known names leaves the field unchanged.
						if ("normal".equals(buffer.toString())) {
							StatusConcise.this.setCategory(StatusConcise.CATEGORY_NORMAL);
						} else if ("tip".equals(buffer.toString())) {
							StatusConcise.this.setCategory(StatusConcise.CATEGORY_TIP);
						} else if ("checkin".equals(buffer.toString())) {
							StatusConcise.this.setCategory(StatusConcise.CATEGORY_CHECKIN);
						} else if ("comment".equals(buffer.toString())) {
							StatusConcise.this.setCategory(StatusConcise.CATEGORY_COMMENT);
						}
					} else if ("badge_id".equals(localName)) {
                        // A non-integer badge_id is swallowed, and the earlier value is kept.
                        try {
                            StatusConcise.this.setBadge_id(Integer.parseInt(buffer.toString()));
                        } catch (NumberFormatException e) {
                        }
					} else if ("create_at".equals(localName)) {
						StatusConcise.this.setCreate_at(buffer.toString());
					} else if ("text".equals(localName)) {
						StatusConcise.this.setText(buffer.toString());
					} else if ("source".equals(localName)) {
						StatusConcise.this.setSource(buffer.toString());
					} else if ("photo_url".equals(localName)) {
						StatusConcise.this.setPhoto_url(buffer.toString());
					} else if ("photo_thumb_url".equals(localName)) {
						StatusConcise.this.setPhoto_thumb_url(buffer.toString());
					}
					else if ("photo_origin_url".equals(localName)) {
						StatusConcise.this.setPhoto_origin_url(buffer.toString());
					} else if ("photo_square_url".equals(localName)) {
                        StatusConcise.this.setPhoto_square_url(buffer.toString());
                    }
					buffer = null;
					break;
				case USER_CONCISE:
					// Checked before forwarding. After the container closes the temp reference is
					// null, so the closing user_concise tag is not passed to the child parser.
					if ("user_concise".equals(localName)) {
						StatusConcise.this.setUser_concise(tempUserConcise);
						tempUserConcise = null;
						state = STATUS_CONCISE;
					}
					if (tempUserConcise != null) {
						tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
					}
					break;
				case POI_CONCISE:
					// Same order as user_concise, so the PoiConcise parser never sees the
					// poi_concise tags themselves.
					if ("poi_concise".equals(localName)) {
						StatusConcise.this.setPoi_concise(tempPoiConcise);
						tempPoiConcise = null;
						state = STATUS_CONCISE;
					}
					if (tempPoiConcise != null) {
						tempPoiConcise.getPoiConciseParser().endElement(uri, localName, name);
					}
					break;
			}
		}
		
	}

	public Bitmap getPhoto_square() {
        return photo_square;
    }

    public void setPhoto_square(Bitmap photoSquare) {
        photo_square = photoSquare;
    }

    public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public int getCategory() {
		return category;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getSource() {
		return source;
	}

	public String getCreate_at() {
		return create_at;
	}
	
	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public UserConcise getUser_concise() {
		return user_concise;
	}
	
	public void setUser_concise(UserConcise user_concise) {
		this.user_concise = user_concise;
	}
	
	public PoiConcise getPoi_concise() {
		return poi_concise;
	}
	
	public void setPoi_concise(PoiConcise poi_concise) {
		this.poi_concise = poi_concise;
	}
	
	/**
	 * Status feeds the content of in_reply_to_status to this parser on a separate StatusConcise.
	 */
	public XmlParser getStatusConciseParser() {
		return statusConciseParser;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getPhoto_thumb_url() {
		return photo_thumb_url;
	}

	public void setPhoto_thumb_url(String photo_thumb_url) {
		this.photo_thumb_url = photo_thumb_url;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public Bitmap getPhoto_thumb() {
		return photo_thumb;
	}

	public void setPhoto_thumb(Bitmap photo_thumb) {
		this.photo_thumb = photo_thumb;
	}

	public String getTipUp() {
		return tipUp;
	}

	public void setTipUp(String up) {
		this.tipUp = up;
	}

	public String getTipDown() {
		return tipDown;
	}

	public void setTipDown(String down) {
		this.tipDown = down;
	}

	public String getPhoto_origin_url() {
		return photo_origin_url;
	}

	public void setPhoto_origin_url(String photoOriginUrl) {
		photo_origin_url = photoOriginUrl;
	}

	public int getBadge_id() {
		return badge_id;
	}

	public void setBadge_id(int badgeId) {
		badge_id = badgeId;
	}

	public String getPhoto_square_url() {
        return photo_square_url;
    }

    public void setPhoto_square_url(String photo_square_url) {
        this.photo_square_url = photo_square_url;
    }

    /**
     * @return the statusFrom
     */
    public StatusFrom getStatusFrom() {
        return statusFrom;
    }

    /**
     * @param statusFrom the statusFrom to set
     */
    public void setStatusFrom(StatusFrom statusFrom) {
        this.statusFrom = statusFrom;
    }

    public String getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(String allowComment) {
        this.allowComment = allowComment;
    }

    
}
