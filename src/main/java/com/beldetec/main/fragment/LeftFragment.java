/*
 * Builds the left drawer menu, which has a header with a rotating radar-scan image and two check
 * boxes (server connection and power-save mode) above a list of seven fixed entries. onCreate
 * fills listSouce, onCreateView inflates the header and list, and onActivityCreated attaches the
 * adapter, so the entries exist before the adapter reads them. Tapping an entry either swaps in a
 * cached fragment through MainActivity.changeFragment or starts another activity. onResume syncs
 * the check boxes from App and registers this fragment as MainActivity's leftMenuCenterConnImp, so
 * connection results reach onCenterConnImp, which recolours the radar frame.
 */
package com.beldetec.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.MainActivity;
import com.beldetec.main.R;
import com.beldetec.main.SettingActivity;
import com.beldetec.main.baobiao.BaoBiaoMainActivity;
import com.beldetec.main.map.MapMainActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类 <code>LeftFragment</code>
 * 显示车辆列表、地图中心、轨迹回放、车辆报警、报表管理、系统设置、退出系统等List左右抽屉按键信息的Fragment</p>
 * 
 */
public class LeftFragment extends Fragment implements View.OnClickListener,MainActivity.CenterConnImp{
	public final static String TAG="LeftFragment";
	View view;
	View headerView;
	LayoutInflater inflater,layoutInflater;
	/**
	 * Fixed menu entries; an entry's index is its ListView position minus one, because the header
	 * takes position 0.
	 */
	List<LeftMenubean> listSouce=new ArrayList<LeftMenubean>();
	 App app;
	 /**
	  * One menu row: title is the text shown in the row, and tag picks the branch in the
	  * item-click switch.
	  */
	 class LeftMenubean {
		 public LeftMenubean() {
		}
		 public LeftMenubean(String title,int tag) {
			 this.title=title;
			 this.tag=tag;
		}
		 public String title;
		 public int tag;
     }
	 ListView listView;
	 ImageView userBtn;
	 TextView userText;
	 CheckBox centerPowerCheckBtn;
	 CheckBox centerConnCheckBtn;
	 ImageView scanImage,scanImageBg;
	 /**
	  * Loaded once in initListHeadView and reused by openCenter to restart the scan spin.
	  */
	 Animation anim;
	 public static View headview;
	 /**
	  * The fragments are created on the first tap of their entry and kept, so reopening an entry
	  * hands the same instance to changeFragment.
	  */
	 VehicleListFragment vehicleListFragment;
	 HistoryQueryFragment historyQueryFragment;
	 VehicleWarnFragment vehicleWarnFragment;
	 
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   // App is fetched before initSouce; onCreateView fetches it again for when the view is
		   // rebuilt.
		   app=(App)getActivity().getApplication();
		   initSouce();
		super.onCreate(savedInstanceState);
	}
	boolean isShowDialog=true;
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // Kept because initListHeadView inflates the header with it, so it must be set before
	    // initListView runs.
	    layoutInflater=inflater;
		view=inflater.inflate(R.layout.menu_left, null);
		app=(App)getActivity().getApplication();
		
		initTopView(view);
		initListView(view);
		return view;
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		// Only ConneSuc checks the connection box; Connection and ConneFail both uncheck it, and
		// any other value leaves it as it was.
		if(app!=null){
			if(app.centerType==App.CenterType.ConneSuc){
				centerConnCheckBtn.setChecked(true);
			}else if(app.centerType==App.CenterType.Connection){
				centerConnCheckBtn.setChecked(false);
			}else if(app.centerType==App.CenterType.ConneFail){
				centerConnCheckBtn.setChecked(false);
			}
			centerPowerCheckBtn.setChecked(app.isOpenPowerModel);
			if(userText!=null) userText.setText("当前用户："+app.sUserName);
		}
		// Registration is repeated on every resume so that MainActivity routes connection
		// callbacks to this instance.
		MainActivity main=(MainActivity)getActivity();
		if(main!=null) main.leftMenuCenterConnImp=this;
		super.onResume();
	}
	/**
	 * 	顶端控件（账户文本/右侧按钮）
	 * @param view
	 */
	void initTopView(View view){
		userText=(TextView) view.findViewById(R.id.menu_left_top_usertext);
		userBtn=(ImageView) view.findViewById(R.id.menu_left_top_right_image);
	}
	/**
	 * 内容列表
	 * @param view
	 */
	void initListView(View view){
		listView=(ListView) view.findViewById(R.id.menu_left_list);
		listView.setSelected(true);
		initListHeadView();
		// The header is added here in onCreateView, before onActivityCreated sets the adapter,
		// which is the order ListView requires on older platform versions.
		listView.addHeaderView(headerView);
		initListener();
	}
	/**
	 * 内容列表上部扫描元件
	 */
	void initListHeadView(){
		headerView=layoutInflater.inflate(R.layout.menu_left_list_head_view, null);
		scanImageBg=(ImageView) headerView.findViewById(R.id.menu_left_scan_bg);
		scanImage=(ImageView) headerView.findViewById(R.id.menu_left_scan);
		// The animation is loaded only on the first header build; later rebuilds reuse it with the
		// same linear interpolator.
		if(anim==null){
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_rotate);
		anim.setInterpolator(new LinearInterpolator());
		}
		// The scan starts spinning as soon as the header exists and keeps spinning until
		// onCenterConnImp or closeCenter stops it.
		scanImage.clearAnimation();
		scanImage.startAnimation(anim);
		centerConnCheckBtn=(CheckBox)headerView.findViewById(R.id.menu_left_center_conn);
		centerPowerCheckBtn=(CheckBox)headerView.findViewById(R.id.menu_left_center_power);	
		centerConnCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   // A CheckBox toggles itself before onClick runs, so isChecked already reports the
			   // new state: unchecked means the user switched the connection off. The power box is
			   // disabled while disconnected.
			   if(!centerConnCheckBtn.isChecked()){
				   closeCenter();
				   centerPowerCheckBtn.setEnabled(false);
			   }else{
				   if(app!=null){
					   openCenter(true);
					   centerPowerCheckBtn.setEnabled(true);
				   }
			   }
			}
		});
		centerPowerCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   // The power box's new checked state decides between openPowerModel and
			   // closePowerModel; nothing happens when the fragment has no activity.
			   MainActivity mainActivity=(MainActivity)getActivity();
			   if(mainActivity!=null){
				   if(centerPowerCheckBtn.isChecked()){
					   Log.e(TAG, "开启省电模式.....");
					    mainActivity.openPowerModel();
				   }else{
					   mainActivity.closePowerModel();
				   }
			   }
			}
		});
	}
	/**
	 * 开启服务器连接
	 * @param isShowDialog
	 */
	public void openCenter(boolean isShowDialog){
		// The connect request goes through MainActivity, and the result arrives later through
		// onCenterConnImp. The radar frame and scan animation are reset even when no activity is
		// attached.
		MainActivity mainActivity=(MainActivity)getActivity();
		  if(mainActivity!=null){
			  mainActivity.openCenter(isShowDialog);
		  }
		  scanImageBg.setBackgroundResource(R.drawable.radar_scan_frame);
		  scanImage.setVisibility(View.VISIBLE);
		  scanImage.clearAnimation();
		  scanImage.startAnimation(anim);
	}
	/**
	 * 关闭服务器连接
	 */
	public void closeCenter(){
		  // Disconnects through App, forces power-save off in both the check box and the App flag,
		  // greys the radar and hides the scanner, then has MainActivity close power mode and
		  // cancel reconnection.
		  app.dismissCenterServer();
		  centerPowerCheckBtn.setChecked(false);
		  app.isOpenPowerModel=false;
		  if(!app.isOpenPowerModel){//置灰扫描背景
			  scanImageBg.setBackgroundResource(R.drawable.radar_scan_frame_black);
			  scanImage.clearAnimation();
			  scanImage.setVisibility(View.GONE);
		  }
		  MainActivity main=(MainActivity)getActivity();
		  if(main!=null){
			  main.closePowerModel();
			  main.cancelReConn();
		  }
	}
	/**
	 * 内容列表监听器
	 */
	void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				MainActivity mainActivity=(MainActivity)getActivity();
				// Position 0 is the header, so row positions run one ahead of the list index; the
				// first menu entry arrives as position 1, and a tap on the header does nothing.
				if(position<1)return;
				// The switch works on the entry's tag rather than the raw position. For example, a
				// tap at position 3 reads listSouce.get(2), whose tag 2 opens history playback.
				switch(listSouce.get(position-1).tag){
				case 0: 
					//车辆列表界面
					if(mainActivity!=null){
						if(vehicleListFragment==null){
							vehicleListFragment=new VehicleListFragment();
						}
						mainActivity.changeFragment("VehicleListFragment", vehicleListFragment,false);
					}
					break;
				case 1: 
					//地图中心UI
					if(app.selectedVeh.size()==0){
						Toast.makeText(getActivity(), "请选择车辆", Toast.LENGTH_LONG).show();
						return;
					};
				    Intent intent=new Intent(getActivity(), MapMainActivity.class);
					getActivity().startActivity(intent);
					break;
				case 2: 
				  //轨迹回放
				  if(app.isLoginByVeh&&!app.isLoginByVehGetUserSuc){
					  Toast.makeText(getActivity(), "抱歉，当前车牌未关联账户资料,此功能不可用", Toast.LENGTH_LONG).show();
					  return;
				  }
				  
				  if(mainActivity!=null){
						if(historyQueryFragment==null){
							historyQueryFragment=new HistoryQueryFragment();
						}
						mainActivity.changeFragment("HistoryQueryFragment", historyQueryFragment,false);
					}
					break;
				case 3: 
					//车辆报警
					if(mainActivity!=null){
						if(vehicleWarnFragment==null){
							vehicleWarnFragment=new VehicleWarnFragment();
						}
						mainActivity.changeFragment("VehicleWarnFragment", vehicleWarnFragment,false);
					}
					break;
				case 4: 
					//报表管理
					getActivity().startActivity(new Intent(getActivity(), BaoBiaoMainActivity.class));
					break;
					
				case 5: 
					//系统设置
					getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
					break;
				case 6: 
					//退出系统
					  getActivity().finish();
					  if(app!=null){
						 app.onTerminate();
					  }
					break;
				}
			}
		});
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// The adapter is built after onCreate has filled listSouce; the null check skips it when
		// no view was created.
		if(listView!=null)listView.setAdapter(new LeftMenuAdapter());
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * List数据源
	 */
	void initSouce(){
		// The tags 0 to 6 match the insertion order and the cases of the click switch.
		listSouce.add(new LeftMenubean("车辆列表", 0));
		listSouce.add(new LeftMenubean("地图中心", 1));
		listSouce.add(new LeftMenubean("轨迹回放", 2));
		listSouce.add(new LeftMenubean("车辆报警", 3));
		listSouce.add(new LeftMenubean("报表管理", 4));
		listSouce.add(new LeftMenubean("系统设置", 5));
		listSouce.add(new LeftMenubean("退出系统", 6));
	}
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * 列表适配器
	 *
	 */
	class LeftMenuAdapter extends BaseAdapter{
		ViewHolder holder;
		@Override
		public int getCount() {
			// The count covers only the menu entries; ListView adds the header itself, so adapter
			// positions start at the first entry while click positions are offset by one.
			return listSouce.size();
		}
		@Override
		public Object getItem(int position) {
			return listSouce.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row stores its ViewHolder in the view tag, and a reused row
			// reads it back instead of looking up the child views again.
			if(convertView==null){
			    holder=new ViewHolder();
			    // This is the inflater field, separate from layoutInflater, so it is fetched from
			    // the system service the first time a row is built.
			    if(inflater==null)
			        inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    convertView=inflater.inflate(R.layout.menu_list_adapter, null);
			    holder.titleText=(TextView) convertView.findViewById(R.id.left_list_adapter_title);
			    holder.image=(ImageView) convertView.findViewById(R.id.left_list_adapter_image);
			    convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Only the title is bound; the row image keeps whatever the layout sets.
			holder.titleText.setText(listSouce.get(position).title);
			return convertView;
		}
		class ViewHolder{
			TextView contentText;
			TextView titleText;
			ImageView image;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/*
	 * (non-Javadoc)
	 * @see com.beldetec.main.MainActivity.CenterConnImp#onCenterConnImp(int, java.lang.Object)
	 */
	@Override
	public void onCenterConnImp(int type, Object obj) {
		// Called by MainActivity with connection results and needs the header views, so it relies
		// on onCreateView having run. On login success the frame turns green, the scan stops, and
		// both boxes are enabled with the connection box checked. On failure the frame turns black
		// and the power box is disabled.
		switch (type) {
		case HandlerData.CenterLoginSuc:
			//开启
			   scanImageBg.setBackgroundResource(R.drawable.radar_scan_frame_green);
			   scanImage.clearAnimation();
			   scanImage.setVisibility(View.GONE);
			   centerConnCheckBtn.setChecked(true);
			   centerConnCheckBtn.setEnabled(true);
			   centerPowerCheckBtn.setEnabled(true);
			break;
		case HandlerData.CenterLoginFaile:
			//关闭
			   scanImageBg.setBackgroundResource(R.drawable.radar_scan_frame_black);
			   scanImage.clearAnimation();
			   scanImage.setVisibility(View.GONE);
			   centerConnCheckBtn.setChecked(false);
			   centerConnCheckBtn.setEnabled(true);
			   centerPowerCheckBtn.setEnabled(false);
			break;
		case HandlerData.DianMingSuc:
			//点名给出的结果
			Log.v("JJ", "LeftFragment点名成功"+obj.toString());
			// obj must be non-null here, because its string form is checked by App.isDianMingSuc
			// and a toast appears only when that returns true.
			if(app.isDianMingSuc(obj.toString())){
				Log.v("JJ", "LeftFragment点名成功");
				Toast.makeText(getActivity(), "点名数据成功返回", Toast.LENGTH_LONG).show();
			}			
			break;
		}	
	}
}
