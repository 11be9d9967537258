// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout that stacks the content view,
// a dimming layer and the menus (behind view, optional secondary view). A shown menu lies over the
// content, leaving a strip of the content visible; tapping that strip or showContent() hides it.
// A horizontal swipe over the content opens a menu according to the touch mode.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	/** The behind view is on the left. */
	public static final int LEFT = 0;
	/** The behind view is on the right. */
	public static final int RIGHT = 1;
	/** The behind view is on the left, the secondary view on the right. */
	public static final int LEFT_RIGHT = 2;

	/** Swipes open a menu only when they start near the edge of its side. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Swipes anywhere over the content open a menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Menus open only from code. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIM_DURATION = 250;
	private static final int SCRIM_COLOR = 0x66000000;

	private final FrameLayout contentHolder;
	private final View scrim;
	private final FrameLayout behindHolder;
	private final LinearLayout secondaryHolder;
	private final View secondaryShadow;
	private final FrameLayout secondaryContent;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private final int behindOffset;
	private final int marginWidth;
	private final int touchSlop;

	private boolean hasBehind;
	private boolean hasSecondary;

	private float downX, downY;
	private boolean tracking;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// The offset and edge margin are fixed here; the library lets the caller set the behind
		// offset through setBehindOffset.
		behindOffset = (int) (60 * density + 0.5f);
		marginWidth = (int) (48 * density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		contentHolder = new FrameLayout(context);
		addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		scrim = new View(context);
		scrim.setBackgroundColor(SCRIM_COLOR);
		scrim.setClickable(true);
		scrim.setVisibility(View.GONE);
		scrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		behindHolder = new FrameLayout(context);
		behindHolder.setClickable(true);
		behindHolder.setVisibility(View.GONE);
		addView(behindHolder);

		secondaryHolder = new LinearLayout(context);
		secondaryHolder.setOrientation(LinearLayout.HORIZONTAL);
		secondaryHolder.setVisibility(View.GONE);
		secondaryShadow = new View(context);
		secondaryShadow.setVisibility(View.GONE);
		secondaryHolder.addView(secondaryShadow, new LinearLayout.LayoutParams(
				(int) (10 * density + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));
		secondaryContent = new FrameLayout(context);
		secondaryContent.setClickable(true);
		secondaryHolder.addView(secondaryContent, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		addView(secondaryHolder);

		placeMenus();
	}

	/**
	 * Replaces the content (above) view.
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		contentHolder.removeAllViews();
		contentHolder.addView(view, params);
	}

	/**
	 * Replaces the behind view (the left menu, or the right one in RIGHT mode).
	 */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		behindHolder.removeAllViews();
		behindHolder.addView(view, params);
		hasBehind = true;
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res,
				secondaryContent, false));
	}

	public void setSecondaryMenu(View view) {
		secondaryContent.removeAllViews();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		secondaryContent.addView(view, params);
		hasSecondary = true;
	}

	/**
	 * The shadow drawn along the content-facing edge of the secondary menu.
	 */
	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow.setBackgroundResource(resId);
		secondaryShadow.setVisibility(View.VISIBLE);
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalStateException("SlidingMenu mode must be LEFT, RIGHT, or LEFT_RIGHT");
		}
		this.mode = mode;
		placeMenus();
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN
				&& touchMode != TOUCHMODE_NONE) {
			throw new IllegalStateException(
					"TouchMode must be set to either TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		touchModeAbove = touchMode;
	}

	public boolean isMenuShowing() {
		return behindHolder.getVisibility() == View.VISIBLE
				|| secondaryHolder.getVisibility() == View.VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryHolder.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (!hasBehind) {
			return;
		}
		secondaryHolder.setVisibility(View.GONE);
		reveal(behindHolder, mode == RIGHT);
	}

	public void showSecondaryMenu() {
		if (mode != LEFT_RIGHT || !hasSecondary) {
			showMenu();
			return;
		}
		behindHolder.setVisibility(View.GONE);
		reveal(secondaryHolder, true);
	}

	public void showContent() {
		behindHolder.clearAnimation();
		secondaryHolder.clearAnimation();
		behindHolder.setVisibility(View.GONE);
		secondaryHolder.setVisibility(View.GONE);
		scrim.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * In this stub the menu slides in over the content under a dimming layer, while in the library
	 * the content view slides aside to uncover the menu lying behind it.
	 */
	private void reveal(View menu, boolean fromRight) {
		scrim.setVisibility(View.VISIBLE);
		if (menu.getVisibility() == View.VISIBLE) {
			return;
		}
		menu.setVisibility(View.VISIBLE);
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				fromRight ? 1f : -1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(ANIM_DURATION);
		menu.startAnimation(anim);
	}

	private void placeMenus() {
		LayoutParams behind = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (mode == RIGHT) {
			behind.gravity = Gravity.RIGHT;
			behind.leftMargin = behindOffset;
		} else {
			behind.gravity = Gravity.LEFT;
			behind.rightMargin = behindOffset;
		}
		behindHolder.setLayoutParams(behind);

		LayoutParams secondary = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		secondary.gravity = Gravity.RIGHT;
		secondary.leftMargin = behindOffset;
		secondaryHolder.setLayoutParams(secondary);
		if (mode != LEFT_RIGHT && secondaryHolder.getVisibility() == View.VISIBLE) {
			showContent();
		}
	}

	// Swipes over the content: a drag mostly sideways, longer than twice the touch slop, opens
	// the menu on the side it comes from. Nothing is intercepted while a menu shows; the dimming
	// layer takes those touches.

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			return true;
		}
		return tracking || super.onTouchEvent(ev);
	}

	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tracking = touchModeAbove != TOUCHMODE_NONE && !isMenuShowing()
					&& (hasBehind || hasSecondary);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				return false;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > 2 * touchSlop && Math.abs(dy) > Math.abs(dx)) {
				tracking = false;
				return false;
			}
			if (Math.abs(dx) <= 2 * touchSlop || Math.abs(dx) <= 2 * Math.abs(dy)) {
				return false;
			}
			tracking = false;
			boolean fromLeft = dx > 0;
			if (touchModeAbove == TOUCHMODE_MARGIN
					&& (fromLeft ? downX > marginWidth : downX < getWidth() - marginWidth)) {
				return false;
			}
			if (fromLeft && mode != RIGHT) {
				showMenu();
				return true;
			}
			if (!fromLeft && mode == RIGHT) {
				showMenu();
				return true;
			}
			if (!fromLeft && mode == LEFT_RIGHT && hasSecondary) {
				showSecondaryMenu();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			return false;
		default:
			return false;
		}
	}
}
