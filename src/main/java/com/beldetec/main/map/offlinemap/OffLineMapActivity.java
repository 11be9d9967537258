/*
 * Shows two swipeable pages, a download manager and a city list, under a row of radio-button tabs
 * with a sliding cursor that follows the selected tab. onCreate sets up the top bar, the pager,
 * the tab strip views, then inflates one radio button per title and adds them to the group.
 * Picking a tab runs the checked-change handler, which moves the cursor, switches the pager and
 * scrolls the strip. Swiping the pager clicks the matching button, so both paths end in that same
 * handler. The back button returns RESULT_CANCELED and backParrent returns RESULT_OK.
 */
package com.beldetec.main.map.offlinemap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.custom.SyncHorizontalScrollView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OffLineMapActivity extends FragmentActivity {
	ImageView left_btn, right_btn;
	ViewPagerAdapter viewPagerAdapter;
	ViewPager viewPager;
	PagerTabStrip pagerTabStrip;

	LayoutInflater mInflater;
	RadioGroup tab_content;// 分页的容器
	SyncHorizontalScrollView mhsv;
	RelativeLayout rl_scroll;
	ImageView cursor, main_iv_left, main_iv_right;// 滚动条图片
	/**
	 * Width of one tab and of the cursor, set in initTabView before the buttons are inflated.
	 */
	int cursorWidth;// 滚动条宽度
	/**
	 * Left edge of the last checked tab, starting at 0; used as the start x of the next cursor
	 * animation.
	 */
	int mCurrentCheckedRadioLeft;// 当前单选框的左侧
	String[] rb_pageStr = new String[] { "下载管理", "城市列表" };// rb_page显示的文字
	List<RadioButton> rb_pages = new ArrayList<RadioButton>();

	public OffLineMapImp downloadImp;
	public OffLineMapImp cityListImp;

	/**
	 * The title feature must be requested before setContentView. The init calls must run in this
	 * order: initTabView sets cursorWidth and the group that initTabContent and initTabValue use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		initTopbar();
		initViewPager();
		initTabView();
		initTabContent();
		initTabValue();
	}
	
	/**
	 * Removing and re-adding the last tab button leaves the order unchanged because it is already
	 * the last child. The saved checked id is then used as a child index, which works because each
	 * button's id equals its position.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mhsv.showAndHideArrow();
		int checkId = tab_content.getCheckedRadioButtonId();
		tab_content.removeView(rb_pages.get(rb_pageStr.length - 1));
		tab_content.addView(rb_pages.get(rb_pageStr.length - 1));
		if (tab_content != null
				&& tab_content.getChildAt(checkId) != null) {
			((RadioButton) tab_content.getChildAt(checkId)).setChecked(true);
		}
	}
	
	/**
	 * Reports RESULT_OK to the caller and closes the screen; gp is not read.
	 */
	public void backParrent(GeoPoint gp){
		this.setResult(RESULT_OK);
		this.finish();
	}
	
	/**
	 * The back arrow cancels and closes the screen. The info button shows a long toast about
	 * downloading offline data packages by hand.
	 */
	void initTopbar() {
		View include_view = this.findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view
				.findViewById(R.id.topBar_right_btn);
		TextView title = (TextView) include_view
				.findViewById(R.id.topBar_center_text);
		title.setText("离线地图");
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.audio_list_item_rightmenu_info_default);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OffLineMapActivity.this.setResult(RESULT_CANCELED);
				OffLineMapActivity.this.finish();
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(OffLineMapActivity.this,"如果下载速度过慢，用户可前去官网下载最新版的离线数据包，解压至SD卡下面BaiduMapSdk目录下",Toast.LENGTH_LONG).show();
			}
		});
	}

	void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.login_pager);
		pagerTabStrip = (PagerTabStrip) findViewById(R.id.login_pager_title_tabstrip);
		viewPagerAdapter = new ViewPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
	}

	void initTabView() {
		mInflater = LayoutInflater.from(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The divisor is the tab count capped at 2, so at most two tabs fit the screen width. For
		// example, a 1080 px wide screen with the two titles gives 540 px per tab.
		cursorWidth = dm.widthPixels / (rb_pageStr.length <= 2 ? rb_pageStr.length : 2);// 初始化滚动条宽度
		mhsv = (SyncHorizontalScrollView) findViewById(R.id.login_main_mhsv);
		rl_scroll = (RelativeLayout) findViewById(R.id.login_main_layout);
		tab_content = (RadioGroup) findViewById(R.id.login_main_tab_content);
		cursor = (ImageView) findViewById(R.id.login_main_cursor);
		main_iv_left = (ImageView) findViewById(R.id.login_main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.login_main_iv_right);

		ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
		cursor_Params.width = cursorWidth;// 初始化滚动条宽度
		cursor.setLayoutParams(cursor_Params);

		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right,
				OffLineMapActivity.this);

		tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);// 设置RadioGroup监听器
	}

	/**
	 * The id of each button is set to its index, so getChildAt(checkedId) in the listeners finds
	 * the same button. Only index 0 starts checked.
	 */
	private void initTabContent() {
		// 创建RadioButton
		for (int i = 0; i < rb_pageStr.length; i++) {
			RadioButton radioButton = (RadioButton) mInflater.inflate(
					R.layout.homepage_tabgroup_item, null);
			radioButton.setId(i);
			radioButton.setText(rb_pageStr[i]);
			radioButton
					.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radioButton.setChecked(i == 0);// 默认第一个为选中
			rb_pages.add(radioButton);
		}
	}

	private void initTabValue() {
		// Clears the group first so that calling this again does not add the buttons twice.
		tab_content.removeAllViews();
		for (int i = 0; i < rb_pages.size(); i++) {
			rb_pages.get(i).setText(rb_pageStr[i]);
			tab_content.addView(rb_pages.get(i));
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The bounds check keeps a page index without a matching button from throwing.
			// Clicking an already checked radio button leaves it checked and fires no new change,
			// so this and the checked-change handler do not call each other in a loop.
			if (rb_pages != null && rb_pages.size() > position) {
				rb_pages.get(position).performClick();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.e("OnCheckedChangeListener", checkedId + "");
			try {
				// Returns when there are fewer than two tabs, because the scroll step below reads
				// child 1.
				if (tab_content == null || tab_content.getChildCount() <= 1
						|| tab_content.getChildAt(checkedId) == null) {
					return;
				}
				// Slides the cursor from the previous tab's left edge to the new one. setFillAfter
				// keeps it at the end position, and the new left is then stored as the next start.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						mCurrentCheckedRadioLeft,
						((RadioButton) tab_content.getChildAt(checkedId))
								.getLeft(), 0f, 0f);
				translateAnimation.setInterpolator(new LinearInterpolator());
				translateAnimation.setDuration(100);
				translateAnimation.setFillAfter(true);
				cursor.startAnimation(translateAnimation);
				viewPager.setCurrentItem(checkedId);
				mCurrentCheckedRadioLeft = ((RadioButton) tab_content.getChildAt(checkedId)).getLeft();
				// For tab 0 or 1 the target is 0 minus tab 1's left, for example -540 with 540 px
				// tabs, which scrolls to the start. For tab 2 or later it is that tab's left minus
				// tab 1's left, so one tab width stays visible to its left.
				mhsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) tab_content.getChildAt(checkedId))
						.getLeft() : 0) - ((RadioButton) tab_content.getChildAt(1)).getLeft(),0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fixed at two pages. Position 0 is the download list and any other position is the city list,
	 * with the same titles as rb_pageStr.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new DownloadListFragment();
			} else {
				return new CityListFragment();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return "下载管理";
			} else {
				return "城市列表";
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
