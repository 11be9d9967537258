/*
 * Gives screens a left sliding menu backed by a fragment. onCreate passes the menu layout id and a
 * new LeftFragment to setMenu, and the report screens' base activity reuses the same static
 * helper.
 */
package com.beldetec.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.beldetec.main.fragment.LeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of MainActivity: a sliding-menu activity whose left (behind) menu holds LeftFragment.
 */
public class BaseActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, which restores any saved menu fragment; setMenu then finds
		// that fragment and keeps it.
		setMenu(this, R.layout.menu_left, new LeftFragment(), "LeftFragment");
	}

	/**
	 * Puts the menu fragment into a frame built in code as the behind view. No layout declares such
	 * a frame, so its id is that of the layout the fragment inflates: unique in the package and
	 * stable across re-creation, after which the fragment manager has already put the menu back.
	 */
	public static void setMenu(SlidingFragmentActivity activity, int frameId, Fragment menu, String tag) {
		FrameLayout menuFrame = new FrameLayout(activity);
		menuFrame.setId(frameId);
		activity.setBehindContentView(menuFrame);
		// On re-creation the restored fragment already sits under this id, so a new one is added
		// only on first creation, and the menu object passed in then goes unused.
		if (activity.getSupportFragmentManager().findFragmentById(frameId) == null) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.replace(frameId, menu, tag);
			ft.commit();
		}
	}
}
