/*
 * A Treasure exposed under another accessor name; its parser is the inherited one.
 */
package com.quarivio.client.kaikai.vo;

/**
 * 我的宝物（mytreasure），同 Treasure
 */
public class MyTreasure extends Treasure {

	public XmlParser getMyTreasureParser() {
		return getTreasureParser();
	}
}
