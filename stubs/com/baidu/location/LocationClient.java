// Stand-in for the Baidu location SDK's LocationClient: hands the device's last known fix (GPS
// when setOpenGps(true), else network) from the Android LocationManager to the registered
// listeners, on the main thread, on start(), on requestLocation() and every scan span (>= 1000 ms)
// while started. With no fix, or no location permission, no callback is made.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			deliverFix();
		}
	};

	private final Runnable periodic = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliverFix();
			scheduleNext();
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
		scheduleNext();
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(deliver);
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
		handler.removeCallbacks(periodic);
	}

	private void scheduleNext() {
		handler.removeCallbacks(periodic);
		if (started && option.scanSpan >= 1000) {
			handler.postDelayed(periodic, option.scanSpan);
		}
	}

	private void deliverFix() {
		if (!started) {
			return;
		}
		Location fix = lastKnownFix();
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location fix = null;
		if (option.openGps) {
			fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
		}
		if (fix == null) {
			fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		}
		return fix;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
