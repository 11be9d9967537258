// Stand-in for the Baidu map SDK's GraphicsOverlay: draws its Graphics (polylines) on the MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class GraphicsOverlay extends Overlay {

	private final List<Graphic> graphics = new ArrayList<Graphic>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long nextId = 1;

	public GraphicsOverlay(MapView mapView) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** adds the graphic; returns its id */
	public long setData(Graphic graphic) {
		if (graphic != null) {
			graphics.add(graphic);
		}
		return nextId++;
	}

	public void removeAll() {
		graphics.clear();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Graphic g : graphics) {
			GeoPoint[] points = g.geometry == null ? null : g.geometry.polyLine;
			if (points == null || points.length == 0 || g.symbol == null) {
				continue;
			}
			Path path = new Path();
			boolean first = true;
			for (GeoPoint p : points) {
				if (p == null) {
					continue;
				}
				if (first) {
					path.moveTo(mapView.screenX(p), mapView.screenY(p));
					first = false;
				} else {
					path.lineTo(mapView.screenX(p), mapView.screenY(p));
				}
			}
			paint.setColor(g.symbol.lineColor == null ? 0xFFFF0000 : g.symbol.lineColor.argb());
			paint.setStrokeWidth(Math.max(1, g.symbol.lineWidth));
			canvas.drawPath(path, paint);
		}
	}
}
