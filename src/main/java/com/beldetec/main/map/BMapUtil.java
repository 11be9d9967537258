/*
 * Produces bitmaps from views that are not on screen, so it runs its own measure and layout pass
 * because no window will do one.
 */
package com.beldetec.main.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Map helpers.
 */
public class BMapUtil {

	/**
	 * Renders a detached view into a new Bitmap at its natural size. The view is measured and laid
	 * out again on every call, so text set since the last call shows.
	 */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Both sizes are clamped to at least one pixel because Bitmap.createBitmap throws when the
		// width or height is zero, as an empty view would measure.
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
