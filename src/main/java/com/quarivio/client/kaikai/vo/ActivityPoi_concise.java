/*
 * Collects PoiConcise entries from a list whose items are poi_concise elements. The inner parser
 * waits in the LIST state for a poi_concise start tag and creates a PoiConcise. It forwards every
 * later event to that entry's parser until the matching end tag. The end tag appends the entry to
 * the shared vector and returns to LIST.
 */
package com.quarivio.client.kaikai.vo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>活动中包含的地点信息实体类ActivityPoi_concise</p>
 * */
public class ActivityPoi_concise {
	private Vector<PoiConcise> poiConcises;
	
	/** 解析类 */
	private XmlParser poiConcisesParser = new XmlParser();

	public Vector<PoiConcise> getPoiConcises() {
		return this.poiConcises;
	}

	public XmlParser getPoiConcisesParser() {
		return this.poiConcisesParser;
	}
	
	/**
	 * The vector is created here and returned as the same instance by getPoiConcises, so callers
	 * see entries as the parser adds them.
	 */
	public ActivityPoi_concise() {
		super();
		this.poiConcises = new Vector<PoiConcise>();
	}


	/**
	 * <p>SAX解析类</p>
	 * <p>活动中包含的地点信息列表解析类</p>
	 */
	public class XmlParser implements XmlParserInterface {
		/** 列表 标签名*/
		private static final String ITEM_TAG_NAME = "poi_concise";
		/** 列表 */
		private static final int LIST = 1;
		/** 列表项 */
		private static final int ITEM = 2;

		/** 当前解析状态 */
		private int state = LIST;

		private PoiConcise tempPoiConcise = null;

		// ////////////// 实现自父接口的方法 ////////////////

		@Override
		public void StartElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {

			switch (state) {
			case LIST :
				// Tags other than poi_concise are skipped in the LIST state, and the item's start
				// tag is not forwarded.
				if (ITEM_TAG_NAME.equals(localName)) {
					tempPoiConcise = new PoiConcise();
					state = ITEM;
				}
				break;
			case ITEM :
				if (tempPoiConcise != null)
					tempPoiConcise.getPoiConciseParser().StartElement(uri,
							localName, name, attributes);
				break;
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			// Text is forwarded only while an entry is open; text between entries is dropped.
			if (tempPoiConcise != null)
				tempPoiConcise.getPoiConciseParser().characters(ch, start,
						length);

		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case ITEM :
				// The entry is stored and cleared before the forward below, so the PoiConcise
				// parser never receives the closing poi_concise tag.
				if (ITEM_TAG_NAME.equals(localName)) {
					poiConcises.add(tempPoiConcise);
					tempPoiConcise = null;
					state = LIST;
				}
				if (tempPoiConcise != null)
					tempPoiConcise.getPoiConciseParser().endElement(uri, localName,
							name);
				break;
			}
		}

	}

}
