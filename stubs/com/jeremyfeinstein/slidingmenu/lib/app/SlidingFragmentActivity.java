// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a support FragmentActivity whose
// window content is a SlidingMenu. setContentView puts the view into the menu's content slot and
// setBehindContentView into its behind slot, so findViewById reaches the content and both menus.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No check is made that a behind view was ever set; the library's activity throws an
		// IllegalStateException after onCreate when setBehindContentView was not called.
		getSlidingMenu();
	}

	/**
	 * The menu, created and made the window's content on first use.
	 */
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, matchParent(view));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view, params);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		setBehindContentView(view, matchParent(view));
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setMenu(view, params);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	private static ViewGroup.LayoutParams matchParent(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			return params;
		}
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
