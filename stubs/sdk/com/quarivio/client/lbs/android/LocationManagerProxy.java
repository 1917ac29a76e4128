// Plain stand-in for LocationManagerProxy of the location SDK, which can't be had: runs over android.location's
// LocationManager (GPS and network providers). The ticket is the newest last known fix as "lat,lon" in decimal
// degrees (e.g. "31.2304,121.4737"), or "" when there is none; the stand-in API server reads that form.
package com.quarivio.client.lbs.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationManagerProxy {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager locationManager;
	/** 只为让定位持续更新；定位结果从 getLastKnownLocation 读取 */
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
		}
	};

	public LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLbs() {
		for (String provider : PROVIDERS) {
			try {
				locationManager.requestLocationUpdates(provider, 10000, 0, listener, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// 无定位权限或无此 provider
			}
		}
	}

	public void stopLbs() {
		locationManager.removeUpdates(listener);
	}

	public void destroy() {
		stopLbs();
	}

	/** 可在任意线程调用 */
	public String requestLbsCipherTicket() {
		Location fix = null;
		for (String provider : PROVIDERS) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (fix == null || location.getTime() > fix.getTime())) {
					fix = location;
				}
			} catch (SecurityException | IllegalArgumentException e) {
			}
		}
		return fix == null ? "" : fix.getLatitude() + "," + fix.getLongitude();
	}
}
