/*
 * Hosts two server-setting pages in a ViewPager and keeps them in step with a row of radio-button
 * tabs inside a horizontal scroller, under which a cursor image slides. Each tab button's id is
 * its index, so a checked id serves as both a RadioGroup child index and a pager position. Swiping
 * a page clicks the matching tab. Checking a tab animates the cursor, sets the pager item and
 * scrolls the tab bar.
 */
package com.beldetec.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.main.custom.SyncHorizontalScrollView;
import com.beldetec.main.fragment.ServerSetingViewFragment;

import java.util.ArrayList;
import java.util.List;

public class ServerSettingActivity extends FragmentActivity {
    ImageView           left_btn, right_btn;
    ViewPagerAdapter    viewPagerAdapter;
    ViewPager           viewPager;
    PagerTabStrip       pagerTabStrip;

    LayoutInflater mInflater;
    SyncHorizontalScrollView mhsv;
    ImageView        cursor, main_iv_left, main_iv_right;
    RelativeLayout   rl_scroll;
    RadioGroup       tab_content;
    /**
     * Left edge, in pixels, of the last checked tab. Each cursor animation starts here, and the
     * new tab's left is then stored.
     */
    int              mCurrentCheckedRadioLeft;
    int              cursorWidth;
    /**
     * The number of labels sets the page count, the number of tab buttons and the cursor width.
     */
    String[]		 rb_pageStr = {"服务器设置", "中心服务器设置"};
    List<RadioButton> rb_pages = new ArrayList<RadioButton>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature can only be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);

        initTopbar();
        initViewPager();
        // initTabContent reads mInflater and cursorWidth, which initTabView sets, and initTabValue
        // adds the buttons that initTabContent creates, so these three calls must stay in this
        // order.
        initTabView();
        initTabContent();
        initTabValue();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	mhsv.showAndHideArrow();

		// The checked id equals a child index, so it is saved before the last tab is removed and
		// re-added at the end, then used to check that child again. With nothing checked the id is
		// -1, getChildAt returns null, and nothing is re-checked.
		int checkId = tab_content.getCheckedRadioButtonId();
		tab_content.removeView(rb_pages.get(rb_pageStr.length - 1));
		tab_content.addView(rb_pages.get(rb_pageStr.length - 1));
		if (tab_content != null && tab_content.getChildAt(checkId) != null)
			((RadioButton) tab_content.getChildAt(checkId)).setChecked(true);
    }
    
    //顶部栏布局
	void initTopbar() {
		View include_view = findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view.findViewById(R.id.topBar_right_btn);
		((TextView) include_view.findViewById(R.id.topBar_center_text)).setText(R.string.app_name);

		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setVisibility(View.INVISIBLE);

		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    try {
					// Hides the soft keyboard for this window before closing. Any failure is only
					// logged, and finish still runs.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(left_btn.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				ServerSettingActivity.this.finish();
			}});
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}});
	}

    void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.login_pager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.login_pager_title_tabstrip);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

	// 初始化滑动条Tab按钮组界面
	void initTabView() {
		mInflater = LayoutInflater.from(this);
		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is the screen width divided by the tab count, with the count capped at two.
		// With two labels on a 1080-pixel screen, each tab and the cursor are 540 pixels wide.
		cursorWidth = dm.widthPixels / (rb_pageStr.length <= 2 ? rb_pageStr.length : 2);

		mhsv = (SyncHorizontalScrollView) findViewById(R.id.login_main_mhsv);
		rl_scroll = (RelativeLayout) findViewById(R.id.login_main_layout);
		tab_content = (RadioGroup) findViewById(R.id.login_main_tab_content);
		cursor = (ImageView) findViewById(R.id.login_main_cursor);
		main_iv_left = (ImageView) findViewById(R.id.login_main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.login_main_iv_right);

		// 设置滑块宽度为屏幕宽度除以标签数(最多2个)
		ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
		cursor_Params.width = cursorWidth;
		cursor.setLayoutParams(cursor_Params);

		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);
		
		tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
	}

	// 创建滑动条Tab按钮
	private void initTabContent() {
		for (int i = 0; i < rb_pageStr.length; i++) {
			// The button is inflated without a parent, so its layout parameters are set by hand:
			// cursorWidth wide and as tall as the group. Only the first button starts checked.
			final RadioButton radioButton = (RadioButton) mInflater.inflate(R.layout.homepage_tabgroup_item, null);
			// The checked-change listener and onResume rely on this id equalling the index.
			radioButton.setId(i);
			radioButton.setText(rb_pageStr[i]);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radioButton.setChecked(i == 0);
			rb_pages.add(radioButton);
		}
	}

	// 添加快捷滑块按钮值
	private void initTabValue() {
		// Clearing first means a repeated call does not add the buttons twice. Adding them in list
		// order keeps each child index equal to its id.
		tab_content.removeAllViews();
		for (int i = 0; i < rb_pages.size(); i++) {
			rb_pages.get(i).setText(rb_pageStr[i]);
			tab_content.addView(rb_pages.get(i));
		}
	}

	// viewpager界面切换事件
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float arg1, int arg2) {}
		// Clicking the tab for the selected page lets its checked listener move the cursor and the
		// scroll position. The size check skips positions that have no tab.
		public void onPageSelected(int position) {
			if (rb_pages != null && rb_pages.size() > position) {
				rb_pages.get(position).performClick();
			}
		}};

    class ViewPagerAdapter extends FragmentPagerAdapter{
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ServerSetingViewFragment serverSetingViewFragment = new ServerSetingViewFragment();
            // The page type is the position, 0 or 1.
            serverSetingViewFragment.setType(position);
            return serverSetingViewFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "服务器设置" : "中心服务器设置";
        }

        @Override
        public int getCount() {
            return rb_pageStr.length;
        }
    }
    
	// RadioGroup单选事件
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				// Child 1 is read below, so at least two children are required. A checked id with
				// no matching child is ignored.
				if (tab_content != null && tab_content.getChildCount() > 1 && tab_content.getChildAt(checkedId) != null) {
					TranslateAnimation animation;
	
					// 开始动画
					animation = new TranslateAnimation(mCurrentCheckedRadioLeft, ((RadioButton) tab_content.
							getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					cursor.startAnimation(animation);
					viewPager.setCurrentItem(checkedId);
	
					// 获得当前背景的位置
					mCurrentCheckedRadioLeft = ((RadioButton) tab_content.getChildAt(checkedId)).getLeft();
	
					// For tabs past index 1, the bar scrolls so the selected tab lands where the
					// second tab sits. For example, with 540-pixel tabs, tab 3 (left 1620) gives
					// 1620 - 540 = 1080. For tabs 0 and 1 the target is minus child 1's left.
					int selectedLeft = checkedId > 1 ? ((RadioButton) tab_content.getChildAt(checkedId)).getLeft() : 0;
					mhsv.smoothScrollTo(selectedLeft - ((RadioButton) tab_content.getChildAt(1)).getLeft(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}};
}
