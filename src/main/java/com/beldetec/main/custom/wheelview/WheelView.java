/*
 * Draws a vertical picker whose state is one float, position, measured in pixels along the item
 * list; currentItem is derived from it by rounding to the nearest row. A drag moves position
 * directly, while a fling hands it to a Scroller that computeScroll reads back each frame. When
 * motion ends, justify animates to the nearest row boundary and finishScrolling snaps position to
 * currentItem. Changing listeners fire whenever the rounded item changes, even mid-drag, and
 * scrolling listeners bracket a whole gesture, including its fling and snap.
 */
package com.beldetec.main.custom.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮选择控件: 拖动或快速滑动选择, 停止后对齐到最近的一项
 */
public class WheelView extends View {
	/** 默认显示的项数*/
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 对齐动画时间*/
	private static final int JUSTIFY_DURATION = 200;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private String label;

	/** 当前滚动位置(像素), 等于 项序号 * 项高*/
	private float position = 0;
	private int itemHeight;
	private Paint textPaint;
	private Paint linePaint;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	/**
	 * True from the first drag move or fling until finishScrolling, so scrolling listeners get
	 * exactly one start and one finish per gesture.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Set while the snap animation runs; it tells computeScroll that the next finished scroll ends
	 * the gesture and needs no further justify.
	 */
	private boolean isJustifying;
	private int minFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		// Each row is twice the text height, e.g. 20 sp at a scaled density of 2.0 gives 40 px
		// text and 80 px rows.
		itemHeight = (int) (textSize * 2);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFF33B5E5);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置数据, 当前项超出范围时改为最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		scroller.forceFinished(true);
		// The index is kept when it still fits and only position is re-derived; e.g. index 30 with
		// a new count of 30 becomes 29, which fires the changing listeners.
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		} else {
			position = currentItem * itemHeight;
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// Cyclic wheels wrap the index, so -1 with 12 items becomes 11. Other wheels clamp it,
			// so -1 becomes 0 and 15 becomes 11.
			index = mod(index, count);
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		scroller.forceFinished(true);
		isJustifying = false;
		position = index * itemHeight;
		changeCurrentItem(index);
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 当前项右边显示的文字, 如"年"
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int mod(int a, int b) {
		int r = a % b;
		// Java's % keeps the sign of the dividend, so -1 % 12 is -1; adding b maps that to 11.
		return r < 0 ? r + b : r;
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/**
	 * 根据滚动位置更新当前项
	 */
	private void updateFromPosition() {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (!isCyclic) {
			float max = (count - 1) * itemHeight;
			if (position < 0) {
				position = 0;
			} else if (position > max) {
				position = max;
			}
		}
		// Rounding picks the row whose centre is nearest, e.g. position 130 with 80 px rows gives
		// 1.625, which rounds to 2.
		int index = Math.round(position / itemHeight);
		changeCurrentItem(isCyclic ? mod(index, count) : index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		if (adapter != null && adapter.getMaximumLength() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < adapter.getMaximumLength(); i++) {
				sb.append('0');
			}
			if (label != null) {
				sb.append(label);
			}
			// The width fits the widest value written as zeros plus the label, the padding and
			// half a row of slack, and is never below 60 dp.
			width = Math.max(width, (int) textPaint.measureText(sb.toString()) + getPaddingLeft() + getPaddingRight() + itemHeight / 2);
		}
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// 选中区域的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		// base is the row at or above the centre line, and offset is how far past that row
		// position has moved. floor, not a cast, keeps negative cyclic positions right: -30 with
		// 80 px rows gives base -1 and offset 50.
		int base = (int) Math.floor(position / itemHeight);
		float offset = position - base * itemHeight;
		// Drawing from -half to half+1 covers every row that can partly show while offset shifts
		// them up by as much as one row.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textOffset = -(fm.ascent + fm.descent) / 2f;
		// Rows fade with distance from the centre: alpha falls from 255 at the centre to about 51
		// at range, and rows at or beyond range are skipped.
		float range = itemHeight * (visibleItems / 2f + 0.5f);
		for (int i = -half; i <= half + 1; i++) {
			int index = base + i;
			if (isCyclic) {
				index = mod(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - offset;
			float dist = Math.abs(y - centerY) / range;
			if (dist >= 1) {
				continue;
			}
			textPaint.setAlpha((int) (255 * (1 - dist * 0.8f)));
			canvas.drawText(text, centerX, y + textOffset, textPaint);
			// Only the selected row gets the label, drawn opaque and left-aligned 4 px to the
			// right of the value text; center alignment is restored for the next row.
			if (label != null && index == currentItem) {
				textPaint.setAlpha(255);
				float textWidth = textPaint.measureText(text);
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + textWidth / 2f + 4, y + textOffset, textPaint);
				textPaint.setTextAlign(Paint.Align.CENTER);
			}
		}
		textPaint.setAlpha(255);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isJustifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastTouchY - event.getY();
			lastTouchY = event.getY();
			startScrolling();
			position += dy;
			updateFromPosition();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				// Cyclic wheels get huge bounds so the fling is effectively unlimited, and halving
				// keeps position plus travel within int range.
				int min = isCyclic ? Integer.MIN_VALUE / 2 : 0;
				int max = isCyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * itemHeight;
				// The velocity is negated because a downward swipe, with positive y velocity, must
				// decrease position.
				scroller.fling(0, (int) position, 0, (int) -velocity, 0, 0, min, max);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			position = scroller.getCurrY();
			updateFromPosition();
			// A finished fling is followed by justify, and a finished justify ends the gesture;
			// updateFromPosition has already clamped position for non-cyclic wheels.
			if (scroller.isFinished()) {
				if (isJustifying) {
					finishScrolling();
				} else {
					justify();
				}
			}
			invalidate();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		// The target is the nearest whole row, e.g. position 130 with 80 px rows snaps to 160, a
		// 30 px animation over 200 ms.
		float target = Math.round(position / itemHeight) * (float) itemHeight;
		int start = (int) position;
		int dy = (int) target - start;
		if (dy == 0) {
			position = target;
			finishScrolling();
		} else {
			isJustifying = true;
			scroller.startScroll(0, start, 0, dy, JUSTIFY_DURATION);
		}
		invalidate();
	}

	private void finishScrolling() {
		isJustifying = false;
		// 循环时把位置收回到数据范围内
		position = currentItem * itemHeight;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
