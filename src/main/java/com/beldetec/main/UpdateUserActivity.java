/*
 * Lets the logged-in user change their password. checkDataFormat first checks the three fields
 * against the password held in App. updateUserPwd then shows a modal progress dialog and replaces
 * App's shared nomalServerThreadTask with a new one that reports to nomalDataHandler. It queues a
 * command chosen by app.iUserType and starts the task. Results come back as Messages on
 * nomalDataHandler. Each result except LoginSuc closes the dialog, calls app.dismissNomalServer
 * and shows a toast. On success the handler also stores the new password in App and through
 * LoginSaveTools, then clears the fields.
 */
package com.beldetec.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.socket.thread.NomalServerThreadTask;
import com.beldetec.main.unit.LoginSaveTools;

public class UpdateUserActivity extends Activity implements OnClickListener{
	ImageView left_btn,right_btn;
	EditText oldUserText,newUserText,newUserText_1;
	TextView userText;
	Button updateBtn;
	/**
	 * Application object shared across screens; this class reads sUserName, sUserPassWord,
	 * iUserType and isLoginByVeh from it and overwrites nomalServerThreadTask and sUserPassWord.
	 */
	App app;
	/**
	 * Created lazily, only when the first UpdateUserSuc message arrives.
	 */
	LoginSaveTools ltool;
	/**
	 * Holds the dialog from the latest showRoundProcessDialog call; stays null until the first
	 * submit that passes validation.
	 */
	AlertDialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.updateuser_view);
		// Assigned before initEditView runs, because that method reads app.sUserName for the
		// header text.
		app = (App) getApplication();
		initTopbar();
		initEditView();
	}
	
	void initTopbar(){
		View include_view = findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view.findViewById(R.id.topBar_right_btn);
		TextView centerText = (TextView)include_view.findViewById(R.id.topBar_center_text);
		centerText.setText(R.string.system_userupdate);
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn.setVisibility(View.INVISIBLE);
		
		left_btn.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				finish();
			}});
	}
	
	void initEditView(){
		userText = (TextView)findViewById(R.id.update_view_user_text);
		oldUserText = (EditText)findViewById(R.id.update_view_edit_old);
		newUserText = (EditText)findViewById(R.id.update_view_edit_new);
		newUserText_1 = (EditText)findViewById(R.id.update_view_edit_new_1);
		userText.setText("当前用户：" + app.sUserName);
		updateBtn = (Button)findViewById(R.id.update_view_btn);
		updateBtn.setOnClickListener(this);
		
		ImageView btn = (ImageView)findViewById(R.id.update_view_edit_old_clear_btn);
		btn.setOnClickListener(this);
		btn = (ImageView)findViewById(R.id.update_view_edit_new_clear_btn);
		btn.setOnClickListener(this);
		btn = (ImageView)findViewById(R.id.update_view_edit_new_clear_btn_1);
		btn.setOnClickListener(this);
	}

	/**
	 * Shared listener for the submit button and the three clear buttons, dispatched by view id;
	 * each clear button empties only its own field.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.update_view_btn:
			updateUserPwd();
			break;
		case R.id.update_view_edit_old_clear_btn:
			oldUserText.setText("");
			break;
		case R.id.update_view_edit_new_clear_btn:
			newUserText.setText("");
			break;
		case R.id.update_view_edit_new_clear_btn_1:
			newUserText_1.setText("");
			break;
		}
		
	}
	
	/**
	 * The dialog is shown before the task starts so that any failure message reaching
	 * nomalDataHandler finds a dialog to close.
	 */
	void updateUserPwd(){
		boolean isData = checkDataFormat();
		if(isData){
			showRoundProcessDialog();
			// Called before the shared task field is overwritten with the new task.
			app.dismissNomalServer();
			app.nomalServerThreadTask = new NomalServerThreadTask(this, nomalDataHandler, false);
			// User type 1 sends DB_Login_Update with only the new password; type 0 sends command
			// 246 with the new password and the user name; for any other type no data is queued
			// before start().
			if(app.iUserType == 1){
				app.nomalServerThreadTask.onSendData(DBCmdKey.DB_Login_Update, new String[]{newUserText.getText().toString().trim()});
			}else if(app.iUserType == 0){
				app.nomalServerThreadTask.onSendData(246L, new String[]{newUserText.getText().toString().trim(),app.sUserName});
			}
			app.nomalServerThreadTask.start();
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failing one shows its toast. The old password
	 * is compared after trimming, so " abc " matches a stored "abc". The emptiness tests use the
	 * untrimmed length.
	 */
	boolean checkDataFormat(){
		boolean isData = false;
		if(oldUserText.getText().length() == 0){
			Toast.makeText(this, R.string.user_1, Toast.LENGTH_LONG).show();
		}else if(!oldUserText.getText().toString().trim().equals(app.sUserPassWord)){
			Toast.makeText(this, R.string.user_input_error, Toast.LENGTH_LONG).show();
		}else if(newUserText.getText().length() == 0 || newUserText_1.getText().length() == 0){
			Toast.makeText(this, R.string.user_2, Toast.LENGTH_LONG).show();
		}else if(!newUserText.getText().toString().trim().equals(newUserText_1.getText().toString().trim())){
			Toast.makeText(this, R.string.user_input_error1, Toast.LENGTH_LONG).show();
		}else{
			isData = true;
		}
		return isData;
	}
	
	public void showRoundProcessDialog() {
		// 显示圆形进度框，屏蔽HOME和搜索键
		OnKeyListener keyListener = new OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Consumes Home and Search and passes all other keys on, so Back still cancels the
				// dialog and reaches the cancel listener below.
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		};
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		// Outside touches are ignored, which leaves Back as the only user cancel path.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				app.dismissNomalServer();
			}
		});
		// The content view is replaced after show(), so the dialog shows only the loading layout.
		mDialog.show();
		mDialog.setContentView(R.layout.loading_dialog_round_view);

	}

	public void closeRoundProcessDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}

	}
	
	/**
	 * Built as a field initializer on the main thread, so it binds to the main looper and
	 * handleMessage can touch views directly. Codes not listed are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler nomalDataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case HandlerData.ConnServerFaile:
				Log.e("login", "ConnServerFaile.11.........");
				closeRoundProcessDialog();
				app.dismissNomalServer();
				Toast.makeText(UpdateUserActivity.this, R.string.connect_error, Toast.LENGTH_LONG).show();
				break;
			case HandlerData.LoginFaile:
			case HandlerData.LoginFaileByVeh:
				closeRoundProcessDialog();
				app.dismissNomalServer();
				Toast.makeText(UpdateUserActivity.this, R.string.login_check_3, Toast.LENGTH_LONG).show();
				break;
			// Only logs; the dialog stays open until a later update result or failure message
			// closes it.
			case HandlerData.LoginSuc:
				Log.e("login", "登录成功.........."+type);
				break;
			case HandlerData.NetWorkError: // 网络异常
				Log.e("login", "网络异常..........");
				closeRoundProcessDialog();
				app.dismissNomalServer();
				Toast.makeText(UpdateUserActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case HandlerData.UpdateUserSuc:
				closeRoundProcessDialog();
				app.dismissNomalServer();
				if(ltool == null){
					ltool = new LoginSaveTools(UpdateUserActivity.this);
				}
				// Must run before the fields are cleared below, otherwise an empty string would be
				// stored as the new password.
				app.sUserPassWord = newUserText.getText().toString().trim();
				
				// The first argument is 1 when app.isLoginByVeh is true, otherwise 0.
				ltool.savePwd(app.isLoginByVeh? 1 : 0, app.sUserName, app.sUserPassWord);
				oldUserText.setText("");
				newUserText.setText("");
				newUserText_1.setText("");
				Toast.makeText(UpdateUserActivity.this, R.string.user_suc, Toast.LENGTH_LONG).show();
				break;
			case HandlerData.UpdateUserError:
				closeRoundProcessDialog();
				app.dismissNomalServer();
				Toast.makeText(UpdateUserActivity.this, R.string.user_fail, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}};

}
