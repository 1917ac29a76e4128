/*
 * A UserConcise that exposes the inherited parser under its own accessor name.
 */
package com.quarivio.client.kaikai.vo;

/**
 * 好友选择用的用户（user_simple），字段与解析同 UserConcise
 */
public class UserSimaple extends UserConcise {

	public XmlParser getUserSimapleParser() {
		return getUserConciseParser();
	}
}
