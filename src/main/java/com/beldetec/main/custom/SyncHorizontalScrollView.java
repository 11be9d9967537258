/*
 * Shows left and right arrows beside a horizontally scrolling tab strip when tabs are hidden off
 * either edge. setSomeParam must supply the arrow views first; until then showAndHideArrow does
 * nothing. After that, every layout pass and scroll change re-evaluates both arrows.
 */
package com.beldetec.main.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 选项卡的横向滚动条, 左右还有选项卡时显示对应的箭头
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	/** 选项卡所在的布局*/
	private View rl_content;
	/** 左箭头*/
	private ImageView leftImage;
	/** 右箭头*/
	private ImageView rightImage;
	/** 屏幕宽度*/
	private int windowWitdh = 0;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置箭头和屏幕宽度
	 */
	public void setSomeParam(View content, ImageView leftImage, ImageView rightImage, Activity context) {
		this.rl_content = content;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept as a fallback width for when the view has not been laid out yet and getWidth() is
		// still 0.
		windowWitdh = dm.widthPixels;
	}

	/**
	 * 根据滚动位置显示或隐藏左右箭头
	 */
	public void showAndHideArrow() {
		if (leftImage == null || rightImage == null) {
			return;
		}
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		int width = getWidth() > 0 ? getWidth() : windowWitdh;
		if (child == null || child.getWidth() <= width) {
			// 选项卡没有超出, 不显示箭头
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			return;
		}
		// Example with a 480 px view and an 800 px strip: at scrollX 0 only the right arrow shows;
		// at 320, 320 + 480 reaches 800, so only the left arrow shows; in between both show.
		int scrollX = getScrollX();
		leftImage.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		rightImage.setVisibility(scrollX + width < child.getWidth() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showAndHideArrow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showAndHideArrow();
	}
}
