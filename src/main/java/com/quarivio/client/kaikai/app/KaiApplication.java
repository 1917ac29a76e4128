/*
 * Creates the shared location proxy and starts positioning when the process starts, and keeps the
 * time of the user's last action in a static field written by setActiveTime.
 */
package com.quarivio.client.kaikai.app;

import android.app.Application;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.lbs.android.LocationManagerProxy;

/**
 * 应用：启动时创建并开启定位；记录用户最后操作时间（KaiService 据此加快轮询）
 */
public class KaiApplication extends Application {
	private static long activeTime;

	@Override
	public void onCreate() {
		super.onCreate();
		BaseActivity.locationManagerProxy = new LocationManagerProxy(this);
		BaseActivity.locationManagerProxy.startLbs();
	}

	public static void setActiveTime(long time) {
		activeTime = time;
	}

	public static long getActiveTime() {
		return activeTime;
	}
}
