/*
 * An Email with a renamed accessor for the inherited no parser.
 */
package com.quarivio.client.kaikai.vo;

/**
 * 通讯录匹配出的可邀请手机号（phone），与 Email 同样的结构（no）
 */
public class Phone extends Email {

	public XmlParser getUserConciseParser() {
		return getEmailParser();
	}
}
