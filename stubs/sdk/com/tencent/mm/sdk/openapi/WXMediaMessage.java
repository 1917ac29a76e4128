// Plain stand-in for WXMediaMessage of the WeChat SDK (sharing to WeChat), which can't be had.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;

	/** 无人读取网页对象，不保存 */
	public WXMediaMessage(WXWebpageObject mediaObject) {
	}
}
