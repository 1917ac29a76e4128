// Plain stand-in for WXWebpageObject of the WeChat SDK (sharing to WeChat), which can't be had.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
