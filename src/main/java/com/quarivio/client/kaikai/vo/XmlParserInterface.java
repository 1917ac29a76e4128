/*
 * Callback contract for the value objects' parsers, mirroring SAX start, text and end events so a
 * parent parser can forward them to a child's parser.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface XmlParserInterface {

	/*** 开始一个元素的解析 ***/
	public void StartElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException;

	/*** 元素解析中 ***/
	public void characters(char[] ch, int start, int length)
			throws SAXException;

	/*** 结束一个元素的解析 ***/
	public void endElement(String uri, String localName, String name)
			throws SAXException;
}
