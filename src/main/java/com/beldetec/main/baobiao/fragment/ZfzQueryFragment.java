/*
 * Builds a DB_Vehciles_ZFZ report query form for one vehicle over a time range, with an extra
 * state filter, and sends the query through the hosting BaoBiaoMainActivity. onCreateView inflates
 * the layout and passes it to initQueryView, which attaches onClick to the five text fields and
 * the button and fills the default vehicle and time values. onClick opens a state choice dialog,
 * vehicle pop-ups, or two-stage date and time pickers, and each writes its choice back into a
 * field. checkType holds the chosen state index. The query button runs checkDataFormat, then a
 * worker thread sends one command per day range, with checkType appended to each.
 */
package com.beldetec.main.baobiao.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.baobiao.BaoBiaoMainActivity;
import com.beldetec.main.custom.MyDialog;
import com.beldetec.main.custom.wheelview.TimeWheelDialog;
import com.beldetec.main.model.App;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehicleListSecletPop;
import com.beldetec.main.unit.TimeUnit;

import java.util.List;

public class ZfzQueryFragment extends Fragment implements View.OnClickListener{
	
	public static final String TAG = "ZfzQueryFragment";

	EditText vehTeamText ;
	EditText vehText ;
	EditText dateText ;
	EditText timeText ;
	EditText stateText ;
	Button queryBtn ; 
	
	/**
	 * Index of the chosen entry in the states array built in onClick; it starts at 0, which is the
	 * first entry, baobiao_park_all, and it is sent as the fourth request parameter.
	 */
	int checkType = 0 ;
	
	/**
	 * Carries the date picked in the first picker stage until the time stage completes; it is
	 * shared by both time fields and reset to empty each time a picker opens.
	 */
	String allTime ;
	
	/**
	 * Filled from the default display in onCreateView and passed to every VehicleListSecletPop
	 * this fragment creates.
	 */
	DisplayMetrics dm ;
	App app ;
	/**
	 * Created lazily and reused by the start and end fields alike.
	 */
	TimeWheelDialog timeWheelDialog ;
	VehicleListSecletPop vehicleListSecletPop ;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (App) getActivity().getApplication() ;
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_zfz_query_view, null) ;
		initQueryView(view) ;
        return view;
	}
	@Override
    public void onResume() {
		BaoBiaoMainActivity baoBiao = (BaoBiaoMainActivity)getActivity() ;
		// Sets the title only while the fragment is attached, because getActivity() can return
		// null.
		if(baoBiao != null){
			baoBiao.setTopBarCenterText(R.string.main_baobiao_zfz) ;
		}
        super.onResume();  
    }
	@Override
    public void onDestroy() {
        super.onDestroy(); 
    }
	void initQueryView(View view){
		// The vehicle and time fields come from the included query layout; the state field and the
		// button are found on the root view.
		View queryViewInclude = view.findViewById(R.id.query_view_include) ; 
		vehTeamText = (EditText) queryViewInclude.findViewById(R.id.query_vehteam_text) ; 
		vehText = (EditText) queryViewInclude.findViewById(R.id.query_veh_text) ; 
		dateText = (EditText) queryViewInclude.findViewById(R.id.query_start_time_text) ;
		timeText = (EditText) queryViewInclude.findViewById(R.id.query_end_time_text) ;
		stateText = (EditText) view.findViewById(R.id.query_state_text) ;
		queryBtn = (Button) view.findViewById(R.id.query_btn) ;

		// All five fields hide their cursor because taps on them open a dialog or pop-up through
		// onClick.
		vehTeamText.setCursorVisible(false) ;
		vehText.setCursorVisible(false) ;
		dateText.setCursorVisible(false) ;
		timeText.setCursorVisible(false) ;
		stateText.setCursorVisible(false) ;
		
		vehTeamText.setOnClickListener(this) ;
		vehText.setOnClickListener(this); 
		dateText.setOnClickListener(this); 
		timeText.setOnClickListener(this); 
		queryBtn.setOnClickListener(this); 
		stateText.setOnClickListener(this); 
		// Only the end-time field gets this background; it follows the visual order of the rows in
		// the layout.
		timeText.setBackgroundResource(R.drawable.query_center_bg) ; 
		
		
		// Fills the team and vehicle names only when the app-wide node is a vehicle rather than a
		// team; without a parent, only the vehicle name is set.
		if(app.node != null && ! app.node.isTeam){
			if(app.node.getParent() != null)
				vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName );
			vehText.setText(app.node.getVehcile().sOwnerName) ; 
		}
		// The start field gets TimeUnit.getPreTime() and the end field gets the current time.
		String nowTime = TimeUnit.instance.getNowTime() ; 
		dateText.setText(TimeUnit.instance.getPreTime()) ; 
		timeText.setText(nowTime) ; 
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.query_btn : 
				if(checkDataFormat()){
					// The worker thread does the connect and send calls, and it reads the start
					// and end fields itself when it runs.
					new Thread(new Runnable() {
						public void run() {
							// The thread is given a Looper so that code called below which needs
							// one can run here; Looper.loop keeps servicing it and returns only
							// after the looper quits.
							Looper.prepare();
							BaoBiaoMainActivity baobiaoMain = (BaoBiaoMainActivity)getActivity() ;
							if(baobiaoMain != null){
								baobiaoMain.startConnect();
								// the time range is split into per-day requests
								List<String []> time = TimeUnit.instance.compareTimeByDay(dateText.getText().toString(), timeText.getText().toString()) ;
								// One request is made per entry of the day list, in list order.
								for(int i = 0 ; i < time.size() ; i ++){
									Log.e(TAG, "sendData: " +checkType + "<>" +time.get(i)[0] + "<>" + time.get(i)[1]);
									// Parameters are the vehicle id read from app.node, the range
									// start, the range end, and checkType as text; for example,
									// checkType 2 sends "2".
									baobiaoMain.sendData(DBCmdKey.DB_Vehciles_ZFZ, new String [] {app.node.getVehcile().id + "", time.get(i)[0], time.get(i)[1],checkType + ""});
								}
							}
							Looper.loop();
						}
					}).start() ;
				}
				break ;
			case R.id.query_state_text : 
				// The position in this array becomes checkType: 0 is the all entry, and 1 to 3 are
				// the three baobiao_zfz states.
				final String [] states = new String []{getActivity().getString(R.string.baobiao_park_all) , getActivity().getString(R.string.baobiao_zfz_1), getActivity().getString(R.string.baobiao_zfz_2), getActivity().getString(R.string.baobiao_zfz_3)} ; 
			 MyDialog.Builder dialog = new MyDialog.Builder(getActivity()) ; 
			 dialog.setTitle(R.string.baobiao_state)
			 .setSingleChoiceItems(0, states, new MyDialog.setMyOnItemClickListener() {
				@Override
				public void onItemClick(Dialog dialog,
						AdapterView<?> parent, View view,
						int position, long id) {
					// A pick closes the dialog, shows the chosen label, and stores its index, so
					// the label and checkType stay in step.
					dialog.dismiss() ;
					stateText.setText(states[position]) ;
					checkType = position ;
					Log.e(TAG, "checkType: " + checkType);
				}
			})
	         .setNegativeButton(R.drawable.dialog_btn_bg ,R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
						// The exit button only closes the dialog, so both checkType and the shown
						// label keep their earlier values.
						dialog.dismiss() ;
				}
			});
			dialog.create().show() ;
				break ; 
			case R.id.query_vehteam_text : 
				// This team pop-up is created on each tap, whereas the vehicle pop-up is kept in a
				// field.
				VehicleListSecletPop vehicleTeamListSecletPop = new VehicleListSecletPop(getActivity(),dm);
				vehicleTeamListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {
					
					@Override
					public void callback(TreeNode node) {
						// The fields are updated only for a non-null node, and the team name is
						// set only when that node has a parent.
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
				// Resetting here stops a stale date from an earlier run being joined to this time.
				allTime = "" ;
				// This is a two-stage pick: the date result goes into allTime, the time picker
				// follows, and dateText becomes the date plus a space plus the time; a null from
				// either stage keeps the old text.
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
			// Follows the same date-then-time sequence as the start field, with the result written
			// to timeText.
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
	 * Checks run in order, so an empty vehicle name is reported before a time range that
	 * TimeUnit.compareTime rejects; the method returns true only when both checks pass.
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
