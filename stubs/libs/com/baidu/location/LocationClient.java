// Stand-in for Baidu location's LocationClient (com.baidu.location): reports the place in system property charity.location
// ("province,city,district,latitude,longitude") to the listeners on the main looper, and nothing when it is unset.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The option is ignored, so listeners hear only once per start or requestLocation call, while
	 * Baidu's client keeps reporting when the scan span is 1000 ms or more.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		String place = System.getProperty("charity.location");
		if (place == null)
			return;
		String[] parts = place.split(",");
		final BDLocation location = new BDLocation(parts[0], parts[1], parts[2], Double.parseDouble(parts[3]),
				Double.parseDouble(parts[4]));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}
}
