// Stand-in for the Baidu map SDK's MapView: no tiles, just a plain background with a degree grid,
// the overlays (markers, polylines, text, my-location dot, popups) drawn at an equirectangular
// projection around the centre (scale 256 * 2^zoom px per 360 degrees, times the screen density),
// child views placed at their MapView.LayoutParams point, drag to pan, and tap dispatch to overlays.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends ViewGroup {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final float density;
	private final int touchSlop;

	// map state, changed through MapController
	int centerLatE6 = 39915000;
	int centerLonE6 = 116404000;
	float zoom = 12;
	int overlooking;
	boolean clickEnabled = true;

	private boolean satellite;
	private boolean traffic;
	private boolean zoomControls;
	private MKMapViewListener mapViewListener;

	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		invalidate();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mapViewListener = listener;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Callable from any thread, as the SDK's: from another thread it is run on the main thread. */
	public void refresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}
		requestLayout();
		invalidate();
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	/**
	 * Empty in this stub, unlike the Baidu SDK's MapView, whose onPause pauses map rendering while
	 * the activity is paused.
	 */
	public void onPause() {
	}

	/**
	 * Empty in this stub, unlike the Baidu SDK's MapView, whose onResume resumes map rendering
	 * when the activity comes back.
	 */
	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		popups.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt("baidu.map.centerLatE6", centerLatE6);
		state.putInt("baidu.map.centerLonE6", centerLonE6);
		state.putFloat("baidu.map.zoom", zoom);
		state.putInt("baidu.map.overlooking", overlooking);
		state.putBoolean("baidu.map.satellite", satellite);
		state.putBoolean("baidu.map.traffic", traffic);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state == null || !state.containsKey("baidu.map.zoom")) {
			return;
		}
		centerLatE6 = state.getInt("baidu.map.centerLatE6");
		centerLonE6 = state.getInt("baidu.map.centerLonE6");
		zoom = state.getFloat("baidu.map.zoom");
		overlooking = state.getInt("baidu.map.overlooking");
		satellite = state.getBoolean("baidu.map.satellite");
		traffic = state.getBoolean("baidu.map.traffic");
		refresh();
	}

	// ---- projection ----

	/** pixels per degree of latitude */
	float scale() {
		return (float) (256 * Math.pow(2, zoom) / 360.0 * density);
	}

	private float lonScale() {
		return (float) (scale() * Math.cos(Math.toRadians(centerLatE6 / 1e6)));
	}

	float screenX(GeoPoint p) {
		return getWidth() / 2f + (p.getLongitudeE6() - centerLonE6) / 1e6f * lonScale();
	}

	float screenY(GeoPoint p) {
		return getHeight() / 2f - (p.getLatitudeE6() - centerLatE6) / 1e6f * scale();
	}

	GeoPoint fromPixels(float x, float y) {
		double lat = centerLatE6 / 1e6 - (y - getHeight() / 2f) / scale();
		double lon = centerLonE6 / 1e6 + (x - getWidth() / 2f) / lonScale();
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}

	void moveTo(int latE6, int lonE6) {
		centerLatE6 = Math.max(-85000000, Math.min(85000000, latE6));
		centerLonE6 = lonE6;
		refresh();
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawColor(satellite ? 0xFF2F4A35 : 0xFFF2EFE9);
		drawGrid(canvas, w, h);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
		for (PopupOverlay popup : new ArrayList<PopupOverlay>(popups)) {
			popup.draw(canvas, this);
		}
		if (zoomControls) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(24 * density);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < 2; i++) {
				RectF r = zoomButton(i);
				paint.setColor(0xE0FFFFFF);
				canvas.drawRect(r, paint);
				paint.setColor(Color.DKGRAY);
				canvas.drawText(i == 0 ? "+" : "-", r.centerX(), r.centerY() + 8 * density, paint);
			}
		}
	}

	private void drawGrid(Canvas canvas, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(satellite ? 0x40FFFFFF : (traffic ? 0x4000A000 : 0x30000000));
		// grid step: the power of ten of degrees closest to 100 px
		double step = Math.pow(10, Math.round(Math.log10(100 / scale())));
		GeoPoint topLeft = fromPixels(0, 0);
		GeoPoint bottomRight = fromPixels(w, h);
		for (double lon = Math.floor(topLeft.getLongitudeE6() / 1e6 / step) * step; lon <= bottomRight
				.getLongitudeE6() / 1e6; lon += step) {
			float x = screenX(new GeoPoint(centerLatE6, (int) (lon * 1e6)));
			canvas.drawLine(x, 0, x, h, paint);
		}
		for (double lat = Math.floor(bottomRight.getLatitudeE6() / 1e6 / step) * step; lat <= topLeft
				.getLatitudeE6() / 1e6; lat += step) {
			float y = screenY(new GeoPoint((int) (lat * 1e6), centerLonE6));
			canvas.drawLine(0, y, w, y, paint);
		}
	}

	/** 0 = zoom in, 1 = zoom out, stacked at the bottom right */
	private RectF zoomButton(int i) {
		float size = 40 * density, margin = 10 * density;
		float right = getWidth() - margin;
		float bottom = getHeight() - margin - (1 - i) * (size + 2 * density);
		return new RectF(right - size, bottom - size, right, bottom);
	}

	// ---- touch ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				GeoPoint from = fromPixels(lastX, lastY);
				GeoPoint to = fromPixels(x, y);
				moveTo(centerLatE6 - (to.getLatitudeE6() - from.getLatitudeE6()), centerLonE6
						- (to.getLongitudeE6() - from.getLongitudeE6()));
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (mapViewListener != null) {
					mapViewListener.onMapMoveFinish();
				}
				return true;
			}
			// a tap: false means nothing on the map took it
			return tap(x, y);
		default:
			dragging = false;
			return true;
		}
	}

	private boolean tap(float x, float y) {
		if (zoomControls) {
			for (int i = 0; i < 2; i++) {
				if (zoomButton(i).contains(x, y)) {
					controller.setZoom(zoom + (i == 0 ? 1 : -1));
					return true;
				}
			}
		}
		if (!clickEnabled) {
			return false;
		}
		for (int i = popups.size() - 1; i >= 0; i--) {
			if (popups.get(i).tap(this, x, y)) {
				return true;
			}
		}
		GeoPoint point = fromPixels(x, y);
		List<Overlay> stack = new ArrayList<Overlay>(overlays);
		boolean consumed = false;
		boolean[] declined = new boolean[stack.size()];
		// every ItemizedOverlay hears of the tap first, then the topmost hit item or icon gets it
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i) instanceof ItemizedOverlay) {
				declined[i] = !((ItemizedOverlay<?>) stack.get(i)).onTap(point, this);
				consumed |= !declined[i];
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Overlay overlay = stack.get(i);
			if (overlay instanceof ItemizedOverlay && declined[i]) {
				ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
				int index = itemized.hitItem(this, x, y);
				if (index >= 0 && itemized.onTap(index)) {
					return true;
				}
			} else if (overlay instanceof MyLocationOverlay) {
				MyLocationOverlay location = (MyLocationOverlay) overlay;
				if (location.hitIcon(this, x, y) && location.dispatchTap()) {
					return true;
				}
			}
		}
		return consumed;
	}

	// ---- children ----

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			float px = lp.x, py = lp.y;
			if (lp.point != null) {
				px += screenX(lp.point);
				py += screenY(lp.point);
			}
			int hGravity = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vGravity = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (hGravity == Gravity.CENTER_HORIZONTAL) {
				px -= w / 2f;
			} else if (hGravity == Gravity.RIGHT) {
				px -= w;
			}
			if (vGravity == Gravity.CENTER_VERTICAL) {
				py -= h / 2f;
			} else if (vGravity == Gravity.BOTTOM) {
				py -= h;
			}
			int left = Math.round(px), top = Math.round(py);
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0,
				0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, 0);
	}

	/**
	 * Places a child at the projected point plus (x, y) px (or at (x, y) when point is null),
	 * aligned by alignment, a Gravity value (BOTTOM_CENTER: the point is the child's bottom centre).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		int x;
		int y;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
