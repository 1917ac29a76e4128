/*
 * Models one notification: id, numeric category and subcategory, text, creation time, a read flag,
 * sender, recipient, game and a list of At entries, all filled by the inner parser. The parser
 * starts in NOTIFICATION state, where it buffers text of simple child elements and converts their
 * values on the end tag. A "sender", "recipient" or "game" element switches to a state that
 * forwards nested events to a fresh child object until its closing tag. A "text_at" element
 * collects At children, each parsed by its own At parser in AT state, and returns to TEXT_AT when
 * the "at" closes.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Notification {
	
	/**
	 * Category codes set from the "category" text in endElement; text matching no code leaves the
	 * previous value, initially CATEGORY_NONE.
	 */
	public static final int CATEGORY_NONE = -1;
	public static final int CATEGORY_TM = 0;
	public static final int CATEGORY_DM = 1;
	public static final int CATEGORY_RM = 3;
	public static final int CATEGORY_GM = 4;

	public static final int CATEGORY_NR = 20;
	/**
	 * Subcategory codes set from the "subcategory" text; the field starts at 0, which matches none
	 * of them.
	 */
	public static final int RM_SUB_CATEGORY_FRIEND = 5;
	public static final int RM_SUB_CATEGORY_FOLLOWING = 6;
	public static final int GM_SUB_CATEGORY_INVITE = 7;
	public static final int GM_SUB_CATEGORY_ACCEPT = 8;
	public static final int GM_SUB_CATEGORY_REJECT = 9;
	public static final int GM_SUB_CATEGORY_INTERACTIVE = 10;
	public static final int GM_SUB_CATEGORY_OVER = 11;
	public static final int GM_SUB_CATEGORY_RESULT = 12;
	
	public static final int GM_SUB_CATEGORY_INVITE_WAIT_RESPONSE = 18;

	public static final int RM_SUB_CATEGORY_SYSTEMUPGRADE = 19;
	
	
	private String id;
	private int category = CATEGORY_NONE;
	private String text;
	private String create_at;

	/**
	 * Read flag kept as a string, set to "false" by the constructor; the parser does not change
	 * it, only setReadIf does.
	 */
	private String readIf;

	private UserConcise sender;
	private UserConcise recipient;
	private int subCategory;

	private Game game;
	/**
	 * Stays null until a "text_at" element closes.
	 */
	private Vector<At> text_at;
	private XmlParser notificationParser;

	public Notification() {
		notificationParser = new XmlParser();
		readIf = "false";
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

	public void setCategory(int c) {
		this.category = c;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Vector<At> getText_at() {
		return text_at;
	}

	public void setText_at(Vector<At> text_at) {
		this.text_at = text_at;
	}

	public int getSubCategory() {
		return subCategory;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public UserConcise getSender() {
		return sender;
	}

	public void setSender(UserConcise sender) {
		this.sender = sender;
	}

	public UserConcise getRecipient() {
		return recipient;
	}

	public void setRecipient(UserConcise recipient) {
		this.recipient = recipient;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public void setSubCategory(int subCategory) {
		this.subCategory = subCategory;
	}

	public XmlParser getNotificationParser() {
		return notificationParser;
	}

	public class XmlParser implements XmlParserInterface {
		private static final int NOTIFICATION = 1;
		private static final int SENDER = 2;
		private static final int RECIPIENT = 3;
		private static final int GAME = 4;
		private static final int TEXT_AT = 5;
		private static final int AT = 6;


		private int state = NOTIFICATION;

		private StringBuffer buffer = null;
		private UserConcise tempUserConcise = null;
		private Game tempGame = null;
		private At tempAt;
		private Vector<At> tempTextAt;
		/**
		 * Holds the current At's parser only while in AT state; it is typed to the interface so
		 * the forwarding calls need no cast.
		 */
		private XmlParserInterface tempParser;

		@Override
		public void StartElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			switch (state) {
			case NOTIFICATION:
				// Sender and recipient share tempUserConcise and the same forwarding; their own
				// opening tags are not passed to the UserConcise parser.
				if ("sender".equals(localName)) {
					tempUserConcise = new UserConcise();
					state = SENDER;
				} else if ("recipient".equals(localName)) {
					tempUserConcise = new UserConcise();
					state = RECIPIENT;
				} else if ("game".equals(localName)) {
					tempGame = new Game();
					state = GAME;
				}
				else if ("text_at".equals(localName)) {
					tempTextAt = new Vector<At>();
					state = TEXT_AT;
					// Leaves before the final else, so no text buffer is made for "text_at".
					break;
				}

				else {
					// Every other element, including the outer notification element itself, gets a
					// fresh buffer, and only text after the latest start tag is kept.
					buffer = new StringBuffer();
				}
				break;
			case SENDER:
			case RECIPIENT:
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().StartElement(
							namespaceURI, localName, qName, atts);
				}
				break;
			case GAME:
				if (tempGame != null) {
					tempGame.getGameParser().StartElement(namespaceURI,
							localName, qName, atts);
				}
				break;
			case TEXT_AT:
				// Inside "text_at" only "at" children start an entry; other tags are ignored, and
				// characters has no TEXT_AT case, so loose text there is dropped.
				if ("at".equals(localName)) {
					tempAt = new At();
					tempParser = tempAt.getAtParser();
					state = AT;
			}
				
				break;
			case AT:
				if (tempParser != null) {
					tempParser.StartElement(namespaceURI, localName, qName,
							atts);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case NOTIFICATION:
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
				break;
			case SENDER:
			case RECIPIENT:
				if (tempUserConcise != null) {
					tempUserConcise.getUserConciseParser().characters(ch, start,
							length);
				}
				break;
			case GAME:
				if (tempGame != null) {
					tempGame.getGameParser().characters(ch, start,
							length);
				}
				break;
			case AT:
				if (tempParser != null) {
					tempParser.characters(ch, start, length);
				}
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			switch (state) {
			case NOTIFICATION:
				if ("id".equals(localName)) {
					setId(buffer.toString());
				} else if ("category".equals(localName)) {
					// Compares the buffered text with each code in turn. For example, "gm" sets
					// CATEGORY_GM, which is 4, while "xx" leaves the category unchanged.
					if ("tm".equals(buffer.toString())) {
						setCategory(CATEGORY_TM);
					} else if ("dm".equals(buffer.toString())) {
						setCategory(CATEGORY_DM);
					} else if ("rm".equals(buffer.toString())) {
						setCategory(CATEGORY_RM);
					} else if ("gm".equals(buffer.toString())) {
						setCategory(CATEGORY_GM);
					} else if ("nr".equals(buffer.toString())) {
						setCategory(CATEGORY_NR);
					}
				} else if ("subcategory".equals(localName)) {
					if ("friend".equals(buffer.toString())) {
						setSubCategory(RM_SUB_CATEGORY_FRIEND);
					} else if ("following".equals(buffer.toString())) {
						setSubCategory(RM_SUB_CATEGORY_FOLLOWING);
					} else if ("invite".equals(buffer.toString())) {
						setSubCategory(GM_SUB_CATEGORY_INVITE);
					} else if ("accept".equals(buffer.toString())) {
						setSubCategory(GM_SUB_CATEGORY_ACCEPT);
					} else if ("reject".equals(buffer.toString())) {
						setSubCategory(GM_SUB_CATEGORY_REJECT);
					} else if ("interactive".equals(buffer.toString())) {
						setSubCategory(GM_SUB_CATEGORY_INTERACTIVE);
					} else if ("result".equals(buffer.toString())) {
						setSubCategory(GM_SUB_CATEGORY_RESULT);
					} else if ("over".equals(buffer.toString())) {
						setSubCategory(GM_SUB_CATEGORY_OVER);
					}
					else if ("invite_wait_response".equals(buffer.toString())) {
						setSubCategory(GM_SUB_CATEGORY_INVITE_WAIT_RESPONSE);
					}
				} else if ("text".equals(localName)) {
					setText(buffer.toString());
				} else if ("create_at".equals(localName)) {
					setCreate_at(buffer.toString());
				}
				// Cleared after every end tag in this state, so the next field needs its own start
				// tag before text is kept.
				buffer = null;
				break;
			case SENDER:
				// The closing tag is checked first and nulls tempUserConcise, so the UserConcise
				// parser gets nested end tags but never its own "sender" end tag; recipient and
				// game follow the same order.
				if ("sender".equals(localName)) {
					setSender(tempUserConcise);
					tempUserConcise = null ;
					state = NOTIFICATION;
				}
				if(tempUserConcise != null){
					tempUserConcise.getUserConciseParser().endElement(namespaceURI, localName, qName);
				}
				break;
			case RECIPIENT:
				if ("recipient".equals(localName)) {
					setRecipient(tempUserConcise);
					tempUserConcise = null ;
					state = NOTIFICATION;
				}
				if(tempUserConcise != null){
					tempUserConcise.getUserConciseParser().endElement(namespaceURI, localName, qName);
				}
				break;
			case GAME:
				if ("game".equals(localName)) {
					setGame(tempGame);
					tempGame = null;
					state = NOTIFICATION;
				}
				if(tempGame != null){
					tempGame.getGameParser().endElement(namespaceURI, localName, qName);
				}
				break;
			case TEXT_AT:
				// An empty "text_at" element stores an empty vector, not null.
				if("text_at".equals(localName)){
					setText_at(tempTextAt);
					tempTextAt = null ;
					state = NOTIFICATION ;
				}
				break ;
			case AT:
				if(tempParser != null){
					// In AT state the At parser receives the end event before the name check, so
					// it does see its own closing "at" tag, unlike the sender order above.
					tempParser.endElement(namespaceURI, localName, qName);
				}
				if("at".equals(localName)){
					// Appends to the vector opened by "text_at"; the entries keep document order.
					tempTextAt.add(tempAt);
					tempAt = null ;
					tempParser = null ;
					state = TEXT_AT ;
				}
				break;
			}
		}
	}

	public void setReadIf(String readIf) {
		this.readIf = readIf;
	}

	public String getReadIf() {
		return readIf;
	}

}
