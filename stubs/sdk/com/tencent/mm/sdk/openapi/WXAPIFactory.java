// Plain stand-in for WXAPIFactory of the WeChat SDK (sharing to WeChat), which can't be had:
// WeChat is not on this device, so registering and sending do nothing and report false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
