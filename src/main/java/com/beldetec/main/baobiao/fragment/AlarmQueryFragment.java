/*
 * Builds the alarm report query screen, where the user picks a vehicle, a start and end date-time
 * and one or more alarm types. Clicks on the fields open pickers that write their result back as
 * field text. The query button checks that text with checkDataFormat and then starts a worker
 * thread. That thread has the hosting BaoBiaoMainActivity connect and send one DB_Vehciles_Warn
 * request per time segment. The vehicle id sent is read from the shared App node, not from the
 * text fields. The alarm types exist only as the comma-joined text of the type button.
 */
package com.beldetec.main.baobiao.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.baobiao.BaoBiaoMainActivity;
import com.beldetec.main.custom.wheelview.TimeWheelDialog;
import com.beldetec.main.model.App;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehicleListSecletPop;
import com.beldetec.main.unit.CustomMultipleChoiceView;
import com.beldetec.main.unit.TimeUnit;

import java.util.List;

@SuppressLint("SimpleDateFormat") public class AlarmQueryFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "AlarmQueryAlarmQuery";

	EditText vehTeamText;
	EditText vehText;
	EditText dateText; // 开始日期
	EditText timeText; // 结束日期
	Button type_query_btn; // 选择报警类型
	Button queryBtn; // 查询按钮
	String type_alarme = "";

	/**
	 * Created on first use and shared by both time fields; allTime holds the date from the first
	 * picker stage until the time stage returns.
	 */
	TimeWheelDialog timeWheelDialog;
	String nowTime;
	String allTime;

	App app;
	private PopupWindow typeSelectDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// dm must be filled here, before any click, because every vehicle popup is built with it.
		app = (App) getActivity().getApplication();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_alarm_query_view, null);
		initQueryView(view);
		return view;
	}

	@Override
	public void onResume() {
		// getActivity() is null once the fragment is detached, so the title is only set while
		// attached.
		BaoBiaoMainActivity baobiao = (BaoBiaoMainActivity) getActivity();
		if (baobiao != null) {
			baobiao.setTopBarCenterText(R.string.main_baobiao_alarm);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化查询view
	 * 
	 * @param view
	 */
	void initQueryView(View view) {
		// The four text fields sit inside the included query layout, while the two buttons are
		// looked up on the root view.
		View queryView = view.findViewById(R.id.query_view_include);
		vehTeamText = (EditText) queryView.findViewById(R.id.query_vehteam_text);
		vehText = (EditText) queryView.findViewById(R.id.query_veh_text);
		dateText = (EditText) queryView.findViewById(R.id.query_start_time_text);
		timeText = (EditText) queryView.findViewById(R.id.query_end_time_text);

		type_query_btn = (Button) view.findViewById(R.id.type_query_btn);
		queryBtn = (Button) view.findViewById(R.id.alarm_query_btn);

		// The fields act as buttons that open pickers, so no text cursor is shown.
		vehTeamText.setCursorVisible(false);
		vehText.setCursorVisible(false);
		dateText.setCursorVisible(false);
		timeText.setCursorVisible(false);

		vehTeamText.setOnClickListener(this);
		vehText.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);

		type_query_btn.setOnClickListener(this);
		queryBtn.setOnClickListener(this);

		// Fields are prefilled only when the shared node is a vehicle rather than a team; the team
		// name needs a parent node.
		if (app.node != null) {
			if (!app.node.isTeam) {
				if (app.node.getParent() != null)
					vehTeamText.setText(app.node.getParent().getVehcileTeam().sTeamName);
				vehText.setText(app.node.getVehcile().sOwnerName);
			}
		}

		// Default range runs from TimeUnit's previous time up to now.
		nowTime = TimeUnit.instance.getNowTime();
		dateText.setText(TimeUnit.instance.getPreTime());
		timeText.setText(nowTime);
	}

	DisplayMetrics dm;
	VehicleListSecletPop vehicleListSecletPop;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type_query_btn:
			// The array order fixes the index each choice has in the selection array that
			// showMutiChoiceDialog reads.
			showMutiChoiceDialog(
					new String[] { "超速报警", "劫警", "震动报警", "主电源掉电", "终端未定位", "偷油报警", "低电报警", "断电报警", "位移报警", "外电低电保护报警" },
					type_query_btn);
			break;
		case R.id.alarm_query_btn:
			// Empty button text means no alarm type was chosen.
			if (!type_query_btn.getText().toString().equals("")) {
				if (checkDataFormat()) {

					// Sending runs off the UI thread. Looper.prepare gives this thread a looper,
					// and Looper.loop then blocks it until that looper is quit.
					new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
							BaoBiaoMainActivity baobiaoMain = (BaoBiaoMainActivity) getActivity(); 
					        if (baobiaoMain != null) {
					            baobiaoMain.startConnect();
					            // 按天拆分查询时间段，逐段发送报警查询
					            List<String[]> lst = TimeUnit.instance.compareTimeByDay(dateText.getText().toString(),timeText.getText().toString());
					            // Each element supplies the start and end of one request, followed
					            // by the vehicle id from app.node and the joined type names.
					            for(int i=0; i < lst.size(); ++i){
					            	baobiaoMain.sendData(DBCmdKey.DB_Vehciles_Warn, new String[]{lst.get(i)[0], lst.get(i)[1], app.node.getVehcile().id+"", type_query_btn.getText().toString()});
					            }
					        } 
					        Looper.loop();
						} 
					}).start();
				} else {
					// checkDataFormat has already shown the specific reason, so this second toast
					// follows it.
					Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
				}
				break;
			} else {
				Toast.makeText(getActivity(), "请选择报警类型", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.query_vehteam_text:
			// A new team popup is built on every click, while the vehicle popup below is cached.
			// Both anchor to vehTeamText and fill the two fields the same way.
			VehicleListSecletPop vehicleTeamListSecletPop = new VehicleListSecletPop(getActivity(), dm);
			vehicleTeamListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {

				@Override
				public void callback(TreeNode node) {
					if (node != null) {
						if (node.getParent() != null)
							vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
						vehText.setText(node.getVehcile().sOwnerName);
					}
				}
			});
			break;
		case R.id.query_veh_text:
			if (vehicleListSecletPop == null)
				vehicleListSecletPop = new VehicleListSecletPop(getActivity(), dm);
			vehicleListSecletPop.showVehicleListPop(vehTeamText, new VehicleListSecletPop.VehcileListPopInterface() {

				@Override
				public void callback(TreeNode node) {
					if (node != null) {
						if (node.getParent() != null)
							vehTeamText.setText(node.getParent().getVehcileTeam().sTeamName);
						vehText.setText(node.getVehcile().sOwnerName);
					}
				}
			});
			break;
		case R.id.query_start_time_text:
			if (timeWheelDialog == null)
				timeWheelDialog = new TimeWheelDialog(getActivity());
			// Cleared so a date from an earlier pick cannot be joined to a new time.
			allTime = "";
			// Date picker first, seeded with the field's text. A non-null date opens the time
			// picker, and the field becomes "date time". A null result at either stage leaves the
			// field unchanged.
			timeWheelDialog.showDatePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
				@Override
				public void callBack(String time) {
					if (time != null) {
						allTime = time;
						timeWheelDialog.showTimePiker(dateText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
							@Override
							public void callBack(String time) {
								if (time != null) {
									dateText.setText(allTime + " " + time);
								}
							}
						});
					}
				}
			});
			break;
		case R.id.query_end_time_text:
			if (timeWheelDialog == null)
				timeWheelDialog = new TimeWheelDialog(getActivity());
			// Same two-stage pick as the start field, writing into the end field.
			allTime = "";
			timeWheelDialog.showDatePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
				@Override
				public void callBack(String time) {
					if (time != null) {
						allTime = time;
						timeWheelDialog.showTimePiker(timeText.getText().toString(), new TimeWheelDialog.OnTimePikerCallBack() {
							@Override
							public void callBack(String time) {
								if (time != null) {
									timeText.setText(allTime + " " + time);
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
	 * The popup is built only on the first call; later calls reuse it with the names and button
	 * captured then.
	 */
	private void showMutiChoiceDialog(final String[] typeNames, final Button typeQueryBtn) {
		if (typeSelectDialog == null) {
			final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_multiplechoice, null);
			final CustomMultipleChoiceView mutipleChoiceView = (CustomMultipleChoiceView) dialogView
					.findViewById(R.id.CustomMultipleChoiceView);
			mutipleChoiceView.setData(typeNames, null);
			mutipleChoiceView.deselectAll();
			mutipleChoiceView.setTitle("报警类型");
			// The last argument makes the popup focusable, so it takes touches until dismissed.
			typeSelectDialog = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mutipleChoiceView.setOnSelectedListener(new CustomMultipleChoiceView.onSelectedListener() {

				@Override
				public void onSelected(SparseBooleanArray sparseBooleanArray) {
					// The popup closes on every selection callback, including a null one, which
					// leaves the button text unchanged.
					typeSelectDialog.dismiss();
					if (sparseBooleanArray != null) {
						StringBuilder sb = new StringBuilder();
						// For example, with entries 0 and 2 true and 1 false, this builds
						// "超速报警,震动报警," before the trailing comma is cut.
						for (int i = 0; i < sparseBooleanArray.size(); i++) {

							if (sparseBooleanArray.get(i)) {
								sb.append(typeNames[i] + ",");
							}

						}
						// With nothing selected the button text becomes empty, and the query then
						// asks for a type.
						if (sb.length() > 0) {
							sb.deleteCharAt(sb.length() - 1);
						}
						typeQueryBtn.setText(sb.toString());
					}
				}
			});

		}

		// Anchored to the button: with no focused view (touch mode) getCurrentFocus() is null.
		typeSelectDialog.showAtLocation(typeQueryBtn, Gravity.CENTER, 0, 0);

	}

	/**
	 * Returns true only when a vehicle name is present and TimeUnit.compareTime accepts the start
	 * and end. The first check that fails shows its own toast.
	 */
	boolean checkDataFormat() {
		boolean ret = false;
		if (vehText.getText().toString() == null || vehText.getText().toString().equals("")) {
			Toast.makeText(getActivity(), R.string.veh_select_error, Toast.LENGTH_SHORT).show();
		} else {
			if (!TimeUnit.instance.compareTime(dateText.getText().toString(), timeText.getText().toString()))
				Toast.makeText(getActivity(), R.string.date_select_error, Toast.LENGTH_SHORT).show();
			else
				ret = true;

		}
		return ret;
	}
}
