/*
 * Hosts the report screens: a report list in the main frame, and a query form in the right-hand
 * sliding menu that changeFragment swaps and tags with a report type in currentType. A form calls
 * startConnect, which shows a progress dialog and starts a fresh NomalServerThreadTask held on
 * App, then calls sendData for each request. Replies reach nomalDataHandler, which passes the row
 * list and currentType to the listener in baoBiaoImp and closes the dialog. Dismissing that dialog
 * quits the Looper of the thread that showed it, so startConnect runs on a worker thread that
 * called Looper.prepare, as AccQueryFragment does.
 */
package com.beldetec.main.baobiao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.baobiao.fragment.AccQueryFragment;
import com.beldetec.main.baobiao.fragment.BaoBiaoFragment;
import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.socket.thread.NomalServerThreadTask;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BaoBiaoMainActivity extends BaoBiaoBaseActivity {
	public static final String TAG = "MainActivity";
	/**
	 * Report type codes; changeFragment stores one in currentType and every onDataChanged call
	 * passes it on, so the listener can tell which report a row list belongs to.
	 */
	public static final int ACC_TYPE=0;
	public static final int MILE_TYPE=1;
	public static final int WARN_TYPE=2;
	public static final int PARK_TYPE=3;
	public static final int ZFZ_TYPE=4;
	public static final int TEMP_TYPE=5;
	public static final int SPEEDING_TYPE=6;
    public static final int SKID_TYPE=7;
    public static final int FUID_TYPE=8;
    public static final int ALARM_TYPE=9;
	public int currentType;
	App app;
	ImageView left_btn;
	ImageView right_btn;
	TextView title_text;
	View view;
	Fragment currentFragment;
	/**
	 * Counts global layout passes on the top bar; only the first, with index at 0, schedules the
	 * left menu to open.
	 */
	int index;
	public BaoBiaoImp baoBiaoImp;
	HashMap<String, Fragment> fragmentHm = new HashMap<String, Fragment>();
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.main, null);
		setContentView(view);
		// set the Above View
		app = (App) getApplication();

		// mode 2: left and right menus; touch mode 1: full screen
		getSlidingMenu().setMode(2);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Must run before the layout observer below, because it assigns left_btn; calling
		// getViewTreeObserver on a null left_btn would throw.
		initTopbar();

		// set the Above View Fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		BaoBiaoFragment baobiaoListFragment = new BaoBiaoFragment();
		ft.add(R.id.main_frame, baobiaoListFragment, "BaoBiaoFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

		/* set the Right Menu View Fragment */
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		// This first form is added without a tag, so the first changeFragment call always replaces
		// it, whatever tag it passes.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, new AccQueryFragment()).commit();

		ViewTreeObserver observer = left_btn.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (index == 0) {
					// Opens the left menu 250 ms after the first layout, so the screen starts with
					// the menu shown.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getSlidingMenu().showMenu();
						}
					}, 250);
				}
				index++;
			}
		});
	}
	


	/**
	 * Back walks the menus: with the right menu open it returns to the content, with the content
	 * shown it opens the left menu, and with the left menu open it finishes the activity; Back is
	 * always consumed, other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown.............");
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSlidingMenu().isSecondaryMenuShowing()) {
				getSlidingMenu().showContent();
			} else {
				if (!getSlidingMenu().isMenuShowing()) {
					getSlidingMenu().showMenu();
				} else {
					finish();
				}
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Opens the right menu after 250 ms, records type, hands baoBiaoImp an empty list under the
	 * new type, and swaps in fragment only when the frame's fragment has a different tag or none.
	 * Calling twice with tag "X" keeps the first instance; the second fragment is never added.
	 */
	public void changeFragment(String tag,int type,Fragment fragment){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showSecondaryMenu();
			}
		}, 250);
		currentType=type;
		if(baoBiaoImp!=null){
			List<BaoBiaoBean> list=new ArrayList<BaoBiaoBean>();
			baoBiaoImp.onDataChanged(currentType,list);
		}
		currentFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
		if(currentFragment==null||currentFragment.getTag()==null||!currentFragment.getTag().equals(tag)){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.menu_frame_two,fragment,tag);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.commit();
		}
	}
	
	void initTopbar(){
		View include_view=findViewById(R.id.topbar_include);
		left_btn=(ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn=(ImageView) include_view.findViewById(R.id.topBar_right_btn);
		title_text=(TextView) include_view.findViewById(R.id.topBar_center_text);
		
		right_btn.setImageResource(R.drawable.title_bar_search_icon_normal);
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
				if(getSlidingMenu().isSecondaryMenuShowing()){
					getSlidingMenu().showContent();
				}else{
					getSlidingMenu().showSecondaryMenu();
				}
			}
		});
	}
	
	/**
	 * visible is a View visibility value applied as given; resID -1 keeps the current image.
	 * Before initTopbar has run, the call does nothing.
	 */
	public void showTopBarLeftBtn(final int visible,final int resID){
		if(left_btn!=null){
			left_btn.setVisibility(visible);
			if(resID!=-1){
				left_btn.setImageResource(resID);
			}
		}
	}
	
	public void showTopBarRightBtn(final int visible,final int resID){
		if(right_btn!=null){
			right_btn.setVisibility(visible);
			if(resID!=-1){
				right_btn.setImageResource(resID);
			}
		}
	}
	
	public void setTopBarCenterText(int resID){
		if(title_text!=null){
			title_text.setText(resID);
		}
	}
	
	public void setTopBarCenterText(String title){
		if(title_text!=null){
			title_text.setText(title);
		}
	}
	
	/**
	 * Toggles, so calling it while the left menu is open closes it.
	 */
	@Override
	public void showMenu() {
		getSlidingMenu().toggle();
	}
	
	/*历史查询联网部分*/
	Handler nomalDataHandler = new Handler() {
		// Created with the activity, so replies from the network task are handled on the main
		// thread.
		public void handleMessage(Message msg) {
			int _what = msg.what;

			switch (_what) {
			case HandlerData.BaoBiaoFindSuc:
				Log.v("JJ","显示报表");
				closeRoundProcessDialog();
				// The success message must carry the row list in msg.obj; the cast is unchecked.
				List<BaoBiaoBean> list=(List<BaoBiaoBean>) msg.obj;
				// The string's "*" is replaced by the row count, so 12 rows put "12" in its place.
				Toast.makeText(BaoBiaoMainActivity.this, getResources().getString(R.string.history_date).replace("*", list.size()+""), Toast.LENGTH_LONG).show();
				if(baoBiaoImp!=null){
					baoBiaoImp.onDataChanged(currentType,list);
				}
				if(list.size()>0){  //数据刷新成功后滚屏到屏幕中央
					getSlidingMenu().showContent();
				}
				// The network task is stopped once the rows are delivered, so each query needs a
				// new startConnect.
				app.dismissNomalServer();
				break;
			case HandlerData.NetWorkError:
				Log.e("login", "网络异常..........");
				app.dismissNomalServer();
				closeRoundProcessDialog();
				Toast.makeText(BaoBiaoMainActivity.this, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case HandlerData.ConnServerFaile:
				Log.e("login", "ConnServerFaile.11.........");
				app.dismissNomalServer();
				closeRoundProcessDialog();
				Toast.makeText(BaoBiaoMainActivity.this, R.string.connect_error,
						Toast.LENGTH_LONG).show();
				break;
			// A successful login only logs; the dialog stays up until rows or an error arrive.
			case HandlerData.LoginSuc:
				Log.e("login", "登录成功.........." + _what);

				break;

			case HandlerData.LoginFaile:
				app.dismissNomalServer();
				closeRoundProcessDialog();
				Toast.makeText(BaoBiaoMainActivity.this,
						R.string.login_check_3, Toast.LENGTH_LONG).show();
				break;
			// An empty result closes the dialog and shows the no-data message without calling
			// baoBiaoImp.
			case HandlerData.EmptyDataError:
				closeRoundProcessDialog();
				Toast.makeText(BaoBiaoMainActivity.this, R.string.history_nodate, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 启动历史查询连接 **/
	public void startConnect() {
		showRoundProcessDialog();
		if (app.nomalServerThreadTask != null) {
			app.dismissNomalServer();

		}
		app.nomalServerThreadTask = new NomalServerThreadTask(this,
				nomalDataHandler, true);
		app.nomalServerThreadTask.start();
	}

	/**
	 * Requests are dropped silently when no task exists, so startConnect has to come first.
	 */
	public void sendData(long key, String[] vlues) {
		if (app.nomalServerThreadTask != null) {
			app.nomalServerThreadTask.onSendData(key, vlues);
		}
	}
	
	public void setMileAgeData(double oiluse,double oilPrice,double corr){
		if(baoBiaoImp!=null){
			baoBiaoImp.onMileageDataChanged(oiluse, oilPrice, corr);
		}
	}

	AlertDialog mDialog;

	public void showRoundProcessDialog() {

		// HOME and SEARCH are swallowed, while Back still reaches the dialog and cancels it.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};

		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCanceledOnTouchOutside(false);
		// Cancelling, for example with Back, dismisses the dialog and also calls
		// dismissNomalServer on App.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				app.dismissNomalServer();
			}
		});
		// The dialog belongs to the query form's worker thread, whose Looper runs only for it, so
		// that Looper is quit once the dialog is gone.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Looper.myLooper().quit();
			}
		});
		mDialog.show();
		// The custom loading layout is set after show(), once the AlertDialog has built its own
		// window content, so it replaces that content.
		mDialog.setContentView(R.layout.loading_dialog_round_view);
	}

	/**
	 * Does nothing before the first showRoundProcessDialog; the dismiss also fires the Looper quit
	 * set up above.
	 */
	public void closeRoundProcessDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
