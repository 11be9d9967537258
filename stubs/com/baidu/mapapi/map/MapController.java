// Stand-in for the Baidu map SDK's MapController: moves its MapView's centre and zoom. animateTo
// recentres at once (there is no animation); overlooking is kept but not drawn.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	public float setZoom(float zoom) {
		mapView.zoom = Math.max(3, Math.min(19, zoom));
		mapView.refresh();
		return mapView.zoom;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.moveTo(point.getLatitudeE6(), point.getLongitudeE6());
		}
	}

	public void setOverlooking(int angle) {
		mapView.overlooking = Math.max(-45, Math.min(0, angle));
		mapView.invalidate();
	}
}
