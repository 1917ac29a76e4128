/*
 * Holds one comment's fields and fills them from SAX events that an enclosing parser forwards to
 * the inner XmlParser returned by getCommentParser. The parser is a three-state machine. At the
 * root, each scalar element gets a fresh text buffer that is copied into the matching setter on
 * its closing tag. A text_at or user_concise element instead creates a child object, and every
 * later event goes to that child's parser until the matching closing tag attaches the child here.
 * The child never sees its own opening tag, but its closing tag is forwarded before the state
 * returns to root.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 评论
 * 
 * 
 */
public class Comment {
	private String create_at;
	private String id;
	private String bid;

	private String text;
	private TextAt text_at;
	private UserConcise userConcise;
	private boolean permit_del;

	/**
	 * The parser writes into this instance through the outer setters, so each Comment must be
	 * filled by its own parser.
	 */
	private XmlParserInterface commentParser = new XmlParser();

	public XmlParserInterface getCommentParser() {
		return commentParser;
	}

	public String getCreate_at() {
		return create_at;
	}

	public void setCreate_at(String create_at) {
		this.create_at = create_at;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TextAt getText_at() {
		return text_at;
	}

	public void setText_at(TextAt text_at) {
		this.text_at = text_at;
	}

	public UserConcise getUserConcise() {
		return userConcise;
	}

	public void setUserConcise(UserConcise userConcise) {
		this.userConcise = userConcise;
	}

	public boolean isPermit_del() {
		return permit_del;
	}

	public void setPermit_del(boolean permit_del) {
		this.permit_del = permit_del;
	}

	// 自定义 SAX 解析器
	class XmlParser implements XmlParserInterface {
		private static final int STATE_ROOT = 0;
		private static final int STATE_USER_CONCISE = 1;
		private static final int STATE_TEXT_AT = 2;

		// 主要节点
		private static final String NODE_CREATE_AT = "create_at", NODE_ID = "id",
				NODE_BID = "bid", NODE_TEXT = "text", NODE_USER_CONCISE = "user_concise",
				NODE_TEXT_AT = "text_at", NODE_PERMIT_DEL = "permit_del";

		// 主要节点内的函数指针
		private XmlParserInterface parser;

		// 当前状态
		private int state = STATE_ROOT;

		// 解析时保存的临时内容
		private StringBuilder tempBuilder;
		private TextAt tempTextAt;
		private UserConcise tempUserConcise;

		public void StartElement(String url, String localName, String fullName,
				Attributes attrs) throws SAXException {
			switch (state) {
			// 进入多个可能的情况
			case STATE_ROOT:
				if (NODE_CREATE_AT.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_ID.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_BID.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_TEXT.equals(localName)) {
					tempBuilder = new StringBuilder();
				} else if (NODE_TEXT_AT.equals(localName)) {
					// The text_at opening tag itself is not passed to the child parser; only the
					// events inside it and its closing tag are.
					tempTextAt = new TextAt();
					parser = tempTextAt.getTextAtParser();
					state = STATE_TEXT_AT;
				} else if (NODE_USER_CONCISE.equals(localName)) {
					tempUserConcise = new UserConcise();
					parser = tempUserConcise.getUserConciseParser();
					state = STATE_USER_CONCISE;
				} else if (NODE_PERMIT_DEL.equals(localName)) {
					tempBuilder = new StringBuilder();
				}
				break;
			// 正常情况套用函数指针
			case STATE_USER_CONCISE:
				parser.StartElement(url, localName, fullName, attrs);
				break;
			case STATE_TEXT_AT:
				parser.StartElement(url, localName, fullName, attrs);
				break;

			}
		}

		public void characters(char[] fullXml, int start, int length)
				throws SAXException {
			switch (state) {
			// 正常情况套用函数指针
			case STATE_USER_CONCISE:
				parser.characters(fullXml, start, length);
				break;
			case STATE_TEXT_AT:
				parser.characters(fullXml, start, length);
				break;
			default:
				// tempBuilder is null between elements, so whitespace text between tags is dropped
				// rather than appended.
				if (tempBuilder != null) {
					tempBuilder.append(fullXml, start, length);
				}
				break;
			}
		}

		public void endElement(String url, String localName, String fullName)
				throws SAXException {
			switch (state) {
			// 正常情况套用函数指针 结束返回原状态
			case STATE_USER_CONCISE:
				// The child parser sees the closing user_concise tag first, so it finishes its own
				// handling before the field is set and root state resumes.
				parser.endElement(url, localName, fullName);
				if (NODE_USER_CONCISE.equals(localName)) {
					setUserConcise(tempUserConcise);
					tempUserConcise = null;
					parser = null;
					state = STATE_ROOT;
				}
				break;
			case STATE_TEXT_AT:
				parser.endElement(url, localName, fullName);
				if (NODE_TEXT_AT.equals(localName)) {
					setText_at(tempTextAt);
					tempTextAt = null;
					parser = null;
					state = STATE_ROOT;
				}
				break;
			default:
				if (NODE_CREATE_AT.equals(localName)) {
					setCreate_at(tempBuilder.toString());
				} else if (NODE_ID.equals(localName)) {
					setId(tempBuilder.toString());
				} else if (NODE_BID.equals(localName)) {
					setBid(tempBuilder.toString());
				} else if (NODE_TEXT.equals(localName)) {
					setText(tempBuilder.toString());
				} else if (NODE_PERMIT_DEL.equals(localName)) {
					String permitDel = tempBuilder.toString();
					// Only a case-insensitive "true" gives true; "1", "yes", an empty element or
					// any other text all give false.
					if ("true".equalsIgnoreCase(permitDel)) {
						Comment.this.setPermit_del(true);
					} else {
						Comment.this.setPermit_del(false);
					}
				}
				// Reset after every root-level closing tag, including unknown ones, so text after
				// it is never appended to a finished value.
				tempBuilder = null;
				break;
			}

		}
	}

}
