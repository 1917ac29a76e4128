package com.quarivio.client.kaikai.vo;

/**
 * 可邀请的 IM 联系人（im），与 Email 同样的结构（no）
 */
public class Im extends Email {

	public XmlParser getImParser() {
		return getEmailParser();
	}
}
