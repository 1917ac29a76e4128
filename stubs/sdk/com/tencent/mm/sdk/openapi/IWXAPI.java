// Plain stand-in for IWXAPI of the WeChat SDK (sharing to WeChat), which can't be had.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** @return 是否已发给微信 */
	boolean sendReq(SendMessageToWX.Req req);
}
