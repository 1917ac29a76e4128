/*
 * A UserConcise whose accessor returns the inherited parser under the visitor name.
 */
package com.quarivio.client.kaikai.vo;

/**
 * 地点的访客（visitor），字段与解析同 UserConcise；Visitor.XmlParser 即 UserConcise.XmlParser
 */
public class Visitor extends UserConcise {

	public XmlParser getVisitorParser() {
		return getUserConciseParser();
	}
}
