// Stand-in for the Baidu location SDK's BDLocation: one fix handed out by LocationClient, taken
// from an android.location.Location. getAddrStr() is the address that LocationClient looked up for
// it when its option asks for one ("all"), else null.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private float radius;
	private float derect;
	private int locType;
	String addrStr;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		derect = location.getBearing();
		// 61 is the SDK's GPS fix type
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61
				: TypeNetWorkLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return derect;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public int getLocType() {
		return locType;
	}
}
