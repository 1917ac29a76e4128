/*
 * Collects a list of Comment objects from SAX events. The inner parser waits at the root for a
 * comment element, then creates a Comment and forwards each later event to that comment's own
 * parser. When a comment closing tag arrives, it is first forwarded; then the finished Comment is
 * appended to the vector and the parser returns to root, ready for the next one.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 多条评论
 * 
 * 
 */
public class Comments {

	private XmlParserInterface commentsParser = new XmlParser();

	private Vector<Comment> comments = new Vector<Comment>();

	public Vector<Comment> getComments() {
		return comments;
	}

	public void setComments(Vector<Comment> comments) {
		this.comments = comments;
	}

	public XmlParserInterface getCommentsParser() {
		return commentsParser;
	}

	// 自定义 SAX 解析器
	public class XmlParser implements XmlParserInterface {
		private static final int STATE_ROOT = 0;
		private static final int STATE_COMMENT = 1;
		// 主要节点
		private static final String NODE_COMMENT = "comment";

		// 状态
		private int state = STATE_ROOT;

		// 主要节点内的函数指针
		private XmlParserInterface commentParser;

		// 解析时保存的临时内容
		private Comment tempComment;

		@Override
		public void StartElement(String uri, String localName, String fullName,
				Attributes atts) throws SAXException {
			switch (state) {
			case STATE_ROOT:
				if (NODE_COMMENT.equals(localName)) {
					tempComment = new Comment();
					commentParser = tempComment.getCommentParser();
					state = STATE_COMMENT;
				}
				break;
			case STATE_COMMENT:
				commentParser.StartElement(uri, localName, fullName, atts);
				break;
			}

		}

		@Override
		public void characters(char[] fullXml, int start, int length)
				throws SAXException {
			// Text outside any comment element is dropped, because only the COMMENT state forwards
			// it.
			switch (state) {
			case STATE_COMMENT:
				commentParser.characters(fullXml, start, length);
				break;
			}

		}

		@Override
		public void endElement(String uri, String localName, String fullName)
				throws SAXException {
			switch (state) {
			case STATE_COMMENT:
				commentParser.endElement(uri, localName, fullName);
				// The first closing tag named comment ends the item, so a nested element with that
				// name would finish it early.
				if (NODE_COMMENT.equals(localName)) {
					getComments().add(tempComment);
					tempComment = null;
					commentParser = null;
					state = STATE_ROOT;
				}
				break;
			}

		}
	}

}
