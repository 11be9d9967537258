/*
 * Login screen with two tabs, personal users and company users, shown as radio buttons in a
 * horizontally scrolling strip above a ViewPager of LoginViewFragment pages. Swiping a page clicks
 * the matching radio button. Checking a radio button slides the cursor under it, moves the pager
 * to the same item, and scrolls the strip. onCreate must build the pager before the tab strip,
 * because the radio listener drives viewPager. The buttons must be created before they are added
 * to the group, since they need mInflater and cursorWidth. The top bar opens ServerSettingActivity
 * and, when a network is available, starts an update check.
 */
package com.beldetec.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.beldetec.main.fragment.LoginViewFragment;
import com.soldario.update.UpdateManager;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends FragmentActivity {
	
	ImageView left_btn;
	ImageView right_btn;
	
	/**
	 * A label's array index becomes its radio button's id and list position: 0 is personal users
	 * and 1 is company users.
	 */
	String[] rb_pageStr = {"个人用户","公司用户"};
	
	RadioGroup tab_content;
	
	SyncHorizontalScrollView mhsv;
	
	RelativeLayout rl_scroll;
	
	ImageView cursor;
	
	/**
	 * The screen width divided by the tab count, capped at 2; with two tabs on a 1080-pixel screen
	 * each tab and the cursor are 540 wide.
	 */
	int cursorWidth;
	
	ImageView main_iv_left;
	
	ImageView main_iv_right;
	
	List<RadioButton> rb_pages = new ArrayList<RadioButton>();
	
	LayoutInflater mInflater;
	
	// 保存当前选中的radioButton的左边距
	int  mCurrentCheckedRadioLeft;
	
	// viewPager
	ViewPager viewPager;
	// viewPager 适配器
	ViewPagerAdapter viewPagerAdapter;
	// 页卡标题栏
	PagerTabStrip pagerTabStrip;
	
	/**
	 * viewPager页面滑动事件监听器
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// 同步选中对应标题  
			if(rb_pages!=null && rb_pages.size()>position) {
				// performClick checks the radio button, which runs onCheckedChanged. That
				// handler's setCurrentItem targets the page already shown, so the two listeners do
				// not bounce back and forth.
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
	
	/**
	 * 监听radioGroup的点击事件
	 */
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				if(tab_content != null && tab_content.getChildCount()>1){
					// checkedId is the id set from the label index in initTabContent, and it is
					// used here both as a child index in the group and as the pager item.
					if(tab_content.getChildAt(checkedId) != null)
					{
						// The cursor slides horizontally from the last stored left edge to the
						// left edge of the newly checked child over 100 ms.
						TranslateAnimation animation = new TranslateAnimation(mCurrentCheckedRadioLeft,tab_content.getChildAt(checkedId ).getLeft(), 0f, 0f);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(100);			// 滚动一下需要花费的时间
					
						// A view animation does not move the view's layout position, so fill-after
						// is what keeps the cursor drawn under the new tab.
						animation.setFillAfter(true);			// 停留到动画结束的位置
					
				 		cursor.startAnimation(animation);		// 下标滚动视图
					
						viewPager.setCurrentItem(checkedId);
					
						// The new left edge becomes the starting point of the next slide.
						mCurrentCheckedRadioLeft = tab_content.getChildAt(checkedId).getLeft();
					
						// With two tabs checkedId is 0 or 1, so the target is the negative left
						// edge of child 1. HorizontalScrollView clamps this, which brings the
						// strip back to its start.
						mhsv.smoothScrollTo((checkedId>1?tab_content.getChildAt(checkedId).getLeft():0) - tab_content.getChildAt(1).getLeft(), 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	ConnectivityManager conMan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		// The order matters: initViewPager before initTabView, then initTabContent before
		// initTabValue, as described above.
		initTopbar();		// 初始化头部topbar
		initViewPager();	// 初始化viewPager
		
		initTabView();		// 横向滑动视图
		initTabContent();	// 滑动按钮内容
		initTabValue();

	}
	
	private boolean checkNetWorkInfo() {
    	if(conMan == null) {
			conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo mNetworkInfo = conMan.getActiveNetworkInfo();
		// A null NetworkInfo means no default network and is reported as false.
		if(mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		mhsv.showAndHideArrow();
		// getCheckedRadioButtonId returns -1 when nothing is checked; getChildAt(-1) is then null,
		// and nothing is re-checked.
		int check_id = tab_content.getCheckedRadioButtonId();
		// 公司用户始终放在最后一页
		tab_content.removeView(rb_pages.get(rb_pageStr.length-1));
		tab_content.addView(rb_pages.get(rb_pageStr.length-1));
		if(tab_content != null && tab_content.getChildAt(check_id) != null)
        {
            ((RadioButton)tab_content.getChildAt(check_id)).setChecked(true);
        }
	}
	
	void initTopbar() {
		
		View include_view = findViewById(R.id.topbar_include);
		
		left_btn = (ImageView)include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView)include_view.findViewById(R.id.topBar_right_btn);
		TextView title = (TextView)include_view.findViewById(R.id.topBar_center_text);
		
		title.setText(R.string.app_name);
		right_btn.setImageResource(R.drawable.topbar_setting_btn);
		
		left_btn.setVisibility(View.INVISIBLE);
		
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置按钮
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The keyboard is hidden before leaving for the settings screen. A failure is
					// only printed, and navigation still happens.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(right_btn.getWindowToken(), 0);      //强制隐藏键盘
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(LoginActivity.this, ServerSettingActivity.class);
				startActivity(intent);
			}
		});
		
		// The update check runs once at creation and only when online; unlike the about screen, no
		// view is handed over.
		if(checkNetWorkInfo()) {
			// 检查程序更新
			UpdateManager manager = new UpdateManager(LoginActivity.this,"LoginActivity",null);
			manager.checkUpdate();
		}
	}
	
	/**
	 * 选项卡切换View初始化
	 */
	void initViewPager() {
		viewPager = (ViewPager)findViewById(R.id.login_pager);
		pagerTabStrip = (PagerTabStrip)findViewById(R.id.login_pager_title_tabstrip);
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		
	}
	
	void initTabView() {
		
		mInflater = LayoutInflater.from(this);
		
		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Capping the divisor at 2 means at most two tabs share the screen width; more tabs would
		// overflow and need the scroll view.
		cursorWidth = dm.widthPixels/(rb_pageStr.length>2?2:rb_pageStr.length);
		mhsv = (SyncHorizontalScrollView)findViewById(R.id.login_main_mhsv);
		rl_scroll = (RelativeLayout)findViewById(R.id.login_main_layout);
		tab_content = (RadioGroup)findViewById(R.id.login_main_tab_content);
		cursor = (ImageView)findViewById(R.id.login_main_cursor);
		main_iv_left = (ImageView)findViewById(R.id.login_main_iv_left);
		main_iv_right = (ImageView)findViewById(R.id.login_main_iv_right);
		
		ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
		cursor_Params.width = cursorWidth;				// 初始化滑动下标的宽
		cursor.setLayoutParams(cursor_Params);
		
		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right,this);
		tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
		
	}
	
	private void initTabContent() {
		for(int i=0;i<rb_pageStr.length;i++) {
			// Inflating with a null parent leaves the button without layout params, so width and
			// height are set explicitly just below.
			RadioButton rb_page = (RadioButton)mInflater.inflate(
				R.layout.homepage_tabgroup_item, null);
			rb_page.setId(i);
			rb_page.setText(rb_pageStr[i]);
			rb_page.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth,
				ViewGroup.LayoutParams.MATCH_PARENT));
			// Only the first button starts checked, so personal users is the initial selection.
			rb_page.setChecked(i == 0);
			rb_pages.add(rb_page);
		}
	}
	
	private void initTabValue() {
		tab_content.removeAllViews();
		for(int i =0;i<rb_pages.size();i++){
			// Only indices 0 and 1 add anything: the company button goes in first and the personal
			// button second. onResume later moves the company button back to the end.
			if(i==0){
				rb_pages.get(1).setText(rb_pageStr[1]);
				tab_content.addView(rb_pages.get(1));
			}else if(i==1){
				rb_pages.get(0).setText(rb_pageStr[0]);
				tab_content.addView(rb_pages.get(0));
			}
		}
		
	}
	
	/**
	 * viewPager 适配器
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter{
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			LoginViewFragment loginViewFragment = new LoginViewFragment();
			// Position 0 gets login type 1 and position 1 gets login type 0. FragmentPagerAdapter
			// calls getItem only when no fragment exists yet for that position.
			if(position == 0) {
				loginViewFragment.setLoginType(position+1);
			} else {
				loginViewFragment.setLoginType(position-1);
			}
			
			return loginViewFragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return position==1?"公司用户":"个人用户";
		}
		
		@Override
		public int getCount() {
			// Fixed at two pages, matching the two labels in rb_pageStr and the two titles in
			// getPageTitle.
			return 2;			//页卡总数
		}
	}
}
