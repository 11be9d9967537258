/*
 * Hosts the main screen: a sliding menu, a top bar and a fragment container that starts with the
 * vehicle list. On creation it sends the user to the welcome screen when no user name is stored.
 * Otherwise it starts a background SOAP login that reports the push client id with the user name.
 * It also owns the link to the center server: openCenter replaces the app-wide CenterServerThread,
 * whose messages arrive on centerDataHandler, reach up to three registered listeners, and then
 * drive the progress dialog, toasts, a five-minute reconnect timer and power-saving commands. The
 * back key pops the fragment back stack, then opens the menu, then needs a second press within
 * three seconds to exit.
 */
package com.beldetec.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.custom.MyDialog;
import com.beldetec.main.exception.CrashHandler;
import com.beldetec.main.fragment.VehicleListFragment;
import com.beldetec.main.fragment.imp.OnFragmentKeyDownListener;
import com.beldetec.main.map.MapMainActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.socket.thread.CenterServerThread;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity {
	public final static String TAG = "MainActivity";
	App app;
	InputMethodManager imm;
	Fragment currentFragment;
	/**
	 * Tag-keyed fragment cache; in this class entries are only ever removed, through
	 * removeFragment.
	 */
	HashMap<String, Fragment> fragmentHm = new HashMap<String, Fragment>();
	View view;
	ImageView left_btn, right_btn;
	Dialog dialog_progress;
	TextView dialog_text, title_text;
	public OnFragmentKeyDownListener fragmentKeyDownListener;
	/**
	 * Used only to time the double-press exit; its message handling adds nothing.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}

	};

	/**
	 * Counts back presses made while the menu is open: 0 means the next press warns, 1 means it
	 * exits the process.
	 */
	int exitIndex = 0;

	/**
	 * Optional listeners that centerDataHandler calls, in this order, for every center message
	 * before its own handling; null ones are skipped.
	 */
	public CenterConnImp leftMenuCenterConnImp, vehicleCenterConnImp,
			warnCenterConnImp;

	public interface CenterConnImp {
		public void onCenterConnImp(int what, Object obj);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.main, null);
		setContentView(view);

		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置触摸屏幕的模式

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initTopbar();

		// With no user name stored, nothing else is set up here: the welcome screen starts and
		// this activity finishes.
		if (app.sUserName == null) {
			Intent intent = new Intent();
			intent.setClass(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			new Thread(new Runnable() {
				final String URL = "http://203.0.113.10:5173/app/services/MsgService?wsdl/";
				final String NAME_SPACE = "http://service.example";

				final String METHOD_NAME = "login";
				final String END_POINT = URL + "MsgService?wsdl";
				final String SOAP_ACTION = URL + "MsgService/login";

				@Override
				public void run() {
					// The push SDK must be initialized before its client id is read for the
					// request below.
					PushManager.getInstance().initialize(
							MainActivity.this.getApplicationContext());
					// 实例化SoapObject对象
					SoapObject rpc = new SoapObject(NAME_SPACE, METHOD_NAME);
					// 设置 SOAP调用方法中的参数
					rpc.addProperty("clientId", PushManager.getInstance()
							.getClientid(MainActivity.this.getApplicationContext()));
					rpc.addProperty("userName",app.sUserName);
					// 使用SOAP1.0协议创建Envelop对象
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER10);

					// 设置envelope中的body
					envelope.bodyOut = rpc;

					// 发送请求
					HttpTransportSE transport = new HttpTransportSE(END_POINT);
					// The response is never read, and failures are only printed, so the main
					// screen loads whether or not this login succeeds.
					try {
						// 调用WS
						transport.call(SOAP_ACTION, envelope);

					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
				}

			}).start();

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			VehicleListFragment vehicleListFragment = new VehicleListFragment();
			// Added without a back-stack entry, so the vehicle list is the root that back
			// navigation returns to.
			ft.add(R.id.main_frame, vehicleListFragment, "VehicleListFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp.............");
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the back key, so the default back behaviour that finishes the activity
		// never runs.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回到父级页面
			// 返回键处理
			currentFragment = getSupportFragmentManager().findFragmentById(
					R.id.main_frame);
			// The vehicle list handles back itself only when a listener is registered; any other
			// fragment, or a missing listener, falls through to backParrent.
			if (currentFragment != null && fragmentKeyDownListener != null
					&& currentFragment instanceof VehicleListFragment) {
				// 车辆列表页面由子页面处理返回键
				fragmentKeyDownListener.onFragmentKeyDown(keyCode, event);

			} else {// 由主页面处理
				backParrent();
			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * 返回父级页面
	 */
	public void backParrent() {
		// With the menu closed, back first pops a fragment, and only at the root does it open the
		// menu.
		if (!getSlidingMenu().isMenuShowing()) {// 侧滑菜单当前未显示
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				getSlidingMenu().showMenu();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		} else {// 侧滑菜单已经显示
			// Drops the pending reset so that exitIndex keeps its value while this press is
			// judged.
			if (handler != null && exitAppRunnable != null) {
				handler.removeCallbacks(exitAppRunnable);
				exitAppRunnable = null;
			}
			// Second press within three seconds: the reset runnable has not yet set exitIndex back
			// to 0, so the process exits.
			if (exitIndex == 1) {
				System.exit(0);
			} else {
				exitIndex++;
				Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT)
						.show();
				exitAppRunnable = new ExitAppRunnable();
				// If no second press comes within 3000 ms, ExitAppRunnable resets exitIndex to 0
				// and the next press warns again.
				handler.postDelayed(exitAppRunnable, 3000);
			}
			// 后退栈不为空时同时收起菜单
			if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
				getSlidingMenu().toggle();
			}
		}

	}

	ExitAppRunnable exitAppRunnable;

	@Override
	protected void onDestroy() {
		// Removes the pending five-minute reconnect so it cannot run after this activity is gone.
		cancelReConn();
		if (app != null) {
			app.onTerminate();
		}

		super.onDestroy();
	}

	/**
	 * 切换Fragment
	 * 
	 * @param tag
	 *            要切换到的页面的标签，与当前页面相同时不切换
	 * @param fragment
	 *            要切换到的Fragment
	 * @param isReturn
	 *            是否使用后退键
	 */
	public void changeFragment(String tag, Fragment fragment, boolean isReturn) {
		// Closes the menu first so the new page is visible even when the switch is skipped below.
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().toggle();
		}

		currentFragment = getSupportFragmentManager().findFragmentById(
				R.id.main_frame);
		// Switching to the tag already shown does nothing, which avoids stacking duplicate pages.
		if (currentFragment != null && currentFragment.getTag() != null
				&& currentFragment.getTag().equals(tag)) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.replace(R.id.main_frame, fragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	
		ft.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit,
				R.anim.back_enter, R.anim.back_exit);
		// With isReturn set, back (through backParrent) pops to the previous page; otherwise the
		// replaced page is gone.
		if (isReturn) {
			ft.addToBackStack(null);
		}

		ft.commit();
	}

	@Override
	public void showMenu() {
		if (!getSlidingMenu().isMenuShowing()) {
			Log.e(TAG, "显示右侧功能菜单.....");
			getSlidingMenu().showMenu();
		}
	}

	/**
	 * 菜单是否显示
	 * 
	 * @return true显示 false隐藏
	 */
	public boolean isMenuShow() {
		return getSlidingMenu().isMenuShowing();
	}

	/**
	 * 显示侧滑菜单
	 */
	public void showSlidingMenu() {
		if (!getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showMenu();
		}
	}

	/**
	 * 从缓存中移除指定fragment
	 */
	public void removeFragment(String tag) {
		// A tag that is not cached is simply ignored.
		if (fragmentHm.containsKey(tag)) {
			fragmentHm.remove(tag);
		}
	}

	void initTopbar() {
		View include_view = findViewById(R.id.topbar_include);

		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view
				.findViewById(R.id.topBar_right_btn);
		title_text = (TextView) include_view
				.findViewById(R.id.topBar_center_text);
		title_text.setText(R.string.main_vechicle);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSlidingMenu().toggle();
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map is opened only when at least one vehicle is selected; otherwise the user
				// gets a prompt.
				if(app.selectedVeh.size() == 0){
					Toast.makeText(MainActivity.this, "请选择车辆", Toast.LENGTH_LONG).show();
				}else{
					
					MainActivity.this.startActivity(new Intent(MainActivity.this,MapMainActivity.class));
				}
			}
		});
	}

	/**
	 * 显示左侧(左上角菜单)按钮
	 */
	public void showTopBarLeftBtn(int visible, int resId) {
		if (left_btn != null) {
			left_btn.setVisibility(visible);
			// Passing -1 as resId changes only the visibility and keeps the current image.
			if (resId != -1) {
				left_btn.setImageResource(resId);
			}
		}
	}

	/**
	 * 显示右侧按钮
	 */
	public void showTopBarRightBtn(int visible, int resId) {
		if (right_btn != null) {
			right_btn.setVisibility(visible);
			if (resId != -1) {
				right_btn.setImageResource(resId);
			}
		}
	}

	/**
	 * 设置标题文本内容
	 */
	public void setTopBarCenterText(int resId) {
		if (title_text != null) {
			title_text.setText(resId);
		}

	}

	/**
	 * 显示标题
	 */
	public void setTopBarCenterText(String title) {
		if (title_text != null) {
			title_text.setText(title);
		}

	}

	/**
	 * Remembered from the last openCenter call, so centerDataHandler knows whether a dialog is
	 * open that it must update and close.
	 */
	boolean isShowDialog = true;

	/**
	 * The order matters: the pending reconnect is cancelled and any existing thread is dismissed
	 * before a new CenterServerThread is started, so the app holds one connection thread at a
	 * time. isShowDialog=false marks a silent reconnect, copied into both app.isReconn and the
	 * thread.
	 */
	public void openCenter(boolean isShowDialog) {
		CrashHandler.saveFileError("开始连接中心！");
		this.isShowDialog = isShowDialog;
		app.isReconn = !isShowDialog;
		if (isShowDialog) {
			// The dialog is built lazily on first use and then reused.
			if (dialog_progress == null) {
				initShowProgressDialog();
			}
			if (dialog_progress != null && !dialog_progress.isShowing()) {
				dialog_text.setText(R.string.connect_loading);
				dialog_progress.show();
			}
		}
		cancelReConn();
		if (app.centerServerThread != null) {
			app.dismissCenterServer();
		}
		app.centerType = App.CenterType.Connection;
		app.centerServerThread = new CenterServerThread(this, centerDataHandler);
		app.centerServerThread.isReconn = !isShowDialog;
		app.centerServerThread.start();
	}

	public void cancelReConn() {
		if (centerReconRunnable != null) {
			centerDataHandler.removeCallbacks(centerReconRunnable);
			centerReconRunnable = null;
		}
	}

	/**
	 * 开启省电模式
	 */
	public void openPowerModel() {
		// Does nothing when no center thread exists. Sends command 2, then after App.POWERTIME
		// milliseconds PowerModelRunnable sends 3 and 164; any earlier pending runnable is
		// replaced, so only one is ever pending.
		if (app.centerServerThread != null) {
			app.isOpenPowerModel = true;
			Toast.makeText(MainActivity.this, "省电模式开启...",
					Toast.LENGTH_LONG).show();
			app.centerServerThread.onSendData(2L);
			if (powerModelRunnable != null) {
				centerDataHandler.removeCallbacks(powerModelRunnable);
			}
			powerModelRunnable = new PowerModelRunnable();
			centerDataHandler.postDelayed(powerModelRunnable, App.POWERTIME);
		}
	}

	/**
	 * 关闭省电模式
	 */
	public void closePowerModel() {
		if (app.centerServerThread != null) {
			app.isOpenPowerModel = false;
			// Sends command 3 and drops the pending power-mode runnable so it cannot fire later.
			app.centerServerThread.onSendData(3L);
			if (powerModelRunnable != null) {
				centerDataHandler.removeCallbacks(powerModelRunnable);
				powerModelRunnable = null;
			}
		}
	}

	PowerModelRunnable powerModelRunnable;
	CenterReconRunnable centerReconRunnable;
	/**
	 * Runs on the main thread, so the center thread can post results here and update the UI.
	 */
	Handler centerDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (leftMenuCenterConnImp != null) {
				leftMenuCenterConnImp.onCenterConnImp(what, msg.obj);
			}
			if (vehicleCenterConnImp != null) {
				vehicleCenterConnImp.onCenterConnImp(what, msg.obj);
			}
			if (warnCenterConnImp != null) {
				warnCenterConnImp.onCenterConnImp(what, msg.obj);
			}
			switch (what) {
			case HandlerData.CenterLoginSuc: {// 连接中心服务成功
				if (isShowDialog) {
					if (dialog_text != null) {
						dialog_text.setText(R.string.connect_suc);
					}
					if (dialog_progress != null) {
						dialog_progress.cancel();
					}
				}

				app.centerType = App.CenterType.ConneSuc;
				if (app.isReconn) {

				} else {
					Toast.makeText(MainActivity.this, R.string.connect_suc,
							Toast.LENGTH_LONG).show();
				}

				// Schedules a forced reconnect five minutes later (1000 * 60 * 5 = 300000 ms).
				// Because openCenter clears centerReconRunnable, each later successful login
				// schedules the next one, which gives a repeating five-minute reconnect cycle.
				if (centerReconRunnable == null) {

					centerReconRunnable = new CenterReconRunnable();
					centerDataHandler.postAtTime(centerReconRunnable,
							SystemClock.uptimeMillis() + 1000 * 60 * 5);
				} else {
					if (app.isReconn) {

					} else {
						Toast.makeText(MainActivity.this, R.string.connect_suc,
								Toast.LENGTH_LONG).show();
					}
				}
				// A new connection does not carry the earlier power-mode state, so command 2 is
				// sent again after each login.
				if (app.isOpenPowerModel) {
					// 省电模式
					app.centerServerThread.onSendData(2L);
				}
				break;
			}
			case HandlerData.CenterLoginFaile: {// 连接中心服务失败
				if (isShowDialog) {
					if (dialog_text != null) {
						dialog_text.setText(R.string.connect_error1);
					}
					if (dialog_progress != null) {
						dialog_progress.cancel();
					}
				}
				// On failure the periodic reconnect stops and the thread is dismissed; this branch
				// starts no retry.
				if (centerReconRunnable != null) {
					centerDataHandler.removeCallbacks(centerReconRunnable);
					centerReconRunnable = null;
				}
				app.dismissCenterServer();
				Toast.makeText(MainActivity.this, R.string.connect_error,
						Toast.LENGTH_LONG).show();
				break;
			}
			case HandlerData.DianMingSuc: {// 点名成功
				// The toast is shown only when the app accepts the returned payload, which comes
				// from msg.obj as a string.
				if (app.isDianMingSuc(msg.obj.toString())) {
					Log.v("JJ", "MainActivity点名成功");
					Toast.makeText(MainActivity.this, "点名数据成功返回",
							Toast.LENGTH_LONG).show();
				}

				break;
			}
			case HandlerData.RECONN: {// 重新连接中心
				// RECONN and CenterDataOver both trigger a silent reconnect without the progress
				// dialog.
				openCenter(false);
				break;
			}
			case HandlerData.CenterDataOver: {// 重新连接中心
				openCenter(false);
				break;
			}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 省电模式定时消息发送
	 * 
	 */
	class PowerModelRunnable implements Runnable {

		@Override
		public void run() {
			// It runs once for each time it is scheduled and does not repost itself.
			if (app.centerServerThread != null) {
				app.centerServerThread.onSendData(3L);
				app.centerServerThread.onSendData(164L);
			}
		}

	}

	/**
	 * 定时重新连接中心
	 * 
	 */
	class CenterReconRunnable implements Runnable {

		@Override
		public void run() {
			Log.e(TAG, "定时重新连接中心..............");
			CrashHandler.saveFileError("定时重新连接中心..............");
			// A silent reconnect; openCenter clears this runnable, and the next login success
			// schedules a fresh one.
			openCenter(false);
		}

	}

	/**
	 * 清除是否退出标志
	 * 
	 */
	class ExitAppRunnable implements Runnable {

		@Override
		public void run() {
			synchronized (this) {
				// Lets the next back press with the menu open show the warning again instead of
				// exiting.
				exitIndex = 0;
				exitAppRunnable = null;
			}
		}

	}

	/***
	 * dialog
	 */
	void initShowProgressDialog() {
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(this);
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_progress, null);
		dialogBuilder.setContentView(view);
		dialog_progress = dialogBuilder.create();
		dialog_text = (TextView) view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.logining);
		// Cancelling the dialog (for example with back) asks the app to dismiss its normal server
		// connection.
		dialog_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				app.dismissNomalServer();
			}
		});
	}
}
