/*
 * Builds a report query form for one vehicle over a time range and sends the query through the
 * hosting BaoBiaoMainActivity. onCreateView inflates the layout and hands it to initQueryView,
 * which attaches onClick to the four text fields and the button and fills default values. onClick
 * opens vehicle pop-ups or two-stage date and time pickers that write their choices back into the
 * text fields. The query button runs checkDataFormat, then a worker thread connects and sends one
 * DB_Vehciles_TEMP command per day range read from those fields.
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

public class TempQueryFragment extends Fragment implements View.OnClickListener{
	
	public static final String TAG = "TempQueryFragment";

	EditText vehTeamText ;
	EditText vehText ;
	EditText dateText ;
	EditText timeText ;
	Button queryBtn ; 
	
	/**
	 * Holds the date from the first picker stage until the time stage finishes; the start and end
	 * fields share it, and it is cleared whenever a picker opens.
	 */
	String allTime ;
	
	/**
	 * Measured once in onCreateView and passed to each VehicleListSecletPop constructor.
	 */
	DisplayMetrics dm ;
	App app ;
	/**
	 * Created on first use and then reused by both the start and end fields.
	 */
	TimeWheelDialog timeWheelDialog ;
	VehicleListSecletPop vehicleListSecletPop ;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (App) getActivity().getApplication() ;
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_temp_query_view, null) ;
		initQueryView(view) ;
        return view;
	}
	@Override
    public void onResume() {
		BaoBiaoMainActivity baoBiao = (BaoBiaoMainActivity)getActivity() ;
		// getActivity() returns null while the fragment is detached, so the title is set only when
		// an activity is present.
		if(baoBiao != null){
			baoBiao.setTopBarCenterText(R.string.main_baobiao_temp) ;
		}
        super.onResume();  
    }
	@Override
    public void onDestroy() {
        super.onDestroy(); 
    }
	void initQueryView(View view){
		// The four text fields are looked up inside the included query layout, while the button
		// comes from the root view.
		View queryViewInclude = view.findViewById(R.id.query_view_include) ; 
		vehTeamText = (EditText) queryViewInclude.findViewById(R.id.query_vehteam_text) ; 
		vehText = (EditText) queryViewInclude.findViewById(R.id.query_veh_text) ; 
		dateText = (EditText) queryViewInclude.findViewById(R.id.query_start_time_text) ;
		timeText = (EditText) queryViewInclude.findViewById(R.id.query_end_time_text) ;
		queryBtn = (Button) view.findViewById(R.id.query_btn) ;

		// The cursors are hidden because a tap on each of these fields opens a picker through
		// onClick.
		vehTeamText.setCursorVisible(false) ;
		vehText.setCursorVisible(false) ;
		dateText.setCursorVisible(false) ;
		timeText.setCursorVisible(false) ;
		
		vehTeamText.setOnClickListener(this) ;
		vehText.setOnClickListener(this); 
		dateText.setOnClickListener(this); 
		timeText.setOnClickListener(this); 
		queryBtn.setOnClickListener(this); 
		
		// Prefills only when the app-wide node is a single vehicle; a team node leaves both fields
		// empty, and a vehicle with no parent fills only the vehicle field.
		if(app.node != null && ! app.node.isTeam){
			if(app.node.getParent() != null)
				vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName );
			vehText.setText(app.node.getVehcile().sOwnerName) ; 
		}
		// The default range runs from TimeUnit's getPreTime value to the current time.
		String nowTime = TimeUnit.instance.getNowTime() ; 
		dateText.setText(TimeUnit.instance.getPreTime()) ; 
		timeText.setText(nowTime) ; 
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.query_btn : 
				if(checkDataFormat()){
					// Connecting and sending run off the UI thread; the start and end fields are
					// read from this worker thread.
					new Thread(new Runnable() {
						public void run() {
							// Looper.prepare gives this worker thread a message queue for calls
							// below that need one; Looper.loop then services that queue and does
							// not return until the looper quits.
							Looper.prepare();
							BaoBiaoMainActivity baobiaoMain = (BaoBiaoMainActivity)getActivity() ;
							if(baobiaoMain != null){ 
								baobiaoMain.startConnect();
								// the time range is split into per-day requests
								List<String []> time = TimeUnit.instance.compareTimeByDay(dateText.getText().toString(), timeText.getText().toString()) ;
								// The number of sends equals the size of the list; each one
								// carries the vehicle id taken from app.node, followed by that
								// range's start and end.
								for(int i = 0 ; i < time.size() ; i ++)
									baobiaoMain.sendData(DBCmdKey.DB_Vehciles_TEMP, new String [] {app.node.getVehcile().id + "", time.get(i)[0], time.get(i)[1]});
							}
							Looper.loop();
						}
					}).start() ;
				}
				break ;
			case R.id.query_vehteam_text : 
				// A new team pop-up is built on every tap, while the vehicle pop-up below is
				// cached in a field.
				VehicleListSecletPop vehicleTeamListSecletPop = new VehicleListSecletPop(getActivity(),dm);
				vehicleTeamListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {
					
					@Override
					public void callback(TreeNode node) {
						// A null node means nothing was chosen, so both fields keep their text;
						// the team field is left as it was when the chosen node has no parent.
						if(node != null){
							if(node.getParent() != null)
								vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
							vehText.setText(node.getVehcile().sOwnerName) ; 
						}
					}
				});
				break ;
			case R.id.query_veh_text : 
				if(vehicleListSecletPop == null)
					vehicleListSecletPop = new VehicleListSecletPop(getActivity(),dm);
				vehicleListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {
					
					@Override
					public void callback(TreeNode node) {
						if(node != null){
							if(node.getParent() != null)
								vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
							vehText.setText(node.getVehcile().sOwnerName) ; 
						}
					}
				});
				break ;
			case R.id.query_start_time_text : 
				if(timeWheelDialog == null)
					timeWheelDialog = new TimeWheelDialog(getActivity()) ;
				// Cleared first so that a date left over from an earlier picker run cannot end up
				// in this result.
				allTime = "" ;
				// The picked date is stored in allTime and the time picker opens next; the field
				// then becomes the date, a space, and the time, and a null result at either stage
				// leaves the field unchanged.
				timeWheelDialog.showDatePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
					
					@Override
					public void callBack(String time) {
						if(time != null){
							allTime = time ;
							timeWheelDialog.showTimePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
								
								@Override
								public void callBack(String time) {
									if(time != null)
										dateText.setText(allTime + " " + time) ; 
								}
							});
						}
					}
				});
			break ;
			// Uses the same two-stage flow as the start field, but writes into timeText.
			case R.id.query_end_time_text : 
				if(timeWheelDialog == null)
					timeWheelDialog = new TimeWheelDialog(getActivity()) ;
				allTime = "" ;
				timeWheelDialog.showDatePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
					
					@Override
					public void callBack(String time) {
						if(time != null){
							allTime = time ;
							timeWheelDialog.showTimePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
								
								@Override
								public void callBack(String time) {
									if(time != null)
										timeText.setText(allTime + " " + time) ; 
								}
							});
						}
					}
				});
			break ;
		}
	}
	
	/**
	 * Returns true only when a vehicle name is present and TimeUnit.compareTime accepts the start
	 * and end pair; the checks run in order, so at most one toast is shown.
	 */
	boolean checkDataFormat(){
		boolean isCheckOk = false ; 
		if(vehText.getText().toString() == null || vehText.getText().toString().equals("")){
			Toast.makeText(getActivity(), R.string.veh_select_error, Toast.LENGTH_SHORT).show();  
		}else if(!TimeUnit.instance.compareTime(dateText.getText().toString(), timeText.getText().toString()))
			Toast.makeText(getActivity(), R.string.date_select_error, Toast.LENGTH_SHORT).show(); 
		else
			isCheckOk = true ;
		return isCheckOk ;
	}
}
