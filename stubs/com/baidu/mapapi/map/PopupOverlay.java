// Stand-in for the Baidu map SDK's PopupOverlay: a bubble of bitmaps (side by side) drawn above a
// point of its MapView, on top of the overlays; a tap on bitmap i calls onClickedPopup(i).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
		mapView.popups.add(this);
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		mapView.invalidate();
	}

	public void hidePop() {
		bitmaps = null;
		point = null;
		mapView.invalidate();
	}

	/** left edge of the row of bitmaps; the row is centred on the point */
	private float left(MapView view) {
		int width = 0;
		for (Bitmap b : bitmaps) {
			width += b == null ? 0 : b.getWidth();
		}
		return view.screenX(point) - width / 2f;
	}

	void draw(Canvas canvas, MapView view) {
		if (bitmaps == null || point == null) {
			return;
		}
		float x = left(view);
		float bottom = view.screenY(point) - yOffset;
		for (Bitmap b : bitmaps) {
			if (b != null) {
				canvas.drawBitmap(b, x, bottom - b.getHeight(), null);
				x += b.getWidth();
			}
		}
	}

	boolean tap(MapView view, float tx, float ty) {
		if (bitmaps == null || point == null) {
			return false;
		}
		float x = left(view);
		float bottom = view.screenY(point) - yOffset;
		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap b = bitmaps[i];
			if (b == null) {
				continue;
			}
			if (tx >= x && tx < x + b.getWidth() && ty >= bottom - b.getHeight() && ty < bottom) {
				if (listener != null) {
					listener.onClickedPopup(i);
				}
				return true;
			}
			x += b.getWidth();
		}
		return false;
	}
}
