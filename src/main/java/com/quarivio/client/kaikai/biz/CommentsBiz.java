/*
 * Reads a comments element from a SAX stream into a Comments object, stored through setComments
 * once it closes. Every callback first lets the inherited error handler look for an error hash,
 * then switches on the shared state field; inside comments, each nested start, text and end event
 * is handed to the parser obtained from the Comments object.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.Comments;
import com.quarivio.client.kaikai.vo.XmlParserInterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommentsBiz extends Base {

	private Comments comments;

	public CommentsBiz() {
		super();
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new CommentsBizHandler();
	}

	public Comments getComments() {
		return comments;
	}

	public void setComments(Comments comments) {
		this.comments = comments;
	}

	class CommentsBizHandler extends ProtocolErrorHandler {
		// 定义xml中的node，这样方便对xml中的节点处理，更加清晰
		private static final String NODE_COMMENTS = "comments";

		// 定义xml的节点中的标记，为何节点进行解析
		private static final int STATE_COMMENTS = 1;

		// 在类中将comments解析类实例化，调用解析的方法，然后将数据交由comments这个实体类。
		private Comments tempComments;
		/**
		 * Non-null exactly while state is STATE_COMMENTS, since both are set and cleared together.
		 */
		private XmlParserInterface commentsParser;

		CommentsBizHandler() {
			super();
		}

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			// 初始化状态
			case START:
				// 找到该节点开始处理
				if (NODE_COMMENTS.equals(localName)) {
					tempComments = new Comments();
					commentsParser = tempComments.getCommentsParser();
					state = STATE_COMMENTS;
				}
				break;
			case STATE_COMMENTS:
				commentsParser.StartElement(uri, localName, name, attributes);
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case STATE_COMMENTS:
				commentsParser.characters(ch, start, length);
				break;
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case STATE_COMMENTS:
				commentsParser.endElement(uri, localName, name);
				// The end event has already gone to the parser; the first closing tag named
				// comments, at any depth, ends capture and returns to START.
				if (NODE_COMMENTS.equals(localName)) {
					setComments(tempComments);
					tempComments = null;
					commentsParser = null;
					state = START;
				}
				break;
			}
		}
	}
}
