// Stand-in for the Baidu map SDK's Overlay: the element type of MapView.getOverlays(); each kind
// draws itself onto the stand-in map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	Overlay() {
	}

	abstract void draw(Canvas canvas, MapView mapView);
}
