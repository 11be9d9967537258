package com.beldetec.main.baobiao;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.beldetec.main.R;
import com.beldetec.main.baobiao.fragment.BaoBiaoLeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of BaoBiaoMainActivity: a sliding-menu activity whose left (behind) menu holds
 * BaoBiaoLeftFragment. The right (secondary) menu is set up by the subclass.
 */
public class BaoBiaoBaseActivity extends SlidingFragmentActivity {
	/**
	 * Id of the frame that holds BaoBiaoLeftFragment. No layout declares such a frame, so it is
	 * built in code; the id of the layout BaoBiaoLeftFragment inflates is unique in the package
	 * and stable across activity re-creation, so the fragment manager finds the frame again after
	 * a restore.
	 */
	static final int MENU_FRAME_ID = R.layout.baobiao_menu_left;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(MENU_FRAME_ID);
		setBehindContentView(menuFrame);

		// After a re-creation the fragment manager has already put BaoBiaoLeftFragment back.
		if (getSupportFragmentManager().findFragmentById(MENU_FRAME_ID) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(MENU_FRAME_ID, new BaoBiaoLeftFragment(), "BaoBiaoLeftFragment");
			ft.commit();
		}
	}
}
