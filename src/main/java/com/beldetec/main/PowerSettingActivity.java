/*
 * Lets the user view and change the power-saving interval in whole minutes. The value is read from
 * LoginSaveTools in milliseconds and shown in minutes. A valid entry is saved back in milliseconds
 * and also written to App.POWERTIME, the delay openPowerModel uses on its next call.
 */
package com.beldetec.main;

import android.app.Activity;
import com.beldetec.main.model.App;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.unit.LoginSaveTools;

public class PowerSettingActivity extends Activity {
	ImageView left_btn, right_btn;
	EditText edit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.power_setting_view);
		initTopbar();
		initView();
	}

	void initTopbar() {
		View include_view = findViewById(R.id.topbar_include);

		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view
				.findViewById(R.id.topBar_right_btn);
		TextView center = (TextView) include_view
				.findViewById(R.id.topBar_center_text);
		center.setText("省电模式配置");
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		// The right button is hidden and its click does nothing.
		right_btn.setVisibility(View.INVISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PowerSettingActivity.this.finish();
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
	}

	void initView() {
		edit = (EditText) findViewById(R.id.power_stting_view_edit);
		// Integer division turns stored milliseconds into whole minutes, for example 300000 / 1000
		// / 60 = 5.
		long powerTime = new LoginSaveTools(PowerSettingActivity.this).getPowerTime()/1000/60;
		edit.setText(powerTime+"");
		ImageView clearBtn = (ImageView) findViewById(R.id.power_setting_view_edit_clear_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit.setText("");
			}
		});
		Button saveBtn = (Button) findViewById(R.id.power_setting_view_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Input that is empty or not an integer throws here and ends in the "enter an
					// integer" toast below.
					int power = Integer.parseInt(edit.getText().toString());
					// Only 1 to 30 minutes are accepted; 0, negatives and values above 30 show the
					// range message and save nothing.
					if(power <= 0||power>30){
						Toast.makeText(PowerSettingActivity.this, "有效值必须在0到30之内", Toast.LENGTH_LONG).show();
					}else{
						// Minutes are converted to milliseconds, for example 5 becomes 5 * 1000 *
						// 60 = 300000, and stored for later launches.
						new LoginSaveTools(PowerSettingActivity.this).savePowerTime(power*1000*60);
						// Updates the running value at once; a power-mode delay already scheduled
						// keeps its old value.
						App.POWERTIME = power*1000*60;
						Toast.makeText(PowerSettingActivity.this, "保存成功", Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception e) {
					Toast.makeText(PowerSettingActivity.this, "请输入整数", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
