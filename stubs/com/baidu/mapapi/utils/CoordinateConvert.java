// Stand-in for the Baidu map SDK's CoordinateConvert: the stand-in map has no datum shift, so the
// "conversion" is a copy of the point (null stays null).
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {

	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		if (point == null) {
			return null;
		}
		return new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
	}
}
