package com.quarivio.client.kaikai.vo;

/**
 * 状态/用户的第三方来源（from）：即 SNS 的 key/name，id 就是 SNS 的 key。
 * 子元素同 SNS：key、name。
 */
public class StatusFrom extends SNS {

	public String getId() {
		return getKey();
	}

	public XmlParser getStatusFromParser() {
		return getPoiSimpleParser();
	}
}
