// Plain stand-in for SendMessageToWX of the WeChat SDK (sharing to WeChat), which can't be had.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
	}
}
