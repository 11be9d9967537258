/*
 * Builds the mileage report query screen: team, vehicle, start and end time fields, plus fuel-use,
 * fuel-price and correction-factor fields. initQueryView fills these fields from the application's
 * current node, from TimeUnit's previous and current times, and from the figures LoginSaveTools
 * returns. Pressing query first runs checkDataFormat. It then starts a new thread that saves the
 * three figures, hands them to BaoBiaoMainActivity, calls startConnect and sends one
 * DB_Vehciles_Mile request per time pair from compareTimeByDay. The selection popups and the
 * two-step date/time dialog only rewrite the text fields.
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

public class MileageQueryFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener{
	public static final String TAG = MileageQueryFragment.class.getSimpleName();

	EditText vehTeamText;			//车队
	EditText vehText;				//车辆
	EditText dateText;				//日期
	EditText timeText;				//时间
	Button queryBtn;				//查询按钮
	
	String nowTime;					//当前时间
	
	VehicleListSecletPop vehicleListSecletPop;		//显示车辆列表 pop
	TimeWheelDialog timeWheelDialog;				//时间选择dialog
	/**
	 * Created on first use, either in initQueryView or in the query thread; reads and stores the
	 * three fuel figures.
	 */
	LoginSaveTools ltool;
	App app;
	/**
	 * Metrics of the host window's display, filled in onCreateView and passed to each
	 * VehicleListSecletPop.
	 */
	DisplayMetrics dm;
	/**
	 * Holds the date half of a pick until the time dialog returns; reset to empty whenever a
	 * picker opens and shared by the start and end fields.
	 */
	String allTime;
	
	EditText	oilText;				//百公里耗油量(L)
	EditText	priceText;				//油价(元/L)
	EditText	corrText;			    //修正系数
	
	ImageView	query_oiluse_clear_btn;
	ImageView	query_oilprice_clear_btn;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application object carries node, the selected tree node, which prefills the fields
		// and supplies the vehicle id and TaxiNo for every request.
		app = (App)getActivity().getApplication();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view = inflater.inflate(R.layout.baobiao_mileage_query_view, null);
		initQueryView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		// getActivity() is null once the fragment is detached, so the title is only set while
		// attached.
		BaoBiaoMainActivity mainActivity = (BaoBiaoMainActivity)getActivity();
		if(mainActivity != null) {
			mainActivity.setTopBarCenterText(R.string.main_baobiao_mile);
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
		
		// Prefill happens only for a vehicle node; a team node leaves both fields as laid out, and
		// the team name is written only when the vehicle has a parent node.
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
		nowTime = TimeUnit.instance.getNowTime();
		dateText.setText(TimeUnit.instance.getPreTime());
		timeText.setText(nowTime);
		
		oilText = (EditText)view.findViewById(R.id.query_oiluse_text);
		priceText = (EditText)view.findViewById(R.id.query_oilprice_text);
		corrText = (EditText)view.findViewById(R.id.query_corr_text);
		
		// Each fuel field moves its cursor to the end when focused; see onFocusChange.
		oilText.setOnFocusChangeListener(this);
		priceText.setOnFocusChangeListener(this);
		corrText.setOnFocusChangeListener(this);
		
		if(ltool == null){
			ltool =  new LoginSaveTools(getActivity());
		}
		
		// The stored figures are read by position: index 0 fills fuel use, 1 the price and 2 the
		// correction, the same order in which the query passes them to saveMileage.
		List<String> listStr = ltool.getMileage();
		
		oilText.setText(listStr.get(0));
		priceText.setText(listStr.get(1));
		corrText.setText(listStr.get(2));
		
		query_oiluse_clear_btn = (ImageView)view.findViewById(R.id.query_oiluse_clear_btn);
		query_oilprice_clear_btn = (ImageView)view.findViewById(R.id.query_oilprice_clear_btn);
		
		query_oiluse_clear_btn.setOnClickListener(this);
		query_oilprice_clear_btn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.query_btn:
			//查询
			if(checkDataFormat()){
				// The request runs on its own thread. Looper.prepare gives that thread a message
				// queue, so code called on it that needs a Looper can run, and Looper.loop at the
				// end keeps the thread serving that queue until its looper is quit.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();

						// The activity is read again inside the thread; if the fragment is
						// detached by then, nothing is saved or sent.
						BaoBiaoMainActivity baobiaoMain = (BaoBiaoMainActivity)getActivity();
						if(baobiaoMain != null){
							
							
							// An empty field counts as 0.0. checkDataFormat has already refused
							// text that is not a number.
							double oiluse = 0.0d;
							if(oilText.getText().length()==0){
								oiluse = 0.0;
							}else{
								oiluse = Double.parseDouble(oilText.getText().toString());
							}
							double oilprice = 0.0d;
							if(priceText.getText().length() == 0){
								oilprice = 0.0;
							}else{
								oilprice = Double.parseDouble(priceText.getText().toString());
							}
							double corr = 0.0d;
							if(corrText.getText().length()==0){
								corr = 0.0;
							}else{
								corr = Double.parseDouble(corrText.getText().toString());
							}
							
							if(ltool == null){
								ltool =  new LoginSaveTools(getActivity());
							}
							
							// The figures are stored through LoginSaveTools and handed to the
							// activity before the connection starts and before any request goes
							// out.
							ltool.saveMileage(oiluse, oilprice, corr);
							baobiaoMain.setMileAgeData(oiluse, oilprice, corr);
							
							
							baobiaoMain.startConnect();
							// Each String[] from compareTimeByDay supplies a start time at [0] and
							// an end time at [1], and one request is sent per element. Every
							// request uses the vehicle id from app.node, a fixed "0" and the type
							// from getGprsType; an empty list sends nothing.
							List<String[]> time = TimeUnit.instance.compareTimeByDay(dateText.getText().toString(), timeText.getText().toString());
							for(int i=0; i < time.size(); i++){
								baobiaoMain.sendData(DBCmdKey.DB_Vehciles_Mile,new String[]{
										app.node.getVehcile().id+"", time.get(i)[0], time.get(i)[1], "0", getGprsType(app.node.getVehcile().TaxiNo)+""
								});
							}
							
						}
						Looper.loop();
					}
				}).start();
			}
			
			break;
		case R.id.query_oiluse_clear_btn:
			//清空百公里耗油量
			oilText.setText("");
			break;
		case R.id.query_oilprice_clear_btn:
			//清空油价
			priceText.setText("");
			
			break;
			
		// The team field opens a fresh popup on each click, while the vehicle field reuses one
		// cached popup; both callbacks ignore a null node and write the chosen node's team and
		// vehicle names the same way.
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
		// Picking is two steps. The date dialog opens from the current text and its result is kept
		// in allTime; the time dialog then opens, and the field becomes the date, a space and the
		// time. A null result at either step leaves the field unchanged.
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
		// A query needs a non-empty vehicle name, a start/end pair that compareTime accepts, and a
		// number or nothing in each fuel figure. On failure a toast is shown and nothing is sent.
		if(vehText.getText().toString() == null || vehText.getText().toString().equals("")){
			Toast.makeText(getActivity(), R.string.veh_select_error, Toast.LENGTH_SHORT).show();
			return false;
		}else if(!TimeUnit.instance.compareTime(dateText.getText().toString(), timeText.getText().toString())){
			Toast.makeText(getActivity(), R.string.date_select_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The query reads an empty fuel, price or correction field as 0.0; any other text must be
		// a number.
		try {
			for(EditText editText : new EditText[]{oilText, priceText, corrText}){
				if(editText.getText().length() != 0){
					Double.parseDouble(editText.getText().toString());
				}
			}
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "请输入数字", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 根据硬件名称获取当前硬件的类型
	 * @param TaxiNo
	 * @return
	 */
	int getGprsType(String TaxiNo){
		// Starts from 0x0080, which is also the result for a null TaxiNo or any unlisted name.
		// Matching is exact and case-sensitive, and each listed name is accepted with or without
		// the 型 suffix.
		int iCmdID = 0x0080;
		if(TaxiNo != null){
			if(TaxiNo.equals("GPRS_DB44型")||TaxiNo.equals("GPRS_DB44")||TaxiNo.equals("DB44")){
				iCmdID = 0xA500;
			}else if(TaxiNo.equals("GPRS_TQ型")||TaxiNo.equals("GPRS_CX型")||TaxiNo.equals("GPRS_TQ")||TaxiNo.equals("GPRS_CX")){
				iCmdID = 0xAA2A;
			}else if(TaxiNo.equals("GPRS_GB型")||TaxiNo.equals("GPRS_GB")){
				// 0x0080 | 0x00AA equals 0x00AA (170), because bit 0x80 is already set in 0xAA and
				// the OR adds nothing.
				iCmdID = 0x0080 | 0x00AA;
			}
		} 
		return iCmdID;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus the cursor moves to the end of the text, so typing appends to the shown
		// value; losing focus does nothing.
		if(hasFocus){
			if(v instanceof EditText){
				EditText editText = (EditText)v;
				editText.setSelection(editText.getText().length());
			}
		}
	}
	
}
