// Stand-in for the Baidu map SDK's MyLocationOverlay: draws the fix given to setData as a blue dot
// with its accuracy circle; a tap on the dot calls dispatchTap().
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/**
	 * Always returns true and draws no compass in this stub, unlike the Baidu SDK, where
	 * enableCompass shows a compass on the map.
	 */
	public boolean enableCompass() {
		return true;
	}

	protected boolean dispatchTap() {
		return false;
	}

	private GeoPoint point() {
		return new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		GeoPoint p = point();
		float x = mapView.screenX(p), y = mapView.screenY(p);
		// 111320 m per degree of latitude
		float radius = data.accuracy / 111320f * mapView.scale();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x302080FF);
		canvas.drawCircle(x, y, radius, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(x, y, 8 * mapView.density, paint);
		paint.setColor(0xFF2080FF);
		canvas.drawCircle(x, y, 6 * mapView.density, paint);
	}

	boolean hitIcon(MapView mapView, float x, float y) {
		if (data == null) {
			return false;
		}
		GeoPoint p = point();
		return Math.hypot(x - mapView.screenX(p), y - mapView.screenY(p)) <= 16 * mapView.density;
	}
}
