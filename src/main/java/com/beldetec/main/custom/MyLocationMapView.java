/*
 * Extends the map view so that a touch-up the map itself did not consume hides the bubble held in
 * the static pop field. Because pop is static, whichever screen assigned it last is the one whose
 * bubble any instance hides.
 */
package com.beldetec.main.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * The map view of the map screens. A tap on blank map (a touch that ends without the map or one
 * of its overlays taking it) hides the my-location bubble {@link #pop}.
 */
public class MyLocationMapView extends MapView {

	/** The my-location bubble of the screen that set it last. */
	public static PopupOverlay pop = null;

	/** Whether the vehicle bubble is shown. */
	public boolean isPopShow = false;

	public MyLocationMapView(Context context) {
		super(context);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLocationMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = super.onTouchEvent(event);
		// The check runs after super, so map and overlay gestures get the first claim on the
		// event; only an unconsumed ACTION_UP hides the bubble, and consumed is returned
		// unchanged.
		if (event.getAction() == MotionEvent.ACTION_UP && !consumed) {
			if (pop != null) {
				pop.hidePop();
			}
		}
		return consumed;
	}
}
