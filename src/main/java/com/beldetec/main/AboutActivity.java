/*
 * Shows the about screen: a top bar whose back button closes the activity, and the app name with
 * its version name from CheckAppInfo. The version text view is cleared and made into a trigger.
 * Tapping it asks UpdateManager to check for a new release, but only when checkNetWorkInfo reports
 * a usable network. The ConnectivityManager is fetched on first use and kept in conMan for later
 * taps.
 */
package com.beldetec.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.main.unit.CheckAppInfo;
import com.soldario.update.UpdateManager;

public class AboutActivity extends Activity{
	ImageView left_btn;
	ImageView right_btn;
	ConnectivityManager conMan;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);  
    	// A window feature has to be requested before setContentView installs the layout, so these
    	// two calls cannot swap order.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  
    	setContentView(R.layout.about_view);  
    	
    	initTopbar();
    	
    	initVersionView();
    }
    
    void initTopbar() {
    	
    	View include_view = findViewById(R.id.topbar_include);
    	
		left_btn = (ImageView)include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView)include_view.findViewById(R.id.topBar_right_btn);
		TextView title = (TextView)include_view.findViewById(R.id.topBar_center_text);
		title.setText(R.string.system_about);
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		
		// INVISIBLE keeps the right button's space in the top bar so the title stays centred, and
		// its click listener below does nothing.
		right_btn.setVisibility(View.INVISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
    
    void initVersionView() {
    	final TextView version = (TextView)findViewById(R.id.about_version_text);
    	CheckAppInfo checkApp = new CheckAppInfo(this);
    	TextView about_app_title = (TextView)findViewById(R.id.about_app_title);
		// The name and version are joined with a newline, a "V" and two spaces, so version name
		// 1.2 shows as the app name above "V  1.2".
		about_app_title.setText(getResources().getString(R.string.app_name) +"\n"+"V"+"  "+ checkApp.getVersionName());
    	// The text is emptied, but the view stays clickable and serves as the update-check
    	// trigger.
    	version.setText("");
    	// 检测版本升级
    	version.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			boolean isNetWorked = checkNetWorkInfo();
    			// With no usable network the tap does nothing, so no update check is started
    			// offline.
    			if(isNetWorked) {
    				// 检查程序更新
    				UpdateManager manager = new UpdateManager(AboutActivity.this,"AboutActivity",version);
    				manager.checkUpdate();
    			}
    		}
    	});
    }
    
    /**
     * 检测网络是否连通
     */
    private boolean checkNetWorkInfo() {
    	// The system service is looked up once and cached, so later taps reuse it.
    	if(conMan == null) {
			conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo mNetworkInfo = conMan.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which is reported as
		// false.
		if(mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
    }
}
