/*
 * Shows the fuel-consumption report form, with fields for a vehicle group, a vehicle, a start time
 * and an end time, pre-filled from the application's current tree node and the current time.
 * Tapping a field opens either a vehicle picker or a two-step date-then-time wheel, which writes
 * its result back into the fields. The query button validates the form with checkDataFormat. On a
 * background thread it then opens the activity's connection, splits the time range into pieces and
 * sends one fuel request per piece. The request takes the vehicle from app.node, while the picker
 * callbacks shown here only update the displayed text.
 */
package com.beldetec.main.baobiao.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class FuelQueryFragment extends Fragment implements View.OnClickListener {
	EditText vehTeamText;
	EditText vehText;
	EditText dateText;
	EditText timeText;
	Button queryBtn;
	VehicleListSecletPop vehicleListSecletPop;

	/**
	 * Screen metrics, measured in onCreateView and passed to every VehicleListSecletPop.
	 */
	DisplayMetrics dm;
	public static final String TAG = "FuelQueryFragment";
	/**
	 * nowTime is the end time shown when the form opens. allTime holds the date picked in the
	 * first wheel step until the time step completes.
	 */
	String nowTime, allTime;
	App app;
	TimeWheelDialog timeWheelDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (App) getActivity().getApplication();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_fuel_query_view, null);
		initQueryView(view);
		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume so the shared top bar shows this report's title whenever the
		// fragment comes back into view.
		BaoBiaoMainActivity mainActivity = (BaoBiaoMainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.setTopBarCenterText(R.string.main_baobiao_fuel);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化查询栏
	 */
	void initQueryView(View view) {
		View includeView = view.findViewById(R.id.query_view_include);
		vehTeamText = (EditText) includeView.findViewById(R.id.query_vehteam_text);
		vehText = (EditText) includeView.findViewById(R.id.query_veh_text);
		dateText = (EditText) includeView
				.findViewById(R.id.query_start_time_text);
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

		// Pre-fills the fields only when the current node is a single vehicle rather than a team.
		// The group name comes from the parent node, if there is one.
		if (app.node != null && !app.node.isTeam) {
			if (app.node.getParent() != null) {
				vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName);
			}
			vehText.setText(app.node.getVehcile().sOwnerName);
		}
		// The start time defaults to TimeUnit's preceding time and the end time defaults to now.
		nowTime = TimeUnit.instance.getNowTime();
		dateText.setText(TimeUnit.instance.getPreTime());
		timeText.setText(nowTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_btn:
			// Nothing is sent unless a vehicle is entered and the start and end times pass
			// compareTime.
			if (checkDataFormat()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Prepares a Looper on this worker thread so that code it calls which
						// needs one, such as creating a Handler or a Toast, can run. Looper.loop
						// at the end then runs this thread's message queue after the requests are
						// sent.
						Looper.prepare();
						BaoBiaoMainActivity baobiaoMain = (BaoBiaoMainActivity) getActivity();
						if (baobiaoMain != null) {
							baobiaoMain.startConnect();
							// Each element is a two-item array holding a start and an end. A range
							// split into three pieces gives three sendData calls. Each call uses
							// the same vehicle id and name with the arguments "0", start, end,
							// "false", "0".
							List<String[]> time = TimeUnit.instance
									.compareTimeByDay(dateText.getText()
											.toString(), timeText.getText()
											.toString());
							// 按天拆分时间段，逐段发送油耗查询
							for (int i = 0; i < time.size(); i++) {
								baobiaoMain
										.sendData(
												DBCmdKey.DB_Vehciles_FUEL,
												new String[] {
														app.node.getVehcile().id
																+ "",
														app.node.getVehcile().sOwnerName,
														"0", time.get(i)[0],
														time.get(i)[1],
														"false", "0" });
								Log.e(TAG,
										"Time: " + time.get(i)[0] + "<>"
												+ time.get(i)[1]);
							}
						}
						Looper.loop();
					}
				}).start();
			}
			break;

		case R.id.query_vehteam_text:// 选择车组
			// A new group popup is built on every tap, whereas the vehicle popup below is created
			// once and reused. Both popups are anchored on the group field and fill both fields
			// from the chosen node.
			VehicleListSecletPop vehicleTeamListSecletPop = new VehicleListSecletPop(
					getActivity(), dm);
			vehicleTeamListSecletPop.showVehicleListPop(vehTeamText,
					new VehicleListSecletPop.VehcileListPopInterface() {

						@Override
						public void callback(TreeNode node) {
							if (node != null) {
								if (node.getParent() != null) {
									vehTeamText.setText(node.getParent()
											.getVehcileTeam().sTeamName);
								}
								vehText.setText(node.getVehcile().sOwnerName);
							}
						}
					});
			break;
		case R.id.query_veh_text:// 选择车辆
			if (vehicleListSecletPop == null) {
				vehicleListSecletPop = new VehicleListSecletPop(getActivity(), dm);
			}
			vehicleListSecletPop.showVehicleListPop(vehTeamText,
					new VehicleListSecletPop.VehcileListPopInterface() {

						@Override
						public void callback(TreeNode node) {
							if (node != null) {
								if (node.getParent() != null) {
									vehTeamText.setText(node.getParent()
											.getVehcileTeam().sTeamName);
								}
								vehText.setText(node.getVehcile().sOwnerName);
							}
						}
					});
			break;
		case R.id.query_start_time_text:// 开始时间
			if (timeWheelDialog == null) {
				timeWheelDialog = new TimeWheelDialog(getActivity());
			}
			// Cleared so that a date from an earlier pick cannot carry over. The first callback
			// stores the chosen date and then opens the time wheel, and the field becomes the
			// date, a space and the time. A null result at either step leaves the field unchanged.
			allTime = "";
			timeWheelDialog.showDatePiker(dateText.getText().toString(),
					new TimeWheelDialog.OnTimePikerCallBack() {

						@Override
						public void callBack(String time) {
							if (time != null) {
								allTime = time;
								timeWheelDialog.showTimePiker(dateText.getText()
										.toString(), new TimeWheelDialog.OnTimePikerCallBack() {

									@Override
									public void callBack(String time) {
										if (time != null) {
											dateText.setText(allTime + " "
													+ time);
										}
									}
								});
							}
						}
					});
			break;
		case R.id.query_end_time_text:// 结束时间
			if (timeWheelDialog == null) {
				timeWheelDialog = new TimeWheelDialog(getActivity());
			}
			// Uses the same two-step pick as the start time, but writes into the end field.
			allTime = "";
			timeWheelDialog.showDatePiker(timeText.getText().toString(),
					new TimeWheelDialog.OnTimePikerCallBack() {

						@Override
						public void callBack(String time) {
							if (time != null) {
								allTime = time;
								timeWheelDialog.showTimePiker(timeText.getText()
										.toString(), new TimeWheelDialog.OnTimePikerCallBack() {

									@Override
									public void callBack(String time) {
										if (time != null) {
											timeText.setText(allTime + " "
													+ time);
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
	 * 检查数据是否完整
	 */
	boolean checkDataFormat() {
		// Returns true only when both checks pass. Otherwise it shows a toast for the first check
		// that fails and returns false.
		boolean flag = false;
		if (vehText.getText().toString() == null
				|| vehText.getText().toString().equals("")) {
			Toast.makeText(getActivity(), R.string.veh_select_error,
					Toast.LENGTH_SHORT).show();
		} else if (TimeUnit.instance.compareTime(dateText.getText().toString(),
				timeText.getText().toString()) == false) {
			Toast.makeText(getActivity(), R.string.date_select_error,
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
}
