package com.beldetec.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.beldetec.main.fragment.LeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of MainActivity: a sliding-menu activity whose left (behind) menu holds LeftFragment.
 */
public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * Id of the frame that holds LeftFragment. No layout declares such a frame, so it is built in
	 * code; the id of the layout LeftFragment inflates is unique in the package and stable across
	 * activity re-creation, so the fragment manager finds the frame again after a restore.
	 */
	static final int MENU_FRAME_ID = R.layout.menu_left;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(MENU_FRAME_ID);
		setBehindContentView(menuFrame);

		// After a re-creation the fragment manager has already put LeftFragment back.
		if (getSupportFragmentManager().findFragmentById(MENU_FRAME_ID) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(MENU_FRAME_ID, new LeftFragment(), "LeftFragment");
			ft.commit();
		}
	}
}
