// Stand-in for the Baidu location SDK's LocationClient: hands the device's last known fix (GPS
// when setOpenGps(true), else network) from the Android LocationManager to the registered
// listeners, on the main thread, on start(), on requestLocation() and every scan span (>= 1000 ms)
// while started. With no fix, or no location permission, no callback is made. When the option's
// address type is "all", the fix first gets its address from the reverse geocoder over HTTP (the
// geocoder request that the app itself makes), on a worker thread; a failed lookup leaves it null.
package com.baidu.location;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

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

	/**
	 * Returns 1 when not started, as the SDK does. The SDK's other codes, such as 2 for no
	 * registered listener, are never returned here.
	 */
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
		final BDLocation location = new BDLocation(fix);
		if (!"all".equals(option.addrType)) {
			deliver(location);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				location.addrStr = address(location.getLatitude(), location.getLongitude());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (started) {
							deliver(location);
						}
					}
				});
			}
		}.start();
	}

	private void deliver(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static String address(double latitude, double longitude) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					"http://api.map.baidu.com/geocoder?location=" + latitude + "," + longitude
							+ "&output=json").openConnection();
			try {
				Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
				JSONObject answer = new JSONObject(body.hasNext() ? body.next() : "");
				return "OK".equals(answer.optString("status"))
						? answer.getJSONObject("result").getString("formatted_address") : null;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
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
