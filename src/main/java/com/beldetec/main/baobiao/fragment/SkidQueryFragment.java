/*
 * Builds the screen for querying a vehicle's sudden-braking (急刹车) records. onCreateView inflates
 * the layout, and initQueryView wires the team, vehicle, start and end fields to onClick and
 * prefills them from app.node and TimeUnit. Tapping a field opens either a vehicle popup or a date
 * dialog followed by a time dialog, and their callbacks write back into the fields. The query
 * button runs checkDataFormat; if it passes, a worker thread asks BaoBiaoMainActivity to connect
 * and sends one DB_Vehciles_SKID request per time pair from compareTimeByDay.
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

/**
 * 急刹车查询
 * 
 */
public class SkidQueryFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "SkidQueryFragment";
	App app;
	EditText vehTeamText;
	EditText vehText;
	EditText dateText;
	EditText timeText;
	Button queryBtn;
	DisplayMetrics dm;
	TimeWheelDialog timeWheelDialog;
	/**
	 * Holds the date from the first wheel dialog until the nested time callback joins it with the
	 * time; set to an empty string at the start of each pick.
	 */
	String allTime;// 记录用户选择的日期
	/**
	 * Created on the first vehicle-field tap and reused afterwards, unlike the team popup, which
	 * is built anew on every tap.
	 */
	VehicleListSecletPop vehicleListSecletPop;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (App) getActivity().getApplication();
		dm = new DisplayMetrics();
		// Screen metrics are measured once here and passed to every VehicleListSecletPop this
		// fragment creates.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_skid_query_view, null);
		initQueryView(view);
		return view;
	}
	@Override
	public void onResume() {
		BaoBiaoMainActivity activity=(BaoBiaoMainActivity) getActivity();
		if(activity!=null){
			// The title is set on every resume because SpeedQueryFragment uses the same activity
			// and sets its own title.
			activity.setTopBarCenterText(R.string.main_baobiao_skid);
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
		
		// Cursors are hidden because these fields act as tap targets that open pickers, not as
		// typed input.
		vehTeamText.setCursorVisible(false);
		vehText.setCursorVisible(false);
		dateText.setCursorVisible(false);
		timeText.setCursorVisible(false);
		
		
		vehTeamText.setOnClickListener(this);
		vehText.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		queryBtn.setOnClickListener(this);

		// Only a selected vehicle (not a team) in app.node prefills the names; the team name needs
		// a parent node, so without one the team field keeps its inflated text.
		if(app.node!=null&&!app.node.isTeam){
			if(app.node.getParent()!=null){
				vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName);
			}
			vehText.setText(app.node.getVehcile().sOwnerName);
		}
		// The start field is filled from getPreTime and the end field from getNowTime, so a fresh
		// screen already holds a range that checkDataFormat can test.
		String nowTime = TimeUnit.instance.getNowTime();
        dateText.setText(TimeUnit.instance.getPreTime());
		timeText.setText(nowTime);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_vehteam_text:
			VehicleListSecletPop vehicleTeamListSecletPop=new VehicleListSecletPop(getActivity(), dm);
			// A null node leaves both fields unchanged; otherwise the vehicle name is always
			// written and the team name only when the node has a parent.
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
			if(vehicleListSecletPop==null){
				vehicleListSecletPop=new VehicleListSecletPop(getActivity(), dm);
			}
			// This popup is anchored on vehTeamText just like the team popup, and its callback
			// writes the same two fields.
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
			// The date result goes into allTime, then the time dialog opens seeded with the
			// field's current text. The field becomes allTime + space + time only when both steps
			// return non-null, e.g. date D and time T give "D T". A null from either step leaves
			// the old text.
			allTime="";
			timeWheelDialog.showDatePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
				
				@Override
				public void callBack(String time) {
					if(time!=null){
						allTime=time;
						timeWheelDialog.showTimePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
							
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
			if(timeWheelDialog==null){
				timeWheelDialog=new TimeWheelDialog(getActivity());
			}
			// Same two-step pick as the start field, written to the end field.
			allTime="";
			timeWheelDialog.showDatePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
				
				@Override
				public void callBack(String time) {
					if(time!=null){
						allTime=time;
						timeWheelDialog.showTimePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
							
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
		case R.id.query_btn:
			// A failed check shows a toast and starts no thread, so nothing is sent.
			if(checkDataFormat()){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The worker thread gets its own Looper. Looper.loop() does not return
						// until that looper is quit, so the thread stays alive after the requests
						// are sent.
						Looper.prepare();
						BaoBiaoMainActivity baobiaoMain=(BaoBiaoMainActivity) getActivity();
						// getActivity() returns null once the fragment is detached, and then
						// nothing is sent.
						if(baobiaoMain!=null){
							baobiaoMain.startConnect();
							// Each returned entry supplies a start at [0] and an end at [1], and
							// one request is sent per entry. The id comes from app.node, not from
							// the names shown in the fields.
							List<String[]> time=TimeUnit.instance.compareTimeByDay(dateText.getText().toString(), timeText.getText().toString());
							for (int i = 0; i < time.size(); i++) {
								baobiaoMain.sendData(DBCmdKey.DB_Vehciles_SKID, new String[]{""+app.node.getVehcile().id,time.get(i)[0],time.get(i)[1]});
							}
						}
						Looper.loop();
					}
				}).start();
				
			}
			
			break;
		}
	}
	/**
	 * The checks run in order and only the first failure is reported: an empty vehicle name, then
	 * a start/end pair that TimeUnit.compareTime rejects. Returns true only when both pass.
	 */
	boolean checkDataFormat() {
		boolean isOK = false;
		if (vehText.getText().toString() == null
				|| vehText.getText().toString().equals("")) {
			Toast.makeText(getActivity(), R.string.veh_select_error,
					Toast.LENGTH_SHORT).show();
		} else if (!TimeUnit.instance.compareTime(dateText
				.getText().toString(), timeText.getText()
				.toString())) {
			Toast.makeText(getActivity(), R.string.date_select_error,
					Toast.LENGTH_SHORT).show();
		} else {
			isOK = true;
		}
		return isOK;

	}
}
