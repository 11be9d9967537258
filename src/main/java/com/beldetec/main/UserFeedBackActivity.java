/*
 * Collects feedback text and an optional email, then mails them with device and app details
 * attached. onClick rejects blank feedback and builds the message body. It then starts
 * MySendEmailAsyncTask, which shows the progress dialog on the UI thread and sends through
 * SendMailUnit on a background thread. A toast then reports whether the send succeeded. The
 * activity registers itself with App on creation.
 */
package com.beldetec.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.mail.SendMailUnit;
import com.beldetec.main.model.App;
import com.beldetec.main.unit.CheckAppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserFeedBackActivity extends Activity implements
		OnClickListener {
	ScrollView mainRl;
	ImageView left_btn, right_btn;
	EditText freeuserback_Text, email_Text;
	AlertDialog mDialog;
	App app;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfreeback);
		app = (App)getApplication();
		mainRl = (ScrollView) findViewById(R.id.freeback_bg);
		freeuserback_Text = (EditText) findViewById(R.id.freeback_text);
		email_Text = (EditText) findViewById(R.id.email_text);
		Button sendBtn = (Button)findViewById(R.id.userfree_send_btn);
		sendBtn.setOnClickListener(this);
		initTopbar();
		app.addActivity(this);
	}
	
	void initTopbar() {
		View include_view = findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view
				.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view
				.findViewById(R.id.topBar_right_btn);
		TextView centerText = (TextView) include_view
				.findViewById(R.id.topBar_center_text);
		centerText.setText("用户反馈");
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn.setVisibility(View.INVISIBLE);

		left_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Back goes through backParrent, which only finishes the activity.
				backParrent();
			}
		});

		right_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});
	}
	

	/**
	 * Cancelling this dialog hides it and calls app.dismissNomalServer, but it does not cancel a
	 * running MySendEmailAsyncTask, whose onPostExecute still runs and shows its toast.
	 */
	public void showRoundProcessDialog() {
		// 显示圆形进度框，屏蔽HOME和搜索键
		OnKeyListener keyListener = new OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		};
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				app.dismissNomalServer();
			}
		});
		mDialog.show();
		mDialog.setContentView(R.layout.loading_dialog_round_view);

	}

	public void closeRoundProcessDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}

	}

	void backParrent() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen; a mail still being sent then finds it closed, and its
		// result toast still shows.
		closeRoundProcessDialog();
		super.onDestroy();
	}

	/**
	 * Takes the message body as its only parameter and returns "1" for a successful send or "0"
	 * otherwise; progress updates are not used.
	 */
	class MySendEmailAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts, so the dialog is visible for the
			// whole send.
			showRoundProcessDialog();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "1" counts as success; any other result shows the failure toast.
			closeRoundProcessDialog();
			if(result.equals("1")){
				Toast.makeText(UserFeedBackActivity.this, "发送成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(UserFeedBackActivity.this, "发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... params) {
			String text = params[0];
			// Built on the background thread; its getters supply the phone model, system and app
			// version lines appended below.
			CheckAppInfo appInfo = new CheckAppInfo(UserFeedBackActivity.this);
			// Produces year-month-day with a 24-hour clock time, for example 2000-01-01 13:05:09.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(text);
			sBuffer.append("\n手机型号："+appInfo.getMobileName());
			sBuffer.append("\n系统版本编号："+appInfo.getSdkCode());
			sBuffer.append("\n系统版本："+appInfo.getOsCode());
			sBuffer.append("\n软件版本名称："+appInfo.getVersionName());
			sBuffer.append("\n软件版本编号："+appInfo.getVersionCode());
			sBuffer.append("\n日期："+formatter.format(new Date()));
			// Defaults to failure, so a null body or a false return from sendEmail both yield "0".
			String isSend = "0";
			boolean isSendSuc = false;
			if(text != null){
				isSendSuc = SendMailUnit.instance.sendEmail(UserFeedBackActivity.this, 1, sBuffer.toString());
			}
			if(isSendSuc){
				isSend = "1";
			}
			return isSend;
		}
		
	}

	public void onClick(View v) {
		// Trimmed length below one rejects empty and whitespace-only feedback, but the untrimmed
		// text is what gets sent.
		if (freeuserback_Text.getText() == null || freeuserback_Text.getText().toString().trim().length() < 1) {
			Toast.makeText(this, "请留下你的建议或本软件不足之处", Toast.LENGTH_LONG).show();
			return;
		}
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("正文：" + freeuserback_Text.getText().toString());

		// The email line is added only when the field holds non-blank text, on its own line after
		// the body.
		if (email_Text.getText() != null && email_Text.getText().toString().trim().length() > 0) {
			sBuffer.append("\n");
			sBuffer.append("Email:" + email_Text.getText().toString());
		}
		// Each click that passes the check starts a new task, even while an earlier one is still
		// sending.
		new MySendEmailAsyncTask().execute(sBuffer.toString());
	}
}
