/*
 * Follows the same pattern as BaseActivity for the report screens: onCreate attaches
 * BaoBiaoLeftFragment as the behind menu through the shared setMenu, using the report menu layout
 * id as the frame id.
 */
package com.beldetec.main.baobiao;

import android.os.Bundle;

import com.beldetec.main.BaseActivity;
import com.beldetec.main.R;
import com.beldetec.main.baobiao.fragment.BaoBiaoLeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of BaoBiaoMainActivity: a sliding-menu activity whose left (behind) menu holds
 * BaoBiaoLeftFragment. The right (secondary) menu is set up by the subclass.
 */
public class BaoBiaoBaseActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.setMenu(this, R.layout.baobiao_menu_left, new BaoBiaoLeftFragment(), "BaoBiaoLeftFragment");
	}
}
