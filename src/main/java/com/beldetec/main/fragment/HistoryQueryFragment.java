/*
 * Lets the user pick a vehicle and a start and end time, then requests that vehicle's track
 * history from the server. Taps on the text fields open either the vehicle picker popup or a
 * two-step date-then-time wheel dialog. The query button validates the input, shows a blocking
 * progress dialog, and replaces App's NomalServerThreadTask with a new one bound to
 * nomalDataHandler. It queues one code-17 request per time slice and then starts the task. The
 * handler receives the outcome codes, closes the dialog and disconnects. On success it offers to
 * open MapHistoryActivity, while the exit button clears App's history_list.
 */
package com.beldetec.main.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetec.main.MainActivity;
import com.beldetec.main.R;
import com.beldetec.main.custom.MyDialog;
import com.beldetec.main.custom.wheelview.TimeWheelDialog;
import com.beldetec.main.map.history.MapHistoryActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.socket.thread.NomalServerThreadTask;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehicleListSecletPop;
import com.beldetec.main.unit.TimeUnit;

import java.util.List;

@SuppressLint("HandlerLeak")
public class HistoryQueryFragment extends Fragment implements View.OnClickListener{
	/**
	 * Key that onDestroy passes to MainActivity.removeFragment.
	 */
	public static final String TAG = "HistoryQueryFragment";
	
	// 软件的上下文
	App app;
	//手机屏幕参数
	DisplayMetrics dm;
	//圆形进度条对话框
	AlertDialog mDialog;
	
	EditText vehTeamText;//车队
	EditText vehText;//车辆
	EditText startTimeText;//开始时间
	EditText endTimeText;//结束时间
	
	Button queryBtn;//查询
	//时间选择器
	TimeWheelDialog timeWheelDialog;
	// 车辆选择弹出框
	VehicleListSecletPop vehicleListSecletPop;
	/**
	 * Holds the date from the first picker step until the time step returns; it is reset to ""
	 * each time a picker is opened.
	 */
	String allTime;//选择的时间
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the Application class to be App; App supplies the selected node, the
		// server task and the history list.
		app = (App) getActivity().getApplication();
		dm= new DisplayMetrics();
		// Screen metrics are filled here and passed to VehicleListSecletPop when it is created.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.history_query_view, null);
		initQueryView(view);
	    return view;
	}
	@Override
	public void onResume() {
		// getActivity is null when the fragment is detached, so the top bar is updated only when
		// the activity is present.
		MainActivity mainAct = (MainActivity)getActivity();
		if(mainAct!=null){
			mainAct.setTopBarCenterText(R.string.main_history);
			mainAct.showTopBarRightBtn(View.INVISIBLE, -1);
		}
		super.onResume();
	}
	@Override
	public void onDestroy() {
		MainActivity mainAct = (MainActivity)getActivity();
		if(mainAct != null){
			mainAct.removeFragment(HistoryQueryFragment.TAG);
		}
		super.onDestroy();
	}
	/**
	 * 初始化各个控件和监听
	 * @param view
	 */
	void initQueryView(View view){
		View includeView = view.findViewById(R.id.history_query_include);
		vehTeamText = (EditText) includeView.findViewById(R.id.query_vehteam_text);
		vehText = (EditText) includeView.findViewById(R.id.query_veh_text);
		startTimeText = (EditText) includeView.findViewById(R.id.query_start_time_text);
		endTimeText = (EditText) includeView.findViewById(R.id.query_end_time_text);
		
		queryBtn = (Button) view.findViewById(R.id.query_btn);
		
		// The fields are filled by the pickers opened in onClick, so their cursors are hidden.
		vehTeamText.setCursorVisible(false);
		vehText.setCursorVisible(false);
		startTimeText.setCursorVisible(false);
		endTimeText.setCursorVisible(false);
		
		vehTeamText.setOnClickListener(this);
		vehText.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		//显示默认车队和车辆
		if(app.node != null && !app.node.isTeam){
			// The team name is shown only when the selected vehicle node has a parent; the vehicle
			// name is always set for a non-team node.
			if(app.node.getParent()!=null)
				vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName);
			vehText.setText(app.node.getVehcile().sOwnerName);
		}
		// Both fields start with TimeUnit's strings, which also serve as the starting values of
		// the wheel dialogs.
		startTimeText.setText(TimeUnit.instance.getPreTimeByHour());
		endTimeText.setText(TimeUnit.instance.getNowTime());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//车队
		case R.id.query_vehteam_text:
			// The popup is built on first use and reused by both the team and vehicle fields.
			if(vehicleListSecletPop == null)
				vehicleListSecletPop = new VehicleListSecletPop(getActivity(), dm);
			vehicleListSecletPop.showVehicleListPop(vehTeamText,new VehicleListSecletPop.VehcileListPopInterface() {
					@Override
					public void callback(TreeNode mNode) {
						if(mNode != null){
							if(mNode.getParent() != null)
								vehTeamText.setText(mNode.getParent().getVehcileTeam().sTeamName);
							vehText.setText(mNode.getVehcile().sOwnerName);
						}
					}
			});
			break;
		//车辆
		case R.id.query_veh_text:
			if(vehicleListSecletPop == null)
				vehicleListSecletPop = new VehicleListSecletPop(getActivity(), dm);
			// Anchors the popup on the team field and uses the same callback as the team case, so
			// both fields behave the same.
			vehicleListSecletPop.showVehicleListPop(vehTeamText,new VehicleListSecletPop.VehcileListPopInterface() {
					@Override
					public void callback(TreeNode mNode) {
						if(mNode != null){
							if(mNode.getParent() != null)
								vehTeamText.setText(mNode.getParent().getVehcileTeam().sTeamName);
							vehText.setText(mNode.getVehcile().sOwnerName);
						}
					}
			});
			break;
		//开始时间
		case R.id.query_start_time_text:
			// The dialog is built on first use and shared by the start and end fields.
			if(timeWheelDialog == null )
				timeWheelDialog = new TimeWheelDialog(getActivity());
			allTime = "";
			// Two steps: the date picker opens first, then the time picker, both seeded from the
			// field's current text. The field becomes "date time". A null from either step leaves
			// the field unchanged.
			timeWheelDialog.showDatePiker(startTimeText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
				
					@Override
					public void callBack(String date) {
						if(date != null){
							allTime = date;
							timeWheelDialog.showTimePiker(startTimeText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
								
									@Override
									public void callBack(String time) {
										if(time != null) startTimeText.setText(allTime + " " + time);
									}
							});
						}
					}
			});
			
			break;
		//结束时间
		case R.id.query_end_time_text:
			if(timeWheelDialog == null)
			timeWheelDialog = new TimeWheelDialog(getActivity());
			allTime = "";
			timeWheelDialog.showDatePiker(endTimeText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
					
					@Override
					public void callBack(String date) {
						if(date != null){
							allTime = date;
							timeWheelDialog.showTimePiker(endTimeText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
									
									@Override
									public void callBack(String time) {
										if(time != null) endTimeText.setText(allTime + " " + time);
									}
							});
						}
					}
			});
			break;
		//查询点击监听
		case R.id.query_btn:
			// A query runs only if the vehicle is chosen and compareTime accepts the range. Any
			// previous server task is dismissed first, so only one task is active at a time.
			if(checkDataFormat() && app != null){
				showRoundProcessDialog();
				
				//启动端口
				if(app.nomalServerThreadTask != null)
					app.dismissNomalServer();
				
				// A new task per query, reporting to nomalDataHandler.
				app.nomalServerThreadTask = new NomalServerThreadTask(getActivity(),nomalDataHandler,true);
				// compareTimeByDay splits the range into a list of [start, end] pairs, and one
				// request is queued per pair.
				List<String[]> time = TimeUnit.instance.compareTimeByDay(startTimeText.getText().toString(), endTimeText.getText().toString());
				for(int i = 0;i<time.size();i++){
					Log.v("JJ", i+"<time.get(i)[0]-->"+time.get(i)[0]+"<time.get(i)[1]-->"+time.get(i)[1]);
					// Each request carries app.node's vehicle id, not the text shown in the
					// vehicle field, plus the slice start, the slice end and "1".
					app.nomalServerThreadTask.onSendData(17, new String[]{app.node.getVehcile().id+"",time.get(i)[0],time.get(i)[1],"1"});
				}
				// Started only after every slice has been queued.
				app.nomalServerThreadTask.start();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false after showing a toast when the vehicle field is empty or compareTime rejects
	 * the start/end pair; otherwise returns true.
	 */
	boolean checkDataFormat(){
		boolean check = false;
		if(vehText.getText().toString() == null || vehText.getText().toString().equals("")){
			Toast.makeText(getActivity(), R.string.veh_select_error, Toast.LENGTH_SHORT).show();
		}else if(!TimeUnit.instance.compareTime(startTimeText.getText().toString(), endTimeText.getText().toString())){
			Toast.makeText(getActivity(), R.string.date_select_error, Toast.LENGTH_SHORT).show();
		}else
			check = true;
		
		return check;
	}

	
	//消息处理类
	Handler nomalDataHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.what carries one of the HandlerData codes sent by the server task.
			int type = msg.what;
			switch (type) {
			//没有轨迹
			case HandlerData.EmptyDataError:
				closeRoundProcessDialog();
				Toast.makeText(getActivity(), R.string.history_nodate, Toast.LENGTH_LONG).show();
				break;
			//查询完毕
			case HandlerData.HistoryFindSuc:
				// msg.obj's text is parsed as the point count; a non-numeric value would throw
				// NumberFormatException here.
				closeRoundProcessDialog();
				//显示点个数
				showMyDailog(0,Integer.parseInt(msg.obj.toString()));
				//断开端口
				app.dismissNomalServer();
				
				break;
			//网络异常
			case HandlerData.NetWorkError:
				Log.e("login", "网络异常..........");
				app.dismissNomalServer();
				closeRoundProcessDialog();
				Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			//连接异常
			case HandlerData.ConnServerFaile:
				Log.e("login", "ConnServerFaile.11.........");
				app.dismissNomalServer();
				closeRoundProcessDialog();
				Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_LONG).show();
				break;
			//登录成功
			case HandlerData.LoginSuc:
				// LoginSuc only logs, and the progress dialog stays open until a result or error
				// code arrives.
				Log.e("login", "登录成功.........."+type);
				break;
			//服务器无响应
			case HandlerData.LoginFaile:
				// Each failure branch disconnects and closes the progress dialog before showing
				// its toast.
				app.dismissNomalServer();
				closeRoundProcessDialog();
				Toast.makeText(getActivity(), R.string.login_check_3, Toast.LENGTH_LONG).show();
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 自定义显示对话框
	 * @param id
	 */
	void showMyDailog(int id,int size){
		// Only id 0, the result prompt, is handled; other ids show nothing.
		MyDialog.Builder myDialog;
		switch (id) {
		//查询成功提示
		case 0:
			myDialog = new MyDialog.Builder(getActivity());
			myDialog.setTitle(R.string.tishi)
			.setMessage(getActivity().getResources().getString(R.string.history_date).replace("*", size+""))
			.setPositiveButton(R.drawable.dialog_btn_bg,R.string.history_play, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(getActivity(),MapHistoryActivity.class));
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.drawable.dialog_btn_bg,R.string.exit,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clears the shared history list when the user declines playback.
					app.history_list.clear();
				}
			})
			.create().show();
			break;
		

		default:
			break;
		}
	}
	
	/**
	 * 显示圆形进度条对话框
	 */
	public void showRoundProcessDialog() {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// HOME and SEARCH are consumed, but BACK still cancels the dialog, which triggers
				// onCancel and disconnects the server task.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		};
		// A new dialog is built on each call and assigned to mDialog, which
		// closeRoundProcessDialog dismisses.
		mDialog = new AlertDialog.Builder(getActivity()).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				app.dismissNomalServer();
			}
		});
		mDialog.show();
		mDialog.setContentView(R.layout.loading_dialog_round_view);
	}
	
	/**
	 * 关闭圆形进度条对话框
	 */
	public void closeRoundProcessDialog() {
		// mDialog is null until the first query, so a close before then does nothing.
		if (null != mDialog) {
			mDialog.dismiss();
		}
	}
}
