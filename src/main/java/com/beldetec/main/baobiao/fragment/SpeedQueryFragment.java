/*
 * Builds the speeding (超速) query screen. Team, vehicle, start and end fields are filled from
 * app.node and TimeUnit and changed through popup and wheel-dialog callbacks, and a
 * speed-threshold field is added. initQueryView loads the threshold from LoginSaveTools, and the
 * clear button resets it. On query, checkDataFormat validates the vehicle, the time order and the
 * integer threshold in turn. A worker thread then saves the threshold and sends one
 * DB_Vehciles_SPEEDING request per time pair from compareTimeByDay. allTime carries the picked
 * date from the date dialog into the nested time callback.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.baobiao.BaoBiaoMainActivity;
import com.beldetec.main.custom.wheelview.TimeWheelDialog;
import com.beldetec.main.model.App;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehicleListSecletPop;
import com.beldetec.main.unit.LoginSaveTools;
import com.beldetec.main.unit.TimeUnit;

import java.util.List;

/**
 * 超速查询
 * 
 */
public class SpeedQueryFragment extends Fragment implements View.OnClickListener  {
	public static final String TAG = "SpeedQueryFragment";
	App app;
	EditText vehTeamText;
	EditText vehText;
	EditText dateText;
	EditText timeText;
	Button queryBtn;
	DisplayMetrics dm;
	TimeWheelDialog timeWheelDialog;
	/**
	 * Set to an empty string before each pick, filled by the date callback and read by the time
	 * callback that writes the field.
	 */
	String allTime;// 记录用户选择的日期
	VehicleListSecletPop vehicleListSecletPop;
	/**
	 * Speed threshold: loaded from LoginSaveTools when the view is built and saved back on each
	 * accepted query.
	 */
	EditText speedText;
	ImageView clearBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (App) getActivity().getApplication();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_speed_query_view, null);
		initQueryView(view);
		return view;
	}
	@Override
	public void onResume() {
		BaoBiaoMainActivity activity=(BaoBiaoMainActivity) getActivity();
		if(activity!=null){
			activity.setTopBarCenterText(R.string.main_baobiao_speeding);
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
		
		// Cursors are hidden because these fields only open pickers on tap.
		vehTeamText.setCursorVisible(false);
		vehText.setCursorVisible(false);
		dateText.setCursorVisible(false);
		timeText.setCursorVisible(false);
		
		// The clear button and the speed field are looked up in the outer view, not in the shared
		// include.
		clearBtn=(ImageView) view.findViewById(R.id.query_speed_clear_btn);
		
		vehTeamText.setOnClickListener(this);
		vehText.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		queryBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		
		timeText.setBackgroundResource(R.drawable.query_center_bg);

		// Only a selected vehicle in app.node prefills the names; the team name is set only when
		// that node has a parent.
		if(app.node!=null&&!app.node.isTeam){
			if(app.node.getParent()!=null){
				vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName);
			}
			vehText.setText(app.node.getVehcile().sOwnerName);
		}
		String nowTime = TimeUnit.instance.getNowTime();
        dateText.setText(TimeUnit.instance.getPreTime());
		timeText.setText(nowTime);
		speedText=(EditText)view.findViewById(R.id.query_speed_text);
		// Prefills the threshold saved by the last accepted query, so it carries over between
		// visits to this screen.
		speedText.setText(new LoginSaveTools(getActivity()).getSpeed());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_vehteam_text:
			VehicleListSecletPop vehicleTeamListSecletPop=new VehicleListSecletPop(getActivity(), dm);
			// The team popup is rebuilt on every tap, and its callback ignores a null node.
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
			// This popup is reused after the first tap and anchored on vehTeamText, and its
			// callback writes both name fields.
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
			allTime="";
			// The date result waits in allTime until the time dialog returns; the field becomes
			// "date time" only if both results are non-null.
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
			allTime="";
			// Same two-step pick as the start field, written to the end field.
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
			if(checkDataFormat()){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The thread gets its own Looper, and Looper.loop() keeps it running after
						// the sends until the looper is quit.
						Looper.prepare();
						BaoBiaoMainActivity baobiaoMain=(BaoBiaoMainActivity) getActivity();
						if(baobiaoMain!=null){
							baobiaoMain.startConnect();
							List<String[]> time=TimeUnit.instance.compareTimeByDay(dateText.getText().toString(), timeText.getText().toString());
							// The trimmed threshold is saved before the requests go out, so the
							// next build of this view shows it.
							LoginSaveTools saveTools=new LoginSaveTools(getActivity());
							saveTools.saveSpeed(speedText.getText().toString().trim());
							for (int i = 0; i < time.size(); i++) {
								// Each time pair becomes one request whose parameters are, in
								// order, vehicle id, threshold, start [0] and end [1].
								baobiaoMain.sendData(DBCmdKey.DB_Vehciles_SPEEDING, new String[]{""+app.node.getVehcile().id,speedText.getText().toString().trim(),time.get(i)[0],time.get(i)[1]});
							}
						}
						Looper.loop();
					}
				}).start();
				
			}
			
			break;
		case R.id.query_speed_clear_btn:
			// The reset value "0" still passes the integer check in checkDataFormat.
			speedText.setText("0");
			break;
		}
	}
	/**
	 * Reports only the first failure: empty vehicle name, then a time pair that compareTime
	 * rejects, then a blank threshold, then a threshold that is not a Java int. For example, "80"
	 * passes, while "80.5" or anything above Integer.MAX_VALUE makes parseInt throw and shows the
	 * integer prompt.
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
		} else if(speedText.getText()==null||speedText.getText().toString().trim().length()==0){
			Toast.makeText(getActivity(), "请输入超速阀值",
					Toast.LENGTH_SHORT).show();
		}else {
			try {
				// The parsed value is discarded; only whether parsing succeeds matters, and the
				// trimmed text is what gets sent.
				Integer.parseInt(speedText.getText().toString().trim());
				isOK = true;
			} catch (Exception e) {
				Toast.makeText(getActivity(), "请输入整数",
						Toast.LENGTH_SHORT).show();
			}

		}
		return isOK;
	}
	
}
