/*
 * Reads one comment element from a SAX stream into a Comment, published by setComment when the
 * element closes. Each callback runs the inherited error handler first and then switches on the
 * same state field: at START it waits for comment, and in STATE_COMMENT it sends each nested
 * start, text and end event to the parser the Comment supplies.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Comment;
import com.quarivio.client.kaikai.vo.XmlParserInterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommentBiz extends Base {

	private Comment comment;

	public CommentBiz() {
		super();
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new CommentBizHandler();
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	class CommentBizHandler extends ProtocolErrorHandler {
		// 定义xml中的node，这样方便对xml中的节点处理，更加清晰
		private static final String NODE_COMMENT = "comment";

		// 定义xml的节点中的标记，为何节点进行解析
		private static final int STATE_COMMENT = 1;

		// 在类中将comment解析类实例化，调用解析的方法，然后将数据交由comment这个实体类。
		private Comment tempComment;
		/**
		 * Set together with tempComment and STATE_COMMENT, so it is non-null whenever the calls
		 * below reach it.
		 */
		private XmlParserInterface commentParser;

		CommentBizHandler() {
			super();
		}

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			// 初始化状态
			case START:
				// 找到该节点开始处理
				if (NODE_COMMENT.equals(localName)) {
					tempComment = new Comment();
					commentParser = tempComment.getCommentParser();
					state = STATE_COMMENT;
				}
				break;
			case STATE_COMMENT:
				commentParser.StartElement(uri, localName, name, attributes);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case STATE_COMMENT:
				commentParser.characters(ch, start, length);
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATE_COMMENT:
				// Forwarded before the name check, so the parser receives the closing comment tag
				// too.
				commentParser.endElement(uri, localName, name);
				if (NODE_COMMENT.equals(localName)) {
					setComment(tempComment);
					tempComment = null;
					commentParser = null;
					state = START;
				}
				break;
			}
		}
	}
}
