/*
 * Holds the data of one activity: times, closed flag, image and attachment URLs, content, title,
 * id and a nested Action. It also holds two Bitmaps, which the parser here never sets. The inner
 * parser runs in the ACTIVITY state by default, where each start tag opens a text buffer and each
 * end tag stores the text into the field named by that tag. An action start tag creates an Action
 * and switches to the ACTION state, forwarding all events to the Action's parser until the action
 * end tag. Parent list parsers drive it through getActivityXmlParser.
 */
package com.quarivio.client.kaikai.vo;

import android.graphics.Bitmap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>活动实体类Activity</p>
 * 
 */
public class ActivityDetail {
	private String end_time;
	private String start_time;
	private String closed;
	private String image_url;
	private String content;
	private String title;
	private String id;
	private String attach_url;
	/**
	 * Both Bitmaps start null and change only through their setters; they are not filled from the
	 * XML.
	 */
	private Bitmap image = null;
	private Bitmap attach_image = null;

	/* 内嵌对象 */
	public Action action;
	
	/** 解析类 */
	private XmlParser activityXmlParser = new XmlParser();

	public XmlParser getActivityXmlParser() {
		return activityXmlParser;
	}

	public void setActivityXmlParser(XmlParser activityXmlParser) {
		this.activityXmlParser = activityXmlParser;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String endTime) {
		end_time = endTime;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String startTime) {
		start_time = startTime;
	}

	public String getClosed() {
		return closed;
	}

	public void setClosed(String closed) {
		this.closed = closed;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String imageUrl) {
		image_url = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getAttach_url() {
		return attach_url;
	}

	public void setAttach_url(String attachUrl) {
		attach_url = attachUrl;
	}

	public Bitmap getAttach_image() {
		return attach_image;
	}

	public void setAttach_image(Bitmap attachImage) {
		attach_image = attachImage;
	}

	/**
	 * <p>SAX解析类</p>
	 * <p>活动解析类</p>
	 */
	public class XmlParser implements XmlParserInterface {

		/** activity */
		private static final int ACTIVITY = 1;
		/** action */
		private static final int ACTION = 2;
	
		/**
		 * ACTIVITY collects the simple text fields; ACTION means tempAction is receiving the
		 * nested events.
		 */
		private int state = ACTIVITY;

		// temp
		private Action tempAction = null;

		private StringBuffer buffer = null;

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			switch (state) {
				case ACTIVITY:
					// Every start tag other than action opens a fresh buffer, replacing any text
					// collected before it.
					if ("action".equals(localName)) {
						tempAction = new Action();
						state = ACTION;
					} else {
						buffer = new StringBuffer();
					}
					break;
				case ACTION:
					if (tempAction != null)
						tempAction.getActionXmlParser().StartElement(uri, localName,
								name, attributes);
					break;
				}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
				// Text is appended only while a buffer is open, so whitespace between closing and
				// opening tags is dropped.
				case ACTIVITY:
					if (buffer != null)
						buffer.append(ch, start, length);
					break;
				case ACTION:
					if (tempAction != null)
						tempAction.getActionXmlParser().characters(ch, start, length);
					break;
				}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
				case ACTIVITY:
					// The end tag name picks the field. For example, <title>Sale</title> opens a
					// buffer, appends "Sale", then calls setTitle("Sale"). Names outside these
					// eight are ignored.
					if ("end_time".equals(localName))
						setEnd_time(buffer.toString());
					else if ("start_time".equals(localName))
						setStart_time(buffer.toString());
					else if ("closed".equals(localName))
						setClosed(buffer.toString());
					else if ("image_url".equals(localName))
						setImage_url(buffer.toString());
					else if ("content".equals(localName))
						setContent(buffer.toString());
					else if ("title".equals(localName))
						setTitle(buffer.toString());
					else if ("id".equals(localName))
						setId(buffer.toString());
					else if ("attach_url".equals(localName))
						setAttach_url(buffer.toString());
		
					// The buffer is cleared after every end tag, so each field gets only the text
					// of its own element.
					buffer = null;
					break;
				case ACTION:
					// The closing action tag is not forwarded, because tempAction is cleared
					// before the null check below; the Action parser sees only its children's
					// events.
					if ("action".equals(localName)) {
						setAction(tempAction);
						tempAction = null;
						state = ACTIVITY;
					}

					if (tempAction != null)
						tempAction.getActionXmlParser().endElement(uri, localName, name);
					break;
				}
		}
	}
}
