// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of OverlayItem markers drawn on the
// MapView (own marker or the default one, bottom-centre anchored unless boundCenter). On a tap the
// MapView calls onTap(GeoPoint, MapView), then, if that returned false, onTap(index) for the hit item.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		if (item != null && !items.contains(item)) {
			items.add(item);
		}
	}

	public boolean removeItem(Item item) {
		return items.remove(item);
	}

	/** The item was changed in place (point, marker); it is redrawn on the next refresh. */
	public boolean updateItem(Item item) {
		return items.contains(item);
	}

	public Item getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	protected static void boundCenter(OverlayItem item) {
		item.centred = true;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** the marker's screen rectangle, or null when the item has no point or marker */
	private Rect bounds(OverlayItem item, MapView mapView) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		if (marker == null || item.getPoint() == null) {
			return null;
		}
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = h = (int) (24 * mapView.density);
		}
		int x = Math.round(mapView.screenX(item.getPoint()));
		int y = Math.round(mapView.screenY(item.getPoint()));
		int top = item.centred ? y - h / 2 : y - h;
		return new Rect(x - w / 2, top, x - w / 2 + w, top + h);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (OverlayItem item : new ArrayList<Item>(items)) {
			Rect r = bounds(item, mapView);
			if (r != null) {
				Drawable marker = item.marker != null ? item.marker : defaultMarker;
				marker.setBounds(r);
				marker.draw(canvas);
			}
		}
	}

	/** index of the topmost item whose marker contains (x, y), or -1 */
	int hitItem(MapView mapView, float x, float y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Rect r = bounds(items.get(i), mapView);
			if (r != null && x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
				return i;
			}
		}
		return -1;
	}
}
