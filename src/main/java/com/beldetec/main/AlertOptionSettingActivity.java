/*
 * Lets the user switch four alarm types on or off, stored as a four-character string of '0' and
 * '1' through LoginSaveTools. initView reads the saved string, or the default when no save flag is
 * set, and ticks one checkbox per character position. The save button rebuilds the string in the
 * same position order: overspeed, antenna open, power error, over-stop. It then persists the
 * string and the flag, and copies both into App's static fields. Because reading and writing share
 * this order, a saved value round-trips onto the same boxes.
 */
package com.beldetec.main;

import android.app.Activity;
import com.beldetec.main.model.App;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.unit.LoginSaveTools;

public class AlertOptionSettingActivity extends Activity {
	CheckBox  chkoverspeeds,chkantennaopen,chkpowererror,chkoverstop;
	ImageView left_btn;
	ImageView right_btn;
	
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-less window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baobiao_alert_refuse);
		initTopbar();
		initView();
	}
	 
	 void initTopbar() {
	    	
	    	View include_view = findViewById(R.id.topbar_include);
	    	
			left_btn = (ImageView)include_view.findViewById(R.id.topBar_left_btn);
			left_btn.setImageResource(R.drawable.topbar_more_btn);
			right_btn = (ImageView)include_view.findViewById(R.id.topBar_right_btn);
			TextView title = (TextView)include_view.findViewById(R.id.topBar_center_text);
			title.setText("报警开关");
			left_btn.setImageResource(R.drawable.topbar_back_btn);
			right_btn.setImageResource(R.drawable.topbar_more_btn);
			
			// The hidden right button still takes up its space in the top bar and has an empty
			// click listener.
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
	 
	 void initView() {
		 
		 this.chkoverspeeds = (CheckBox)findViewById(R.id.chkoverspeed);
		String sOption = new LoginSaveTools(this).getAlertOption();
		Boolean bIsOption = new LoginSaveTools(this).getIsAlertOption();
		
		// A false flag means nothing was saved yet, so DEFAULT_ALERT_OPTION is shown instead of
		// whatever getAlertOption returned.
		if(bIsOption==false){
			sOption = LoginSaveTools.DEFAULT_ALERT_OPTION;
		}
		//chkoverspeeds
		if(sOption.startsWith("1")){
			this.chkoverspeeds.setChecked(true);
		}else{
			this.chkoverspeeds.setChecked(false);
		}
		//chkantennaopen
		this.chkantennaopen = (CheckBox)findViewById(R.id.chkantennaopen);
		// startsWith with an offset returns false when the offset runs past the string, so a
		// shorter string leaves the later boxes unticked.
		if(sOption.startsWith("1",1)){
			this.chkantennaopen.setChecked(true);
		}else{
			this.chkantennaopen.setChecked(false);
		}
		
		//chkpowererror
		this.chkpowererror = (CheckBox)findViewById(R.id.chkpowererror);
		if(sOption.startsWith("1",2)){
			this.chkpowererror.setChecked(true);
		}else{
			this.chkpowererror.setChecked(false);
		}
		 
		//chkoverstop
		this.chkoverstop = (CheckBox)findViewById(R.id.chkoverstop);
		if(sOption.startsWith("1",3)){
			this.chkoverstop.setChecked(true);
		}else{
			this.chkoverstop.setChecked(false);
		}
		 
		 Button saveBtn = (Button)findViewById(R.id.alert_option_setting_view_btn);
		 saveBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				try{
					// The string is built in the same position order that initView reads, so the
					// next load restores these exact boxes.
					String sOption;
					 if(	chkoverspeeds.isChecked())
						 sOption ="1";
					 else
						 sOption ="0";
					 if(	chkantennaopen.isChecked())
						 sOption +="1";
					 else
						 sOption +="0";
					 if(	chkpowererror.isChecked())
						 sOption +="1";
					 else
						 sOption +="0";
					 if(	chkoverstop.isChecked())
						 sOption +="1";
					 else
						 sOption +="0";
					 // The string is written before the flag. The flag is what makes initView
					 // trust the stored string over the default.
					 new LoginSaveTools(AlertOptionSettingActivity.this).saveAlertOption(sOption);
					 new LoginSaveTools(AlertOptionSettingActivity.this).saveIsAlertOption();
					 // App's static fields get the same values, so code that reads App sees the
					 // new setting without going back to storage.
					 App.sAlertOption = sOption;
					 App.isAlertOption = true;
					 Toast.makeText(AlertOptionSettingActivity.this, "保存成功", Toast.LENGTH_LONG).show();
				 }catch (Exception e){
					 Toast.makeText(AlertOptionSettingActivity.this, "保存失败", Toast.LENGTH_LONG).show();
				 }
			 }
			 });
		
	 }
}
