/*
 * Shows the settings menu as one ListView in which section headers and entries share a single list
 * of beans. Positions listed in a map are drawn as header titles and cannot be clicked. Every
 * other row shows its bean's title. A click is routed by the bean's tag, not its position, to
 * another screen, to the system wireless settings, or to clearing saved account data.
 */
package com.beldetec.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.model.App;
import com.beldetec.main.unit.LoginSaveTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends Activity {
    ImageView   left_btn, right_btn;

	/**
	 * The tag 1 and tag 2 handlers read this object's login flags.
	 */
	App app;
    ListView parrentList;
    List<LeftMenubean> list;
    /**
     * Created on the first tag 2 click and reused after that.
     */
    LoginSaveTools ltool;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		// This comes after super.onCreate but still before setContentView, where a window feature
		// request is allowed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicle_list_info_view);
        app = (App)getApplication();
    	initTopbar();
        initListView();
    }

    //顶部栏布局
	void initTopbar()
	{
		View include_view = findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view.findViewById(R.id.topBar_right_btn);
		((TextView) include_view.findViewById(R.id.topBar_center_text)).setText(R.string.main_setting);

		// The back icon replaces the one set above. The right button gets an icon but is hidden,
		// and its listener is empty.
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn.setVisibility(View.INVISIBLE);

		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}});
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}});
	}    
    
    @SuppressLint("UseSparseArrays") void initListView()
    {
    	parrentList = (ListView) findViewById(R.id.list);
    	// A transparent selector removes the pressed highlight from rows.
    	parrentList.setSelector(new ColorDrawable(Color.TRANSPARENT));

    	list = new ArrayList<LeftMenubean>();
    	// Maps a list position to a header title, so each key must equal the index of an empty
    	// LeftMenubean placeholder. Headers sit at 0, 6 and 8. Adding or removing an entry before
    	// a header means moving its key, or an entry is drawn as a header and a placeholder as a
    	// blank row.
    	HashMap<Integer, String> sectionTitleSouce = new HashMap<Integer, String>();
    	sectionTitleSouce.put(0, getString(R.string.system_user));
    	list.add(new LeftMenubean());
    	list.add(new LeftMenubean(getString(R.string.system_userupdate), 1));
    	list.add(new LeftMenubean(getString(R.string.login_menu_user), 2));
    	list.add(new LeftMenubean(getString(R.string.login_menu_system), 3));
    	// Tags do not follow list order: this entry sits at position 4 with tag 7.
    	list.add(new LeftMenubean("省电模式配置", 7));
    	list.add(new LeftMenubean("报警开关配置", 9));

    	sectionTitleSouce.put(6, getString(R.string.system_net));
    	list.add(new LeftMenubean());
    	list.add(new LeftMenubean(getString(R.string.system_net), 4));

    	sectionTitleSouce.put(8, getString(R.string.system_help));
    	list.add(new LeftMenubean());
    	list.add(new LeftMenubean("用户帮助", 8));
    	list.add(new LeftMenubean(getString(R.string.system_userfreeback), 5));
    	list.add(new LeftMenubean(getString(R.string.system_about), 6));

    	parrentList.setAdapter(new SettingAdapter(this, sectionTitleSouce, list));
    	initListener();
    }

    void initListener() {
    	parrentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header placeholders have tag 0 and fall to default, though isEnabled already
				// stops them being clicked.
				switch (list.get(position).tag) {
				case 1:
					// 车牌登录且未获取到关联账户时不可用
					if (app.isLoginByVeh && !app.isLoginByVehGetUserSuc) {
						Toast.makeText(SettingActivity.this, "抱歉，当前车牌未关联账户资料,此功能不可用", Toast.LENGTH_LONG).show();
						return;
					}
					startActivity(new Intent(SettingActivity.this, UpdateUserActivity.class));
					break;

				case 2:
					if (ltool == null) {
						ltool = new LoginSaveTools(SettingActivity.this);
					}
					// The argument is chosen by login mode: 1 after a plate login, 0 otherwise.
					ltool.removepwd(app.isLoginByVeh ? 1 : 0);
					Toast.makeText(SettingActivity.this, "帐号资料已清除...", Toast.LENGTH_LONG).show();
					break;

				case 3:
					startActivity(new Intent(SettingActivity.this, ServerSettingActivity.class));
					break;

				case 4:
					// Opens the system wireless settings page instead of a screen of this app.
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					break;

				case 5:
					startActivity(new Intent(SettingActivity.this, UserFeedBackActivity.class));
					break;

				case 6:
					startActivity(new Intent(SettingActivity.this, AboutActivity.class));
					break;

				case 7:
					startActivity(new Intent(SettingActivity.this, PowerSettingActivity.class));
					break;
				case 8:
					startActivity(new Intent(SettingActivity.this, UserHelpActivity.class));
					break;
					
				case 9:
					startActivity(new Intent(SettingActivity.this, AlertOptionSettingActivity.class));
					break;

				default:
					break;
				}
				
			}});
    }

    /**
     * A row is either an entry with a title and click tag or, when built with no arguments, a
     * header placeholder with a null title and tag 0.
     */
    class LeftMenubean {
    	public String title;
    	public int tag;
    	public LeftMenubean(){}
    	
    	public LeftMenubean(String title, int tag)
    	{
    		this.title = title;
    		this.tag = tag;
    	}
    }
    
    class SettingAdapter extends BaseAdapter
    {
    	Context context;
    	List<LeftMenubean> listSouce;
    	/**
    	 * Reassigned on every getView call to the holder of the view being bound, so it holds no
    	 * per-row state.
    	 */
    	ViewHolder holder;
    	HashMap<Integer, String> sectionTitleSouce;

    	public SettingAdapter(Context context, HashMap<Integer, String> sectionTitleSouce, List<LeftMenubean> list)
    	{
    		this.context = context;
    		this.listSouce = list;
    		this.sectionTitleSouce = sectionTitleSouce;
    	}

    	@Override
    	public int getCount() {
    		return listSouce.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return listSouce.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	@Override
    	public boolean isEnabled(int position) {
    		// Header positions are disabled. Other rows use the BaseAdapter default, which is
    		// true.
    		return sectionTitleSouce.containsKey(position) ? false : super.isEnabled(position);
    	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Sub-views are looked up only when a fresh view is inflated. The holder is kept as
			// the view's tag so that a recycled view skips the lookups.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.setting_list_adapter, null);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.setting_list_title_layout);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.setting_list_content_layout);
				holder.titleText = (TextView) convertView.findViewById(R.id.setting_list_content_text_1);
				holder.detailText = (TextView) convertView.findViewById(R.id.setting_list_content_text_2);
				holder.setionText = (TextView) convertView.findViewById(R.id.setting_list_title_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every row layout holds both a header part and an entry part. One is shown and the
			// other set GONE on each bind, so a recycled view can become either kind. The detail
			// text is always cleared.
			if (sectionTitleSouce.containsKey(position)) {
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.setionText.setText(sectionTitleSouce.get(position));
			} else {
				holder.titleLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.titleText.setText(listSouce.get(position).title);
				holder.detailText.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			RelativeLayout titleLayout;
			RelativeLayout contentLayout;
			TextView titleText;
			TextView detailText;
			TextView setionText;
		}
	}
}
