/*
 * Provides the login screen, which checks for an active network and non-empty user and password
 * fields, then starts a NomalServerThreadTask on App whose results come back as messages to
 * nomalDataHandler. loginType picks which saved credentials prefill the fields and whether the
 * login is by vehicle. A plain success saves the credentials and opens MainActivity. A vehicle
 * login first sends DB_Login_By_veh_GetUser and waits for userLoginbyVehSuc or
 * userLoginbyVehFaile. A progress dialog is shown during the attempt, and cancelling it stops the
 * server task.
 */
package com.beldetec.main.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.MainActivity;
import com.beldetec.main.R;
import com.beldetec.main.custom.MyDialog;
import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.socket.thread.NomalServerThreadTask;
import com.beldetec.main.unit.LoginSaveTools;

@SuppressLint("HandlerLeak")
/**
 *
 * 类 <code>LoginViewFragment</code>
 * 登陆view</p>
 * 
 */
public class LoginViewFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener  {
	/** 用户输入框*/
	EditText userText;
	/** 密码框*/
	EditText passText;
	/** 清除用户框输入按钮*/
	ImageView user_clear_btn;
	/** 清除输入密码框按钮*/
	ImageView pass_clear_btn;
	/** 登陆按钮*/
	Button loginBtn;
	App app;
	ConnectivityManager conMan;
	/**
	 * A value of 1 marks a vehicle login (app.isLoginByVeh); the value is also the key under which
	 * LoginSaveTools stores credentials. It defaults to 0 when never set.
	 */
	private int loginType;
	Dialog dialog_progress;
	TextView dialog_text;
	LoginSaveTools ltool;
	
	/**
	 * Must be called before the view is created, because initData reads loginType during
	 * onCreateView.
	 */
	public void setLoginType(int loginType){
		this.loginType=loginType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app=(App)getActivity().getApplication();
		View view=inflater.inflate(R.layout.login_view, null);
		initView(view);
		initData();
		return view;
	}
	void initView(View view){
		userText=(EditText) view.findViewById(R.id.login_view_edit_user);
		passText=(EditText) view.findViewById(R.id.login_view_edit_pass);
		user_clear_btn=(ImageView) view.findViewById(R.id.login_view_edit_user_clear_btn);
		pass_clear_btn=(ImageView) view.findViewById(R.id.login_view_edit_pass_clear_btn);
		loginBtn=(Button) view.findViewById(R.id.login_view_btn);
		initListener();
		
		
	}
	void initListener(){
		loginBtn.setOnClickListener(this);
		user_clear_btn.setOnClickListener(this);
		pass_clear_btn.setOnClickListener(this);
		userText.setOnFocusChangeListener(this);
		passText.setOnFocusChangeListener(this);
	}
	void initData(){
		// Created once and reused by the handler to save credentials after a successful login.
		if(ltool==null)ltool=new LoginSaveTools(getActivity());
		 // When credentials are saved for this login type, getPwd returns the user name at index 0
		 // and the password at index 1.
		 if(ltool.checkSavePwd(loginType)){
			 userText.setText(ltool.getPwd(loginType).get(0));
			 passText.setText(ltool.getPwd(loginType).get(1));
		 }else{
			 userText.setText("");
			 passText.setText("");
		 }
	}
	
	
	boolean checkNetWorkInfo(){
		 if(conMan==null)
		     conMan=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo  mNetworkInfo=conMan.getActiveNetworkInfo();
		 // With no active network, getActiveNetworkInfo returns null and the check fails.
		 return  (mNetworkInfo !=null?mNetworkInfo.isAvailable():false);
	 }
	boolean checkData(){
   	 // Checks run in order (network, user, password); the first failure shows a toast and returns
   	 // false, and an empty field also takes focus. Text made only of spaces counts as empty
   	 // because it is trimmed.
   	 if(!checkNetWorkInfo()){
   		 Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
   		 return false;
   	 }
      if(userText.getText()==null||userText.getText().toString().trim().length()==0){
   	 	Toast.makeText(getActivity(), R.string.login_check_1, Toast.LENGTH_LONG).show();
   	 	userText.requestFocus();
   	 	return false;
      }
      if(passText.getText()==null||passText.getText().toString().trim().length()==0){
   	 	Toast.makeText(getActivity(), R.string.login_check_2, Toast.LENGTH_LONG).show();
   	 	passText.requestFocus();
   	 	return false;
      }
      return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_view_btn:
			// Hiding the keyboard is best-effort; any exception is caught so that validation and
			// login still go ahead.
			try{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(loginBtn.getWindowToken(), 0);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(checkData()){toLogin();}
			break;
		case R.id.login_view_edit_user_clear_btn:
			userText.setText("");
			userText.requestFocus();
			break;
		case R.id.login_view_edit_pass_clear_btn:
			passText.setText("");
			passText.requestFocus();
			break;
		}
	}
	void toLogin(){
		// The trimmed values are kept in App, and the handler later saves them.
		app.sUserName=userText.getText().toString().trim();
		app.sUserPassWord=passText.getText().toString().trim();
		CrashHandler.saveFileError(app.sUserName+" 开始登陆....");
		if(loginType==1){app.isLoginByVeh=true;}else{	app.isLoginByVeh=false;}
		// The dialog is built once and reused on later attempts; it is shown only if it is not
		// already visible.
		if(dialog_progress==null) initShowProgressDialog();
		if(dialog_progress!=null&&!dialog_progress.isShowing()){
			dialog_text.setText(R.string.logining);
			dialog_progress.show();
		}
		// Any earlier server task is dismissed before a new one takes the handler, so only the
		// latest attempt reports results.
		app.dismissNomalServer();
		app.nomalServerThreadTask=new NomalServerThreadTask(getActivity(), nomalDataHandler,false);
		app.nomalServerThreadTask.start();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.login_view_edit_user:
            // When a field gains focus, the cursor moves to the end of its text.
            if(hasFocus) userText.setSelection(userText.getText().length());
			break;
		case R.id.login_view_edit_pass:
			if(hasFocus) passText.setSelection(passText.getText().length());
			break;
		}
	}
	void initShowProgressDialog(){
		MyDialog.Builder dialogBuilder=new MyDialog.Builder(getActivity());
		View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
		dialogBuilder.setContentView(view);
		dialog_progress=dialogBuilder.create();
		dialog_text=(TextView) view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.logining);
		dialog_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
            	     // Backing out of the progress dialog stops the login task.
            	     app.dismissNomalServer();
			}
		});
	}
	/**
	 * handle 主通信server 数据返回
	 */
	 Handler nomalDataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		   int type=msg.what;
		   switch (type) {
		   case HandlerData.LoginSuc:
			    //登陆成功..
				Log.e("login","登录成功.........."+type);
				// Credentials are saved under the current loginType, so the next visit with the
				// same type prefills them.
				ltool.savePwd(loginType, app.sUserName, app.sUserPassWord);
				if(dialog_text!=null) {
					dialog_text.setText(getString(R.string.loginSucced));
					dialog_progress.dismiss();
				}
				Intent intent=new Intent(getActivity(), MainActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			 break;
		   case HandlerData.ConnServerFaile:
			   //链接失败
			   Log.e("login", "ConnServerFaile.11.........");
			   // After a connection failure the task is dismissed, so a new attempt must go
			   // through toLogin again.
			   app.dismissNomalServer();
			   if(dialog_progress!=null&&dialog_progress.isShowing()) dialog_progress.dismiss();
			   Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_LONG).show();
			 break;
		   case HandlerData.LoginFaile:
		   case HandlerData.LoginFaileByVeh:
			   //登陆失败或账户错误
			   dialog_text.setText(getActivity().getResources().getString(R.string.login_check_3));
			   if(dialog_progress.isShowing()) dialog_progress.dismiss();
			   Toast.makeText(getActivity(), R.string.login_check_3, Toast.LENGTH_LONG).show();
			   break;
		   case HandlerData.LoginSucByVeh:
			   // 车牌号点名
			   Log.i("车牌后啊...", ".........."+loginType);
			   // The dialog stays open here: the vehicle group id is sent, and the reply arrives
			   // later as userLoginbyVehSuc or userLoginbyVehFaile.
			   ltool.savePwd(loginType, app.sUserName, app.sUserPassWord);
			    //发送点名信息
			   app.nomalServerThreadTask.onSendData(DBCmdKey.DB_Login_By_veh_GetUser,
						new String[] { String.valueOf(app.vehGroupId) });	
			    break;
		   case HandlerData.userLoginbyVehSuc:
			    // 查询链接服务器返回的账户车牌号
			   if(dialog_progress.isShowing()) dialog_progress.dismiss();
			   // A linked account was found, so the flag is set that LeftFragment checks before
			   // allowing history playback.
			   app.isLoginByVehGetUserSuc=true;
			   Intent in=new Intent();
			   in.setClass(getActivity(), MainActivity.class);
			   getActivity().startActivity(in);
			   getActivity().finish();
			   break;
		   case HandlerData.userLoginbyVehFaile:
			   dialog_text.setText(getActivity().getResources().getString(R.string.login_check_3));
			   if(dialog_progress.isShowing()) dialog_progress.dismiss();
			   // The flag stays false, and the user chooses in the prompt whether to continue with
			   // limited functions.
			   app.isLoginByVehGetUserSuc=false;
			   showMessageDialogLoginByVeh();
			   break;
		   case HandlerData.NetWorkError:
			   Log.e("login", "网络异常..........");
				//网络异常
					app.dismissNomalServer();
					if(dialog_progress.isShowing()) dialog_progress.dismiss();
					Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
			   break;
		   }
		   super.handleMessage(msg);
		}
	};
	 /**
	  * 根据车牌获取账号失败时的提示对话框
	  */
	 void showMessageDialogLoginByVeh(){
		 // Continue opens MainActivity even without a linked account. Exit stops the server task
		 // and closes the prompt, leaving the user on the login screen.
		 MyDialog.Builder dialogBuilder=new MyDialog.Builder(getActivity());
		 dialogBuilder.setTitle(R.string.tishi)
		              .setMessage("抱歉，当前车牌未关联车组资料，请联系供应商，继续访问部分功能可能无法正常使用！")
		              .setPositiveButton(R.drawable.dialog_btn_bg,"继续",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							  Intent in=new Intent();
							   in.setClass(getActivity(), MainActivity.class);
							   getActivity().startActivity(in);
							   getActivity().finish();
						}
					}).setNegativeButton(R.drawable.dialog_btn_bg,R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 app.dismissNomalServer();
							 dialog.dismiss();
						}
					});
		 dialogBuilder.create().show();
	 }
	 
}
