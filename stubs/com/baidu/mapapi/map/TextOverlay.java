// Stand-in for the Baidu map SDK's TextOverlay: draws its TextItems (text on a background box,
// horizontally centred on the item's point) on the MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextOverlay extends Overlay {

	private final List<TextItem> items = new ArrayList<TextItem>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextOverlay(MapView mapView) {
	}

	public void addText(TextItem item) {
		if (item != null) {
			items.add(item);
		}
	}

	public boolean removeText(TextItem item) {
		return items.remove(item);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (TextItem item : items) {
			if (item.pt == null || item.text == null) {
				continue;
			}
			paint.setTextSize(item.fontSize > 0 ? item.fontSize : 12 * mapView.density);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float w = paint.measureText(item.text);
			float h = fm.descent - fm.ascent;
			float x = mapView.screenX(item.pt) - w / 2;
			float y = mapView.screenY(item.pt);
			float top = item.align == 1 ? y : (item.align == 2 ? y - h : y - h / 2);
			if (item.bgColor != null) {
				paint.setColor(item.bgColor.argb());
				canvas.drawRect(x, top, x + w, top + h, paint);
			}
			paint.setColor(item.fontColor == null ? 0xFF000000 : item.fontColor.argb());
			canvas.drawText(item.text, x, top - fm.ascent, paint);
		}
	}
}
