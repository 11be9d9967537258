// Stand-in for the Baidu map SDK's LocationData: the fix shown by MyLocationOverlay (degrees,
// accuracy in metres, direction in degrees).
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
