/*
 * Fills a Status from XML through its inner XmlParser, which takes start-element, character and
 * end-element callbacks one at a time. The parser is a state machine. At root level it copies
 * leaf-element text into the inherited StatusConcise fields and into the fields declared here.
 * When a known container element opens (user_concise, poi_concise, from, in_reply_to_status,
 * comments, text_at, users), it creates the matching child object. It then passes every later
 * callback to that child's own parser until the container closes. The parser's state lives inside
 * this Status, so one instance must receive one element's events in document order.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Extends StatusConcise so shared leaf fields are stored through the inherited setters. Its own
 * XmlParser does that work itself and never calls the parser inherited from StatusConcise.
 */
public class Status extends StatusConcise {
    private Comments comments;
	private boolean isFavorited = false;
	private boolean isReply = false;
    /**
     * Set only when in_reply_to_status closes. It stays null if that element never closes, even
     * though isReply is already true once it opens.
     */
    private StatusConcise in_reply;
    /**
     * Zero by default, and also zero when the comments_count text is not an integer.
     */
    private int commentsCount;
    private boolean allow_rt ;
    private boolean featured ;
    private UserConcises upUsers;
	/**
	 * One parser per Status, created with the instance. Its state persists between callbacks,
	 * which is how it knows which container is currently open.
	 */
	private XmlParser statusParser = new XmlParser();
    /**
     * Starts empty and only grows: each closed at element is appended. Feeding a second element to
     * the same Status adds its entries to the earlier ones.
     */
    private Vector<At> textAt = new Vector<At>();
    
	/**
	 * Tracks containers only one level deep. Each child object's parser handles its own nesting,
	 * and this parser only watches for the container's closing tag.
	 */
	public class XmlParser implements XmlParserInterface {	
		/**
		 * STATE_ROOT means leaf text is read here. The other states name the container whose
		 * parser now gets the callbacks. STATE_TEXT_AT sits between at entries, and STATE_AT is
		 * inside one.
		 */
		private static final int STATE_ROOT = 1;
		private static final int USER_CONCISE = 2;
		private static final int POI_CONCISE = 3;
		private static final int IN_REPLY_TO_STATUS = 4;
        private static final int STATE_AT = 6;
		private static final int STATE_COMMENTS = 5;
        private static final int STATE_TEXT_AT = 7;
		private static final int STATE_FROM = 8;
		private static final int STATE_UPUSER = 9;


        private static final String NODE_COMMENTS = "comments";
        private static final String NODE_ALLOW_RT = "allow_rt";
        private static final String NODE_FEATURED = "featured";
        private static final String NODE_TEXT_AT = "text_at";
        private static final String NODE_AT = "at";
        private static final String NODE_COMMENTS_COUNT = "comments_count";

		/**
		 * Every container close returns this to STATE_ROOT, except the close of an at element,
		 * which returns to STATE_TEXT_AT.
		 */
		private int state = STATE_ROOT;
		/**
		 * Created fresh for each leaf start tag at root level and cleared on every root-level end
		 * tag. SAX may split one text node across several characters calls, so text is appended
		 * rather than assigned.
		 */
		private StringBuffer buffer = null;
		private UserConcise tempUserConcise = null;
		private PoiConcise tempPoiConcise = null;
		private StatusConcise tempStatusConcise = null;
		private StatusFrom tempStatusFrom = null;
        private Comments tempComments;
        /**
         * Shared by the comments and at states. It points at the Comments parser or the current At
         * parser, and is set to null when either element closes.
         */
        private XmlParserInterface tempParser;
        private At tempAt;
		private UserConcises upTempUsers = null;
        
        private StringBuffer tempBuffer = null;

		
		/**
		 * A container name switches state and creates its child object; any other name is taken as
		 * a leaf and gets a new buffer. The container's own start tag is consumed here and never
		 * reaches the child parser.
		 */
		public void StartElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			switch (state) {
				case STATE_ROOT:
					if ("user_concise".equals(localName)) {
						tempUserConcise = new UserConcise();
						state = USER_CONCISE;
					} else if ("poi_concise".equals(localName)) {
						tempPoiConcise = new PoiConcise();
						state = POI_CONCISE;
					} else if ("from".equals(localName)) {
                        tempStatusFrom = new StatusFrom();
                        state = STATE_FROM;
					} else if ("in_reply_to_status".equals(localName)) {
						// Marks the status as a reply as soon as the element opens. isReply is
						// true even if the element is empty or never completes.
						Status.this.setReply(true);
						tempStatusConcise = new StatusConcise();
						state = IN_REPLY_TO_STATUS;
					} else if (NODE_COMMENTS.equals(localName)) {
                        tempComments = new Comments();
                        tempParser = tempComments.getCommentsParser();
                        state = STATE_COMMENTS;
					} else if (NODE_TEXT_AT.equals(localName)) {
                        state = STATE_TEXT_AT;
					} else if ("users".equals(localName)) {
						// The users container is stored with setUpUsers when it closes.
						upTempUsers = new UserConcises(null);
                        state = STATE_UPUSER;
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
				case IN_REPLY_TO_STATUS:
					if (tempStatusConcise != null) {
						tempStatusConcise.getStatusConciseParser().StartElement(uri, localName, name, attributes);
					}
					break;
				case STATE_FROM:
					if (tempStatusFrom != null) {
						tempStatusFrom.getStatusFromParser().StartElement(uri, localName, name, attributes);
					}
					break;
                case STATE_COMMENTS:
                    // No null check is needed here, because tempParser is set in the same step
                    // that enters STATE_COMMENTS.
                    tempParser.StartElement(uri, localName, name, attributes);
                    break;
                case STATE_TEXT_AT:
                    // Inside text_at only an at start tag does anything; any other start tag is
                    // ignored.
                    if (NODE_AT.equals(localName)) {
                        tempAt = new At();
                        tempParser = tempAt.getAtParser();
                        state = STATE_AT;
                    }
                    break;
				case STATE_UPUSER:
					if (upTempUsers != null) {
						upTempUsers.getUserConciseesParser().StartElement(uri, localName, name, attributes);
					}
					break;
                case STATE_AT:
                    tempParser.StartElement(uri, localName, name, attributes);
                    break;
			}
		}
		
		/**
		 * Routes text the same way StartElement routes tags. STATE_TEXT_AT has no case here, so
		 * loose text between at entries is dropped.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			switch (state) {
				case STATE_ROOT:
					// Root-level text is kept only inside a leaf element, where StartElement
					// has just created buffer; text between elements is dropped.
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
				case IN_REPLY_TO_STATUS:
					if (tempStatusConcise != null) {
						tempStatusConcise.getStatusConciseParser().characters(ch, start, length);
					}
					break;
				case STATE_FROM:
					if (tempStatusFrom != null) {
						tempStatusFrom.getStatusFromParser().characters(ch, start, length);
					}
					break;
                case STATE_COMMENTS:
                    tempParser.characters(ch, start, length);
                    break;
                case STATE_AT:
                    tempParser.characters(ch, start, length);
                    break;
				case STATE_UPUSER:
					if (upTempUsers != null) {
						upTempUsers.getUserConciseesParser().characters(ch, start, length);
					}
					break;
			}
		}
	
		/**
		 * At root, stores the buffered text by element name and then clears buffer. In a container
		 * state, it closes the container on that container's own end tag; otherwise it forwards
		 * the end tag to the child parser.
		 */
		public void endElement(String uri, String localName, String name) throws SAXException {
			switch (state) {
				case STATE_ROOT:
					if ("create_at".equals(localName)) {
						Status.this.setCreate_at(buffer.toString());
					} else if ("id".equals(localName)) {
						Status.this.setId(buffer.toString());
					} else if ("category".equals(localName)) {
						// Text other than the four known names leaves category unchanged. That is
						// CATEGORY_NONE (-1) unless an earlier category element set it.
						if ("normal".equals(buffer.toString())) {
							Status.this.setCategory(Status.CATEGORY_NORMAL);
						} else if ("tip".equals(buffer.toString())) {
							Status.this.setCategory(Status.CATEGORY_TIP);
						} else if ("checkin".equals(buffer.toString())) {
							Status.this.setCategory(Status.CATEGORY_CHECKIN);
						} else if ("comment".equals(buffer.toString())) {
							Status.this.setCategory(Status.CATEGORY_COMMENT);
						}
					} else if ("badge_id".equals(localName)) {
                        // A non-integer badge_id is ignored, and the previous value stays (0 by
                        // default).
                        try {
                            Status.this.setBadge_id(Integer.parseInt(buffer.toString()));
                        }catch (NumberFormatException e) {
                        }
					} else if ("text".equals(localName)) {
						Status.this.setText(buffer.toString());
					} else if ("source".equals(localName)) {
						Status.this.setSource(buffer.toString());
					} else if ("favorited".equals(localName)) {
						// Exact, case-sensitive match: "true" gives true, while "TRUE" or "1"
						// gives false.
						Status.this.setFavorited(("true".equals(buffer.toString()))?true:false);
					} else if ("photo_url".equals(localName)) {
						Status.this.setPhoto_url(buffer.toString());
					} else if ("photo_thumb_url".equals(localName)) {
						Status.this.setPhoto_thumb_url(buffer.toString());
					} else if ("photo_square_url".equals(localName)) {
						Status.this.setPhoto_square_url(buffer.toString());
					} else if ("up".equals(localName)) {
						Status.this.setTipUp(buffer.toString());
					} else if ("down".equals(localName)) {
						Status.this.setTipDown(buffer.toString());
					} else if ("allow_comment".equals(localName)) {
                        Status.this.setAllowComment(buffer.toString());
                    } else if (NODE_COMMENTS_COUNT.equals(localName)) {
                        // Unlike badge_id, a bad count resets to 0: "12" stores 12 and "abc"
                        // stores 0.
                        int ct = 0;
                        try {
                            ct = Integer.parseInt(buffer.toString());
                        }catch (NumberFormatException e) {
                        }
                        Status.this.setCommentsCount(ct);
                    } else if (NODE_ALLOW_RT.equals(localName)) {
                        // Boolean.parseBoolean ignores case, so "TRUE" gives true here, unlike
                        // favorited. Any other text gives false.
                        Status.this.setAllow_rt(Boolean.parseBoolean(buffer.toString()));
                    } else if (NODE_FEATURED.equals(localName)) {
                        Status.this.setFeatured(Boolean.parseBoolean(buffer.toString()));
                    }
					else if ("photo_origin_url".equals(localName)) {
						Status.this.setPhoto_origin_url(buffer.toString());
					}
					// Runs after every root end tag, known name or not, so text after a closing
					// tag and before the next start tag is not kept.
					buffer = null;
					break;
				case USER_CONCISE:
					// This check comes before forwarding. Once the container closes,
					// tempUserConcise is null, so the child parser never gets the closing
					// user_concise tag; it never got the opening one either.
					if ("user_concise".equals(localName)) {
						Status.this.setUser_concise(tempUserConcise);
						tempUserConcise = null;
						state = STATE_ROOT;
					}
					if (tempUserConcise != null) {
						tempUserConcise.getUserConciseParser().endElement(uri, localName, name);
					}
					break;
				case POI_CONCISE:
					if ("poi_concise".equals(localName)) {
						Status.this.setPoi_concise(tempPoiConcise);
						tempPoiConcise = null;
						state = STATE_ROOT;
					}
					if (tempPoiConcise != null) {
						tempPoiConcise.getPoiConciseParser().endElement(uri, localName, name);
					}
					break;
				case IN_REPLY_TO_STATUS:
					if ("in_reply_to_status".equals(localName)) {
						Status.this.setIn_reply(tempStatusConcise);
						tempStatusConcise = null;
						state = STATE_ROOT;
					}
					if (tempStatusConcise != null) {
						tempStatusConcise.getStatusConciseParser().endElement(uri, localName, name);
					}
					break;
				case STATE_FROM:
					// Same order as user_concise, so the StatusFrom parser never sees the from
					// tags themselves.
					if ("from".equals(localName)) {
						Status.this.setStatusFrom(tempStatusFrom);
                        tempStatusFrom = null;
						state = STATE_ROOT;
					}
					if (tempStatusFrom != null) {
						tempStatusFrom.getStatusFromParser().endElement(uri, localName, name);
					}
					break;
                case STATE_COMMENTS:
                    // Forwarded before the check, so unlike the other containers the Comments
                    // parser also sees the closing comments tag.
                    tempParser.endElement(uri, localName, name);
                    if (NODE_COMMENTS.equals(localName)) {
                        Status.this.setComments(tempComments);
                        tempComments = null;
                        tempParser = null;
                        state = STATE_ROOT;
                    }
                    break;
                case STATE_TEXT_AT:
                    // Closing text_at only returns to root; the at entries were already appended
                    // one by one.
                    if (NODE_TEXT_AT.equals(localName)) {
                        state = STATE_ROOT;
                    }
                    break;
				case STATE_AT:
                    // Same order as comments: the At parser gets the closing at tag first. Then
                    // the finished At is appended, and the state returns to STATE_TEXT_AT for the
                    // next entry.
                    tempParser.endElement(uri, localName, name);
                    if (NODE_AT.equals(localName)) {
                        // Appends to whatever vector getTextAt returns at this moment, so a vector
                        // passed earlier to setTextAt receives the entry.
                        Status.this.getTextAt().add(tempAt);
                        tempAt = null;
                        tempParser = null;
                        state = STATE_TEXT_AT;
                    }
                    break;
				case STATE_UPUSER:
					if ("users".equals(localName)) {
						Status.this.setUpUsers(upTempUsers);
						upTempUsers = null;
						state = STATE_ROOT;
					}
					if (upTempUsers != null) {
						upTempUsers.getUserConciseesParser().endElement(uri, localName, name);
					}
					break;
			}
		}
		
	}
	
	public boolean isFavorited() {
		return isFavorited;
	}
	
	public void setFavorited(boolean isFavorited) {
		this.isFavorited = isFavorited;
	}
	
	/**
	 * True once in_reply_to_status has opened, even while getIn_reply is still null.
	 */
	public boolean isReply() {
		return isReply;
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}
	
	public StatusConcise getIn_reply() {
		return in_reply;
	}
	
	public void setIn_reply(StatusConcise in_reply) {
		this.in_reply = in_reply;
	}
	
	/**
	 * Returns the same parser object for the life of this Status; callers feed XML events to it.
	 */
	public XmlParser getStatusParser() {
		return statusParser;
	}	
	
	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}
	/**
     * @return the comments
     */
    public Comments getComments() {
        return comments;
    }

    /**
     * @param comments the comments to set
     */
    public void setComments(Comments comments) {
        this.comments = comments;
    }

	public boolean isAllow_rt() {
		return allow_rt;
	}

	public void setAllow_rt(boolean allowRt) {
		allow_rt = allowRt;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

    /**
     * Returns the live vector rather than a copy, so callers see entries added by later parsing,
     * and the parser sees callers' changes.
     */
    public Vector<At> getTextAt() {
        return textAt;
    }

    public void setTextAt(Vector<At> textAt) {
        this.textAt = textAt;
    }
	public UserConcises getUpUsers() {
		return upUsers;
	}

	public void setUpUsers(UserConcises upUsers) {
		this.upUsers = upUsers;
	}
}
