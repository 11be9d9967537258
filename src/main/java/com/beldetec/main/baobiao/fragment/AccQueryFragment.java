/*
 * Query form for the ACC report in the right menu: the user picks a vehicle, a start and end time
 * and an on or off choice, then asks the activity for the report. The query button validates the
 * form, then starts a thread that prepares a Looper, calls startConnect and sends one
 * DB_Vehciles_ACC request per time pair. That thread keeps looping until the progress dialog's
 * dismissal quits its Looper. The vehicle id in requests comes from app.node, while the text
 * fields are only shown and checked.
 */
package com.beldetec.main.baobiao.fragment;

import android.annotation.SuppressLint;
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

@SuppressLint("SimpleDateFormat")
public class AccQueryFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "HistoryQueryFragment";
	EditText vehTeamText;
	EditText vehText;
	EditText dateText;
	EditText timeText;
	Button queryBtn;
	App app;
	String nowTime;
	String allTime;
	DisplayMetrics dm;
	TimeWheelDialog timeWheelDialog;
	VehicleListSecletPop vehicleListSecletPop;
	/**
	 * Updated by the radio group and sent as the text "1" or "2".
	 */
	int checkType=1;//1打开 2关闭
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// dm receives the screen metrics once and is handed to each VehicleListSecletPop.
		app=(App) getActivity().getApplication();
		dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view=inflater.inflate(R.layout.baobiao_acc_query_view, null);
		initQueryView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		// Sets the title on every resume, so returning to this form restores its own title.
		BaoBiaoMainActivity mainActivity=(BaoBiaoMainActivity) getActivity();
		if(mainActivity!=null){
			mainActivity.setTopBarCenterText(R.string.main_baobiao_acc);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	void initQueryView(View view){
		View includeView=view.findViewById(R.id.query_view_include);
		
		vehTeamText=(EditText)includeView.findViewById(R.id.query_vehteam_text);
		vehText=(EditText)includeView.findViewById(R.id.query_veh_text);
		dateText=(EditText)includeView.findViewById(R.id.query_start_time_text);
		timeText=(EditText)includeView.findViewById(R.id.query_end_time_text);
		queryBtn=(Button) view.findViewById(R.id.query_btn);
		
		vehTeamText.setCursorVisible(false);
		vehText.setCursorVisible(false);
		dateText.setCursorVisible(false);
		timeText.setCursorVisible(false);
		
		vehTeamText.setOnClickListener(this);
		vehText.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		
		// Prefills only when the selected node is a vehicle rather than a team; the team name also
		// needs a parent node.
		if(app.node!=null&&!app.node.isTeam){
			 if(app.node.getParent()!=null){
				 vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName);
			 }
			 vehText.setText(app.node.getVehcile().sOwnerName);
		}
		// The default range runs from TimeUnit's previous time to now, read once when the view is
		// built.
		nowTime=TimeUnit.instance.getNowTime();
		dateText.setText(TimeUnit.instance.getPreTime());
		timeText.setText(nowTime);
		RadioGroup group=(RadioGroup)view.findViewById(R.id.query_view_radio_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.baobiao_acc_on:
						checkType=1;
						break;
					case R.id.baobiao_acc_off:
						checkType=2;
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
				if(checkDataFormat()){
					// A worker thread with its own Looper: startConnect builds the progress dialog
					// here, and Looper.loop blocks until that dialog's dismissal quits it.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Looper.prepare();
							BaoBiaoMainActivity baobiaoMain=(BaoBiaoMainActivity) getActivity();
							if(baobiaoMain!=null){
								baobiaoMain.startConnect();
								// Each pair from compareTimeByDay becomes one request carrying
								// start, end, vehicle id and checkType as strings, in that order.
								List<String[]> time=TimeUnit.instance.compareTimeByDay(dateText.getText().toString(), timeText.getText().toString());
								for(int i=0;i<time.size();i++){
									baobiaoMain.sendData(DBCmdKey.DB_Vehciles_ACC, new String[]{time.get(i)[0],time.get(i)[1], app.node.getVehcile().id+"",checkType+""});
								}
							}
							Looper.loop();
						}
					}).start();
				}
				break;
			case R.id.query_vehteam_text:
				// The team picker is built anew on each click and fills both fields from the
				// chosen node.
				VehicleListSecletPop vehicleTeamListSecletPop;
				vehicleTeamListSecletPop=new VehicleListSecletPop(getActivity(), dm);
				vehicleTeamListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {
					@Override
					public void callback(TreeNode node) {
						if(node!=null){
							if(node.getParent()!=null){
								vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
							}
							vehText.setText(node.getVehcile().sOwnerName);
						}
					}
				});
				break;
			case R.id.query_veh_text:
				// The vehicle picker is built once and reused; like the team picker, it is
				// anchored on the team field.
				if(vehicleListSecletPop==null){
					vehicleListSecletPop=new VehicleListSecletPop(getActivity(), dm);
				}
				vehicleListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {
					@Override
					public void callback(TreeNode node) {
						if(node!=null){
							if(node.getParent()!=null){
								vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
							}
							vehText.setText(node.getVehcile().sOwnerName);
						}
					}
				});
				break;
			case R.id.query_start_time_text:
				if(timeWheelDialog==null){
					timeWheelDialog=new TimeWheelDialog(getActivity());
				}
				// Picking takes two steps, date then time; allTime holds the date between them,
				// and a null from either step leaves the field unchanged. A date D and a time T
				// give the text "D T".
				allTime="";
				timeWheelDialog.showDatePiker(dateText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
					@Override
					public void callBack(String time) {
						if(time!=null){
							allTime=time;
							timeWheelDialog.showTimePiker(dateText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
								@Override
								public void callBack(String time) {
									if(time!=null){
										dateText.setText(allTime+" "+time);
									}
								}
							});
						}
					}
				});
				break;
			case R.id.query_end_time_text:
				// Same two-step pick as the start field, sharing the dialog and allTime, written
				// to the end field.
				if(timeWheelDialog==null){
					timeWheelDialog=new TimeWheelDialog(getActivity());
				}
				allTime="";
				timeWheelDialog.showDatePiker(timeText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
					@Override
					public void callBack(String time) {
						if(time!=null){
							allTime=time;
							timeWheelDialog.showTimePiker(timeText.getText().toString(),new TimeWheelDialog.OnTimePikerCallBack() {
								@Override
								public void callBack(String time) {
									if(time!=null){
										timeText.setText(allTime+" "+time);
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
	 * Checks the vehicle text first, then the time order via compareTime, and toasts only the
	 * first rule that fails; returns true when both pass.
	 */
	boolean checkDataFormat(){
		boolean flag=false;
		if(vehText.getText().toString()==null||vehText.getText().toString().equals("")){
			Toast.makeText(getActivity(), R.string.veh_select_error, Toast.LENGTH_SHORT).show();
		}else if(!TimeUnit.instance.compareTime(dateText.getText().toString(),timeText.getText().toString())){
			Toast.makeText(getActivity(), R.string.date_select_error, Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		return flag;
	}
}
