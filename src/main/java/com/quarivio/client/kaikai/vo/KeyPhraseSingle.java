/*
 * Reuses Keyword's text capture through an empty parser subclass, so a key phrase's text lands in
 * the inherited keyword field.
 */
package com.quarivio.client.kaikai.vo;

/**
 * 关键短语（keyphrase），与 Keyword 一样取元素的文本
 */
public class KeyPhraseSingle extends Keyword {

	private KeyPhraseSingleParser keyPhraseSingleParser = new KeyPhraseSingleParser();

	public class KeyPhraseSingleParser extends XmlParser {
	}

	public KeyPhraseSingleParser getKeyPhraseSingleParser() {
		return keyPhraseSingleParser;
	}
}
