/*
 * Tracks Wi-Fi state broadcasts into the shared Network.nowNetworkType: 1 when Wi-Fi is enabled, 0
 * while it is enabling, disabled or disabling.
 */
package com.quarivio.client.kaikai.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.quarivio.client.kaikai.util.Network;

/**
 * Wifi状态监听器
 */
public class WifiStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, and an unknown Wi-Fi state leaves the previous value
		// unchanged.
		if(intent.getAction().equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)){
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// 1: wifi, 0: 无wifi
			if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
				Network.nowNetworkType = 1;
			}else if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING){
				Network.nowNetworkType = 0;
			}else if(wm.getWifiState() == WifiManager.WIFI_STATE_DISABLED){
				Network.nowNetworkType = 0;
			}else if(wm.getWifiState() == WifiManager.WIFI_STATE_DISABLING){
				Network.nowNetworkType = 0;
			}
		}
	}

}
