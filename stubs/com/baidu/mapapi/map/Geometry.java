// Stand-in for the Baidu map SDK's Geometry: the shape of a Graphic (here only a polyline).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	GeoPoint[] polyLine;

	public void setPolyLine(GeoPoint[] points) {
		this.polyLine = points;
	}
}
