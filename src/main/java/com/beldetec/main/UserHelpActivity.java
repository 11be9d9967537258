/*
 * Shows a static help screen from its layout. The only behaviour is the top bar: it sets a fixed
 * title, hides the right button, and makes the left button close the screen.
 */
package com.beldetec.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class UserHelpActivity extends Activity {
	ImageView left_btn, right_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userhelp_view);
		initTopbar();
	}
	
	/**
	 * The left image is set twice and the later back-arrow image is the one shown; the right
	 * button stays hidden, so its empty listener never fires.
	 */
	void initTopbar() {
		View include_view = findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view
				.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view
				.findViewById(R.id.topBar_right_btn);
		TextView centerText = (TextView) include_view
				.findViewById(R.id.topBar_center_text);
		centerText.setText("用户帮助");
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn.setVisibility(View.INVISIBLE);

		left_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		right_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});
	}
}
