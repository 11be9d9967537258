/*
 * Shows a detail screen for one vehicle or vehicle team as a single sectioned list. onCreate takes
 * the node from the launching intent, falling back to the one held by App. Each set...DataSouce
 * method then appends a header placeholder plus label and value rows to the shared list, and
 * records the placeholder's index with its section title. VehicleInfoAdapter reads both
 * collections: indexes found in the title map render as disabled headers, and every other index
 * renders as a name and value row. Tapping a positioning, vehicle or alarm status row opens a
 * centered popup with the full text, and getOil turns a raw fuel reading into a volume using the
 * FuelBean calibration table.
 */
package com.beldetec.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.FuelBean;
import com.beldetec.main.model.VehMenu;
import com.beldetec.main.model.history.HistoryBean;
import com.beldetec.main.model.vehicle.TreeNode;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆信息
 */
public class VehicleInfoActivity extends Activity{
		
	/**
	 * Application object holding the shared state read here: the fallback node, the login mode,
	 * center data, history data and fuel tables.
	 */
	App app;
	
	DisplayMetrics dm;
	
	ListView parrentList;
	
	ImageView left_btn;
	ImageView right_btn;
	
	RelativeLayout mainRl;
	
	TextView text;

	/**
	 * Prints at most four decimals and drops trailing zeros, so a rounded fuel value of 15.0 shows
	 * as "15".
	 */
	DecimalFormat df = new DecimalFormat("#.####");
	
	PopupWindow pw;
	
	/**
	 * Maps a position in list to the section title shown there; the row stored at that position is
	 * only a placeholder.
	 */
	HashMap<Integer, String> sectionTitleSouce;
	
	List<VehMenu> list;
	
	/**
	 * Team or vehicle whose details are shown; it may stay null, in which case every section is
	 * skipped and the title is left as the layout sets it.
	 */
	TreeNode node;
	
	@SuppressLint("UseSparseArrays")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.vehicle_list_info_view);
		app=(App)VehicleInfoActivity.this.getApplication();
		// The intent extra wins; App.node is used only when the extra is absent.
		node=(TreeNode) getIntent().getSerializableExtra("TreeNode");
		if(node==null){
			node=app.node;
		}
		// The screen size must be read before initPopupWindow, which sizes the popup from it.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initPopupWindow();
		initTopbar();
		initListView();
		// Both collections must exist before the data methods run, since each one keys its header
		// on list.size().
		list=new ArrayList<VehMenu>();
		sectionTitleSouce=new HashMap<Integer, String>();
		
		// The call order fixes the section order on screen: team, vehicle, fuel, real-time,
		// history.
		setVehTeamDataSouce();	//车队信息
		setVehcileDataSouce();	//车辆信息
		setFuelDataSouce();
		setVehCenterDataSouce();//实时数据
		setVehHistoryDataSouce();//历史数据
		// The adapter keeps references to this same list and map, so the indexes recorded above
		// stay aligned with its rows.
		parrentList.setAdapter(new VehicleInfoAdapter(this, sectionTitleSouce, list));
		
		parrentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header rows are disabled by the adapter, so position here is always a data row of
				// list.
				String info = list.get(position).getInfo();
				
				// Line breaks are removed so the popup shows the value as one run after its label;
				// a null info skips the popup below.
				if (info != null) {
					info = info.replace("\r\n", "");
					info = info.replace("\r", "");
					info = info.replace("\n", "");
				}
				
				// Only these three status rows open the popup, and taps on other rows do nothing.
				// The isShowing check keeps a second tap from reopening a popup that is already on
				// screen.
				if (list.get(position).getName() == R.string.bean_state_position) {
					if (pw != null && !pw.isShowing() && info != null) {
						text.setText(getString(R.string.bean_state_position)
								+ ":\r\n" + info);
						pw.showAtLocation(parrentList,
								Gravity.CENTER, 0, 0);
					}
				} else if (list.get(position).getName() == R.string.bean_state_veh) {
					if (pw != null && !pw.isShowing() && info != null) {
						text.setText(getString(R.string.bean_state_veh) + ":\r\n"
								+ info);
						pw.showAtLocation(parrentList,
								Gravity.CENTER, 0, 0);
					}
				} else if (list.get(position).getName() == R.string.bean_state_warn) {
					if (pw != null && !pw.isShowing() && info != null) {
						text.setText(getString(R.string.bean_state_warn) + ":\r\n"
								+ info);
						pw.showAtLocation(parrentList,
								Gravity.CENTER, 0, 0);
					}
				}
			}
		});


	}
	
	void initTopbar(){
		View include_view=findViewById(R.id.topbar_include);
		left_btn=(ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn=(ImageView) include_view.findViewById(R.id.topBar_right_btn);
		TextView title_text=(TextView) include_view.findViewById(R.id.topBar_center_text);
		if(node!=null){
			if(node.isTeam){
				title_text.setText(node.getVehcileTeam().sTeamName);
			}else{
				title_text.setText(node.getVehcile().sOwnerName);
			}
			
		}
		// The back icon is shown on the left and closes this screen when tapped.
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		// The right button is kept in the layout but hidden.
		right_btn.setVisibility(View.INVISIBLE);
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VehicleInfoActivity.this.finish();
			}
		});
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
			}
		});
	}
	void initListView(){
		parrentList=(ListView) findViewById(R.id.list);
		// A transparent selector hides the pressed highlight on rows.
		parrentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	//=====================数据集======================================================================
	void setVehTeamDataSouce(){
		// A team node shows its own team; a vehicle node shows its parent's team, and no team
		// section is added when it has no parent.
		if(node!=null){
			if(node.isTeam){
				// The header key is the index the placeholder row is about to take, for example 0
				// when this is the first section.
				sectionTitleSouce.put(list.size(), getString(R.string.vehteam_info));
				list.add(new VehMenu(R.string.app_name, ""));//车队信息
				list.add(new VehMenu(R.string.vt0_iTeamID, node.getVehcileTeam().iTeamID+""));
				list.add(new VehMenu(R.string.vt1_sTeamName, node.getVehcileTeam().sTeamName));
				list.add(new VehMenu(R.string.vt3_contact, node.getVehcileTeam().contact));
				list.add(new VehMenu(R.string.vt7_updateTime, node.getVehcileTeam().updateTime));
			}else{
				if(node.getParent()!=null){
					sectionTitleSouce.put(list.size(), getString(R.string.vehteam_info));
					list.add(new VehMenu(R.string.app_name, ""));//车队信息
					list.add(new VehMenu(R.string.vt0_iTeamID, node.getParent().getVehcileTeam().iTeamID+""));
					list.add(new VehMenu(R.string.vt1_sTeamName, node.getParent().getVehcileTeam().sTeamName));
					list.add(new VehMenu(R.string.vt3_contact, node.getParent().getVehcileTeam().contact));
					list.add(new VehMenu(R.string.vt7_updateTime, node.getParent().getVehcileTeam().updateTime));
				}
			}
		}
	}
	void setVehcileDataSouce(){
		if(node!=null){
			if(!node.isTeam){
				// Logins by vehicle see only ID, IP address, owner name, taxi number and team ID;
				// other logins see all fourteen fields.
				if(!app.isLoginByVeh){
					sectionTitleSouce.put(list.size(), getString(R.string.vehcile_info));
					list.add(new VehMenu(R.string.app_name, ""));//车辆信息
					list.add(new VehMenu(R.string.veh0_id,node.getVehcile().id+""));//ID
					list.add(new VehMenu(R.string.veh1_Deviceid, node.getVehcile().Deviceid));//Deviceid
					list.add(new VehMenu(R.string.veh2_sIpAddress, node.getVehcile().sIpAddress));//sIpAddress
					list.add(new VehMenu(R.string.veh3_sOwnerName, node.getVehcile().sOwnerName));//sOwnerName
					list.add(new VehMenu(R.string.veh4_sDeCph,node.getVehcile().sDeCph));//sDeCph
					list.add(new VehMenu(R.string.veh5_name, node.getVehcile().name));//name
					list.add(new VehMenu(R.string.veh6_tcp, node.getVehcile().sTcpType));//sTcpType
					list.add(new VehMenu(R.string.veh7_TaxiNo, node.getVehcile().TaxiNo));//TaxiNo
					list.add(new VehMenu(R.string.veh8_vehicletype, node.getVehcile().sVehicleType));//sVehicleType
					list.add(new VehMenu(R.string.veh9_vehicleDeCph, node.getVehcile().sVehicleCph));//sVehicleCph
					list.add(new VehMenu(R.string.veh10_addtime, node.getVehcile().sAddTime));//sAddTime
					list.add(new VehMenu(R.string.veh11_sOwnerNo, node.getVehcile().sOwnerNo));//sOwnerNo
					list.add(new VehMenu(R.string.veh12_iTeamID, node.getVehcile().iTeamID+""));//iTeamID
					list.add(new VehMenu(R.string.veh13_updatetime, node.getVehcile().sUpdateTime));//sUpdateTime
				}else{
					sectionTitleSouce.put(list.size(), getString(R.string.vehcile_info));
					list.add(new VehMenu(R.string.app_name, ""));//车辆信息
					list.add(new VehMenu(R.string.veh0_id,node.getVehcile().id+""));//ID
					list.add(new VehMenu(R.string.veh2_sIpAddress, node.getVehcile().sIpAddress));//sIpAddress
					list.add(new VehMenu(R.string.veh3_sOwnerName, node.getVehcile().sOwnerName));//sOwnerName
					list.add(new VehMenu(R.string.veh7_TaxiNo, node.getVehcile().TaxiNo));//TaxiNo
					list.add(new VehMenu(R.string.veh12_iTeamID, node.getVehcile().iTeamID+""));//iTeamID
				}
			}
		}
	}
	void setVehCenterDataSouce(){
		if(node!=null){
			if(!node.isTeam){
				// Prefers the data attached to the node, otherwise looks it up in App.center_data
				// by the vehicle's sIpAddress. With neither, the real-time section is left out.
				CenterDataBean cdb=node.getCdb();
				if(cdb==null){
					
					FieldSet_Center fc=app.center_data.get(node.getVehcile().sIpAddress);
					if(fc!=null){
						cdb=(CenterDataBean)fc.FieldContext;
					}
				}
				if(cdb!=null){
					sectionTitleSouce.put(list.size(), getString(R.string.centerdata_info));
					list.add(new VehMenu(0, ""));//实时数据
					list.add(new VehMenu(R.string.bean_lat, cdb.lat+""));//纬度
					list.add(new VehMenu(R.string.bean_lon, cdb.lon+""));//经度
					list.add(new VehMenu(R.string.bean_speed, cdb.getSpeed(this)));//速度  getSpeed(this)
					list.add(new VehMenu(R.string.bean_direction, cdb.getDir(this)));//方向
					list.add(new VehMenu(R.string.bean_mileage, cdb.getMile(this)));//里程
					// Online state is shown as localized text rather than a boolean.
					list.add(new VehMenu(R.string.bean_state_online, cdb.isOnline()?getString(R.string.bean_state_online_true):getString(R.string.bean_state_online_false) ));//在线离线
					list.add(new VehMenu(R.string.bean_state_position, cdb.getState()));//定位状态
					list.add(new VehMenu(R.string.bean_state_veh, cdb.getVeh_State()));//车辆状态
					list.add(new VehMenu(R.string.bean_state_warn, cdb.getWarn_State()));//报警状态
					list.add(new VehMenu(R.string.bean_state_state, cdb.getPosition_what(this)));//默认状态
					list.add(new VehMenu(R.string.bean_time, cdb.getTime()));//时间
				}
			}
		}
	}
	void setVehHistoryDataSouce(){
		if(node!=null){
			if(!node.isTeam){
				// History comes from App.history_Bean rather than from the node, so it is shown
				// for any vehicle node while that bean is set.
				HistoryBean historyBean=app.history_Bean;
				if(historyBean!=null){
					sectionTitleSouce.put(list.size(), getString(R.string.main_history));
					list.add(new VehMenu(0, ""));//历史数据
					list.add(new VehMenu(R.string.bean_lat, historyBean.his_latitude+""));//纬度
					list.add(new VehMenu(R.string.bean_lon, historyBean.his_longitude+""));//经度
					list.add(new VehMenu(R.string.bean_speed, historyBean.getSpeed(this)));//速度  getSpeed(this)
					list.add(new VehMenu(R.string.bean_direction, historyBean.getHis_dir(this)));//方向
					list.add(new VehMenu(R.string.bean_mileage, historyBean.getMile(this)));//里程
					list.add(new VehMenu(R.string.bean_state_position, historyBean.getHis_Posi(this)));//定位状态
					list.add(new VehMenu(R.string.bean_state_veh, historyBean.his_state));//车辆状态
					list.add(new VehMenu(R.string.bean_state_warn, historyBean.getWarn(this)));//报警状态
					list.add(new VehMenu(R.string.bean_time, historyBean.his_date));//时间
				}
			}
		}
	}
	
	public void setFuelDataSouce(){
		if(node!=null){
			if(!node.isTeam){
				// Same lookup as in setVehCenterDataSouce; without real-time data no fuel section
				// is added at all.
				CenterDataBean cdb=node.getCdb();
				if(cdb==null){
					
					FieldSet_Center fc=app.center_data.get(node.getVehcile().sIpAddress);
					if(fc!=null){
						cdb=(CenterDataBean)fc.FieldContext;
					}
				}
				if(cdb!=null){
					// The calibration table is fetched by the vehicle's owner name. When there is
					// none, the section still appears, with "0.0".
					FuelBean fuelBean=app.GetFuelData(node.getVehcile().sOwnerName);
					if(fuelBean!=null){
						sectionTitleSouce.put(list.size(), getString(R.string.fuel));
						list.add(new VehMenu(0, ""));//燃油
						double oil = 0;
						//===========================================计算油量=====================================================
						oil = getOil(cdb, fuelBean);
						//===========================================#计算油量=====================================================
						oil = new BigDecimal(oil).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						list.add(new VehMenu(R.string.fuel_oil, df.format(oil) ));//燃油体积
					}else{
						sectionTitleSouce.put(list.size(), getString(R.string.fuel));
						list.add(new VehMenu(0, ""));//燃油
						list.add(new VehMenu(R.string.fuel_oil, "0.0" ));//燃油体积
					}
				}
			}
		}
	}
	/**
	 * 计算并返回当前油量
	 */
	public double getOil(CenterDataBean cdb,FuelBean fuelBean){
		// Works on paired lists: fuel_degree_list holds readings and fuel_oil_list the matching
		// volumes, with degrees rising. A zero reading or an empty table gives 0.
		double oil=0;
		
		if(cdb.oilUse==0){//no oil return
			return oil;
		}
		//如果没有设置任何刻度
		if(fuelBean.fuel_oil_list.size()==0){
			return oil;
		}
		//油量原始数据为比例值
		if (cdb.isRatio) {
			// A ratio reading scales linearly: oilUse times the last volume, divided by the degree
			// at that same index.
			oil = cdb.oilUse	* fuelBean.fuel_oil_list.get(fuelBean.fuel_oil_list.size() - 1).doubleValue()
					/ fuelBean.fuel_degree_list.get(fuelBean.fuel_oil_list.size() - 1).doubleValue();
			return oil;
		}
		//低于最小刻度时取最小油量
		if(fuelBean.fuel_degree_list.get(0).doubleValue()>cdb.oilUse){
			// Example with degrees 10, 50, 90 and volumes 5, 25, 45: a reading of 5 gives 5.
			oil=fuelBean.fuel_oil_list.get(0).doubleValue();//fuel_degree_list单调递增
			return oil;
		}
		//高于最大刻度时取最大油量
		if(fuelBean.fuel_degree_list.get(fuelBean.fuel_degree_list.size()-1).doubleValue()<=cdb.oilUse){
			// With the same table, a reading of 90 or more gives 45.
			oil=fuelBean.fuel_oil_list.get(fuelBean.fuel_oil_list.size()-1).doubleValue();
			return oil;
		}
		//刻度至少两个时进行插值运算
		if(fuelBean.fuel_degree_list.size()>=2){
			// Interpolation example, same table, reading 30: the first degree above 30 is 50 at
			// index 1, so oil = 25 - (50-30)*(25-5)/(50-10) = 25 - 10 = 15.
			double dOilSalce = cdb.oilUse;
			for(int iOilData = 0; iOilData < fuelBean.fuel_degree_list.size(); iOilData++){ 						
				if(fuelBean.fuel_degree_list.get(iOilData).doubleValue() > dOilSalce){
					// At index 0 there is no lower entry, so the slope comes from the segment up
					// to the next entry.
					if(iOilData==0){
						oil = fuelBean.fuel_oil_list.get(iOilData).doubleValue() -
								(fuelBean.fuel_degree_list.get(iOilData).doubleValue()
									- dOilSalce)
									* (fuelBean.fuel_oil_list.get(iOilData+1).doubleValue() - fuelBean.fuel_oil_list.get(iOilData).doubleValue())
									/ (fuelBean.fuel_degree_list.get(iOilData+1).doubleValue()-fuelBean.fuel_degree_list.get(iOilData).doubleValue());						    	  
					}else{
						// Otherwise the slope is taken from the segment that ends at this entry.
						oil = fuelBean.fuel_oil_list.get(iOilData).doubleValue() -
								(fuelBean.fuel_degree_list.get(iOilData).doubleValue()
									- dOilSalce)
									* (fuelBean.fuel_oil_list.get(iOilData).doubleValue() - fuelBean.fuel_oil_list.get(iOilData-1).doubleValue())
									/ (fuelBean.fuel_degree_list.get(iOilData).doubleValue()-fuelBean.fuel_degree_list.get(iOilData-1).doubleValue());
					}
					return oil;
				}
			}// end for
			// Reached only if the clamp above is removed: a reading equal to the highest degree then
			// finds no entry strictly greater. The value is projected from the point before last,
			// using the absolute slope of the segment below it.
			int iOilDataEnd = fuelBean.fuel_oil_list.size() -1;
			oil = fuelBean.fuel_oil_list.get(iOilDataEnd - 1).doubleValue()
					+ (dOilSalce - fuelBean.fuel_degree_list.get(iOilDataEnd - 1).doubleValue())
					* (Math.abs(fuelBean.fuel_oil_list.get(iOilDataEnd - 1).doubleValue() - fuelBean.fuel_oil_list
							.get(iOilDataEnd - 2).doubleValue()) / (fuelBean.fuel_degree_list
							.get(iOilDataEnd - 1).doubleValue() - fuelBean.fuel_degree_list
							.get(iOilDataEnd - 2).doubleValue()));
		}		
		return oil;
	}
	//=====================初始化点击弹出层======================================================================
	private void initPopupWindow() {
		// A single TextView is inflated once and reused for every popup; the click handler only
		// replaces its text.
		text=(TextView)getLayoutInflater().inflate(R.layout.text, null);
		//初始化PopWindow
		pw = new PopupWindow(VehicleInfoActivity.this);
		// Both sides follow the screen height; for example, 1920 pixels gives a popup 960 wide and
		// 768 high.
		pw.setWidth(dm.heightPixels/2);
		pw.setHeight(dm.heightPixels*2/5);
		pw.setAnimationStyle(R.style.PopupWindowAnimation);
		pw.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.rounded_corners_pop));
		
		pw.setContentView(text);
		pw.setTouchable(true);
		// Focusable together with outside touch lets a tap outside the popup dismiss it.
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.update();
	}
	//=====================ListView Adapter======================================================================
	class VehicleInfoAdapter extends BaseAdapter{
		
		/**
		 * Holds the views of the row bound last; it is reassigned on every getView call.
		 */
		ViewHolder holder;
		Context context;
		List<VehMenu> listSouce;
		HashMap<Integer, String> sectionTitleSouce;
		public VehicleInfoAdapter(Context context,HashMap<Integer, String> sectionTitleSouce,List<VehMenu> list){
			this.context=context;
			this.listSouce=list;
			this.sectionTitleSouce=sectionTitleSouce;
		}
		@Override
		public int getCount() {
			return listSouce.size();
		}
		@Override
		public Object getItem(int position) {
			return listSouce.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row ID is simply the position, since rows have no identity of their own.
			return position;
		}
		@Override  
		public boolean isEnabled(int position) {
			// Header positions are disabled, so they ignore taps and never reach the activity's
			// click handler.
			return sectionTitleSouce.containsKey(position) ? false : super.isEnabled(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and caches its views in a tag; a recycled row reuses
			// the cached holder.
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = inflater.inflate(com.beldetec.main.R.layout.vehicle_list_info_adapter, null);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.vheicle_list_info_title_layout);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.vheicle_list_info_content_layout);
				holder.titleText = (TextView) convertView.findViewById(R.id.vehicle_list_info_content_text_1);
				holder.detailText = (TextView) convertView.findViewById(R.id.vehicle_list_info_content_text_2);
				holder.setionText = (TextView) convertView.findViewById(R.id.vehicle_list_info_title_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Both layouts are toggled every time, because a recycled view may have been a header
			// or a content row before.
			if(sectionTitleSouce.containsKey(position)){
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.setionText.setText(sectionTitleSouce.get(position));
			}else{
				holder.titleLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				// getName is a string resource ID, so setText resolves it to localized text.
				holder.titleText.setText(listSouce.get(position).getName());
				String info = listSouce.get(position).getInfo();
				// A null value shows as an empty field.
				if(info == null){
					info = "";
				}
				holder.detailText.setText(info);
				holder.detailText.setSelected(true);
			}
			return convertView;
		}
		class ViewHolder {
			public RelativeLayout titleLayout;
			public RelativeLayout contentLayout;
			public TextView titleText;
			public TextView detailText;
			public TextView setionText;
		}
	}

	
}
