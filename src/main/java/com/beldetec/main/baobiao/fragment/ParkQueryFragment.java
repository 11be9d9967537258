/*
 * Builds the stop report query screen: team and vehicle fields, start and end time fields, and a
 * radio group that picks which stop records to request. initQueryView prefills the fields from the
 * application's current node and from TimeUnit's previous and current times, and keeps checkType
 * in step with the radio group. Pressing query runs checkDataFormat. It then starts a new thread
 * that calls startConnect on BaoBiaoMainActivity and sends one DB_Vehciles_STOP request per time
 * pair from compareTimeByDay. The vehicle popups and the date/time dialogs only rewrite the text
 * fields.
 */
package com.beldetec.main.baobiao.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.baobiao.BaoBiaoMainActivity;
import com.beldetec.main.custom.wheelview.TimeWheelDialog;
import com.beldetec.main.model.App;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehicleListSecletPop;
import com.beldetec.main.unit.TimeUnit;

import java.util.List;

public class ParkQueryFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = ParkQueryFragment.class.getSimpleName();
	
	EditText vehTeamText;			//车队
	EditText vehText;				//车辆
	EditText dateText;				//日期
	EditText timeText;				//时间
	Button queryBtn;				//查询按钮
	
	VehicleListSecletPop vehicleListSecletPop;		//显示车辆列表 pop
	TimeWheelDialog timeWheelDialog;				//时间选择dialog
	App app;
	/**
	 * Metrics of the host window's display, filled in onCreateView and passed to each
	 * VehicleListSecletPop.
	 */
	DisplayMetrics dm;
	/**
	 * Holds the date half of a pick between the date and time dialogs; reset to empty whenever a
	 * picker opens and shared by both time fields.
	 */
	String allTime;
	
	/**
	 * Filter value sent with each request: 0, 1 or 2, as set by the radio listener. It starts at
	 * 0, the same value the baobiao_park_all choice sets.
	 */
	int checkType = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application object carries node, whose vehicle prefills the fields and supplies the
		// id sent with each request.
		app = (App)getActivity().getApplication();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_park_query_view, null);
		initQueryView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		// getActivity() is null once the fragment is detached, so the title is only set while
		// attached.
		BaoBiaoMainActivity mainActivity = (BaoBiaoMainActivity)getActivity();
		if(mainActivity != null) {
			mainActivity.setTopBarCenterText(R.string.main_baobiao_park);
		}
		super.onResume();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	
	void initQueryView(View view) {
		View includeView = view.findViewById(R.id.query_view_include);
		
		vehTeamText = (EditText) includeView.findViewById(R.id.query_vehteam_text);
		vehText = (EditText) includeView.findViewById(R.id.query_veh_text);
		dateText = (EditText) includeView.findViewById(R.id.query_start_time_text);
		timeText = (EditText) includeView.findViewById(R.id.query_end_time_text);
		queryBtn = (Button) view.findViewById(R.id.query_btn);
		
		vehTeamText.setCursorVisible(false);
		vehText.setCursorVisible(false);
		dateText.setCursorVisible(false);
		timeText.setCursorVisible(false);
		
		vehTeamText.setOnClickListener(this);
		vehText.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		
		// Prefill happens only for a vehicle node; the team name is written only when that vehicle
		// has a parent node.
		if(app.node != null){
			if(!app.node.isTeam){
				if(app.node.getParent() != null){
					vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName);
				}
				vehText.setText(app.node.getVehcile().sOwnerName);
			}
		}
		
		// The end field starts at the current time and the start field at TimeUnit's previous
		// time, so a query can run without opening the pickers.
		String nowTime = TimeUnit.instance.getNowTime();
		dateText.setText(TimeUnit.instance.getPreTime());
		timeText.setText(nowTime);
		
		
		RadioGroup group = (RadioGroup)view.findViewById(R.id.baobiao_park_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId) {
                // Any other checked id leaves checkType as it was.
                switch( checkedId ) {
                case R.id.baobiao_park_all:
                    checkType = 0;
                    break;
                case R.id.baobiao_park_on:
                    checkType = 1;
                    break;
                case R.id.baobiao_park_off:
                    checkType = 2;
                    break;
                default:
                    break;
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.query_btn:
			//查询
			if(checkDataFormat()){
				// The request runs on its own thread. Looper.prepare gives it a message queue, and
				// Looper.loop keeps it serving that queue until its looper is quit.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();

						// The activity is read again inside the thread; if the fragment is
						// detached by then, nothing is sent.
						BaoBiaoMainActivity baobiaoMain = (BaoBiaoMainActivity)getActivity();
						if(baobiaoMain != null){
							baobiaoMain.startConnect();
							// Each String[] supplies a start time at [0] and an end time at [1],
							// with one request per element; an empty list sends nothing. The
							// parameter order here is vehicle id, checkType, start, end, with the
							// filter placed before the times.
							List<String[]> time = TimeUnit.instance.compareTimeByDay(dateText.getText().toString(), timeText.getText().toString());
							for(int i=0; i < time.size(); i++){

								baobiaoMain.sendData(DBCmdKey.DB_Vehciles_STOP,new String[]{
										app.node.getVehcile().id+"", checkType+"", time.get(i)[0], time.get(i)[1]
								});
							}
						}
						Looper.loop();
					}
				}).start();
			}
			break;
		// The team field opens a fresh popup on each click, while the vehicle field reuses one
		// cached popup; both callbacks ignore a null node and write the chosen node's team and
		// vehicle names.
		case R.id.query_vehteam_text:
			{
				VehicleListSecletPop vehicleTeamListSecletPop = new VehicleListSecletPop(getActivity(), dm);
				vehicleTeamListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {

					@Override
					public void callback(TreeNode node) {
						if(node != null){
							if(node.getParent() != null){
								vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
							}
							vehText.setText(node.getVehcile().sOwnerName);
						}
					}
				});
				break;
			}
		case R.id.query_veh_text:
			if(vehicleListSecletPop == null){
				vehicleListSecletPop = new VehicleListSecletPop(getActivity(), dm);
			}
			vehicleListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {

				@Override
				public void callback(TreeNode node) {
					if(node != null){
						if(node.getParent() != null){
							vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
						}
						vehText.setText(node.getVehcile().sOwnerName);
					}
				}
			});
			break;
		// Picking is two steps. The date result is kept in allTime, then the time dialog opens,
		// and the field becomes the date, a space and the time. A null result at either step
		// leaves the field unchanged.
		case R.id.query_start_time_text:
			if(timeWheelDialog == null){
				timeWheelDialog = new TimeWheelDialog(getActivity());
			}
			allTime = "";
			timeWheelDialog.showDatePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {

				@Override
				public void callBack(String time) {
					if(time != null){
						allTime = time;
						timeWheelDialog.showTimePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
							@Override
							public void callBack(String time) {
								if(time != null){
									dateText.setText(allTime + " " +time);
								}
							}
						});
					}
				}
			});

			break;
		// The same two-step pick as the start field, writing to the end field.
		case R.id.query_end_time_text:
			if(timeWheelDialog == null){
				timeWheelDialog = new TimeWheelDialog(getActivity());
			}
			allTime = "";
			timeWheelDialog.showDatePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {

				@Override
				public void callBack(String time) {
					if(time != null){
						allTime = time;
						timeWheelDialog.showTimePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
							@Override
							public void callBack(String time) {
								if(time != null){
									timeText.setText(allTime + " " +time);
								}
							}
						});
					}
				}
			});

			break;

		default:
			break;
		}
	}

	
	
	/**
	 * 校验界面填写信息
	 * @return
	 */
	boolean checkDataFormat(){
		// The query is refused with a toast when no vehicle name is shown or when compareTime
		// rejects the start/end pair. The vehicle check runs first, so at most one toast appears
		// and nothing is sent.
		if(vehText.getText().toString() == null || vehText.getText().toString().equals("")){
			Toast.makeText(getActivity(), R.string.veh_select_error, Toast.LENGTH_SHORT).show();
			return false;
		}else if(!TimeUnit.instance.compareTime(dateText.getText().toString(), timeText.getText().toString())){
			Toast.makeText(getActivity(), R.string.date_select_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
}
