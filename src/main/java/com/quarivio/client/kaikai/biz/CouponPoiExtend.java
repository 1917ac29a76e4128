/*
 * Reads up to three top-level sections from one SAX stream: coupons into Coupons, groupons into
 * Poiexts and activities into ActivityList, each published by its setter when the section closes.
 * The handler waits at START, picks a state from the opening tag, sends every nested event to that
 * section's parser and returns to START, so sections may follow one another in any order. Error
 * hash elements are handled first by the inherited handler, which shares the state field.
 */
package com.quarivio.client.kaikai.biz;

import com.quarivio.client.kaikai.vo.ActivityList;
import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.Poiexts;
import com.quarivio.client.kaikai.vo.XmlParserInterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CouponPoiExtend extends Base {

	private Coupons coupons;
	private Poiexts poiexts;
	private ActivityList activityList;

	public CouponPoiExtend() {
		super();
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new TipsSpaceHandler();
	}

	public ActivityList getActivityList() {
		return activityList;
	}

	public void setActivityList(ActivityList activityList) {
		this.activityList = activityList;
	}

	public Coupons getCoupons() {
		return coupons;
	}

	public void setCoupons(Coupons coupons) {
		this.coupons = coupons;
	}

	public Poiexts getPoiexts() {
		return poiexts;
	}

	public void setPoiexts(Poiexts poiexts) {
		this.poiexts = poiexts;
	}

	class TipsSpaceHandler extends ProtocolErrorHandler {
		// 定义xml中的node，这样方便对xml中的节点处理，更加清晰
		private static final String NODE_COUPONS = "coupons";

		// 定义xml的节点中的标记，为何节点进行解析
		private static final int STATE_COUPONS = 1;
		private static final int STATE_GROUPONS = 2;
		/**
		 * States 1, 2 and 6 differ from START (0) and the base ERROR (-1), so the shared state
		 * field never mixes the inherited handler up with a section.
		 */
		private static final int STATE_ACTIVITIES = 6;

		private Coupons tempCoupons;
		private Poiexts tempGroupons;
		private ActivityList tempActivityList = null;
		/**
		 * Used only by the coupons section; groupons and activities ask their objects for a parser
		 * on each event.
		 */
		private XmlParserInterface parser;

		TipsSpaceHandler() {
			super();
		}

		public void startElement(String uri, String localName, String fullName,
				Attributes atts) throws SAXException {
			super.startElement(uri, localName, fullName, atts);

			switch (state) {
			// 初始化状态
			case START:
				// 找到该节点开始处理
				if (NODE_COUPONS.equals(localName)) {
					tempCoupons = new Coupons();
					parser = tempCoupons.getCouponParser();
					state = STATE_COUPONS;
				} else if ("activities".equals(localName)) {
					tempActivityList = new ActivityList();
					state = STATE_ACTIVITIES;
				} else if ("groupons".equals(localName)) {
					tempGroupons = new Poiexts();
					state = STATE_GROUPONS;
				}
				break;
			case STATE_COUPONS:
				parser.StartElement(uri, localName, fullName, atts);
				break;
			case STATE_GROUPONS:
				if (tempGroupons != null)
					tempGroupons.getPoiextsParser().StartElement(uri, localName, fullName, atts);
				break;
			case STATE_ACTIVITIES:
				if (tempActivityList != null) {
					tempActivityList.getActivityParser().StartElement(uri, localName, fullName, atts);
				}
				break;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			switch (state) {
			case STATE_COUPONS:
				parser.characters(ch, start, length);
				break;
			case STATE_GROUPONS:
				if (tempGroupons != null)
					tempGroupons.getPoiextsParser().characters(ch, start, length);
				break;

			case STATE_ACTIVITIES:
				if (tempActivityList != null) {
					tempActivityList.getActivityParser().characters(ch, start, length);
				}
				break;
			}
		}

		public void endElement(String uri, String localName, String fullName)
				throws SAXException {
			super.endElement(uri, localName, fullName);

			switch (state) {
			case STATE_COUPONS:
				// Coupons forward the end event before the name check, so its parser sees the
				// closing coupons tag; groupons and activities below check first and clear their
				// object, so their parsers do not.
				parser.endElement(uri, localName, fullName);
				if (NODE_COUPONS.equals(localName)) {
					setCoupons(tempCoupons);
					tempCoupons = null;
					parser = null;
					state = START;
				}
				break;
			case STATE_GROUPONS:
				if ("groupons".equals(localName)) {
					setPoiexts(tempGroupons);
					tempGroupons = null;
					state = START;
				}
				if (tempGroupons != null)
					tempGroupons.getPoiextsParser().endElement(uri, localName, fullName);

				break;
			case STATE_ACTIVITIES:
				if ("activities".equals(localName)) {
					// A later activities section replaces the stored list rather than adding to
					// it.
					setActivityList(tempActivityList);
					tempActivityList = null;
					state = START;
				}
				if (tempActivityList != null) {
					tempActivityList.getActivityParser().endElement(uri, localName, fullName);
				}
				break;
			}

		}
	}
}
