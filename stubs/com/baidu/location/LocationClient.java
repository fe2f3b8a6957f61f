// Stand-in for the Baidu location SDK (not served here): the device's position comes from system properties location.latitude, location.longitude, location.radius, location.address, location.province, location.city (default: central Beijing).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Reports one fix, then again every scan span while started (a span under 1000 ms means one fix only). */
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation();
			location.latitude = Double.parseDouble(System.getProperty("location.latitude", "39.9087"));
			location.longitude = Double.parseDouble(System.getProperty("location.longitude", "116.3975"));
			location.radius = Float.parseFloat(System.getProperty("location.radius", "30"));
			location.addrStr = System.getProperty("location.address", "北京市东城区东长安街");
			location.province = System.getProperty("location.province", "北京市");
			location.city = System.getProperty("location.city", "北京市");
			for (BDLocationListener listener : listeners)
				listener.onReceiveLocation(location);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
