// Stand-in for the Baidu map SDK's OverlayItem: one marker of an ItemizedOverlay (point, title,
// snippet, optional own marker drawable).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	private GeoPoint point;
	private final String title;
	private final String snippet;
	Drawable marker;
	/** set by ItemizedOverlay.boundCenter: the marker's centre (not its bottom centre) is the point */
	boolean centred;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setGeoPoint(GeoPoint point) {
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
