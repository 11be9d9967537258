/*
 * Shows a list of vehicles currently in a warning state, built from the application's warning data
 * map and ordered by time with the newest first. Updates arrive either as handler messages or
 * through onCenterConnImp, which MainActivity calls once onResume has registered this fragment as
 * its warning receiver. Both paths rebuild the whole list and refresh the adapter. Each row shows
 * the owner name, warning state and time for the vehicle found by the bean's ip key, plus an icon
 * for warning, online or offline. Tapping a row or its image opens VehicleInfoActivity with a
 * TreeNode built for that vehicle.
 */
package com.beldetec.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.MainActivity;
import com.beldetec.main.R;
import com.beldetec.main.VehicleInfoActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.Vehicle;
import com.beldetec.main.model.vehicle.VehicleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VehicleWarnFragment extends Fragment implements View.OnClickListener,com.beldetec.main.MainActivity.CenterConnImp
{
	public final static String TAG="VehicleWarnFragment";
	
	ListView listView;
	
	VehicleListAdapter vehicleListAdapter;
	
	/**
	 * The adapter receives this same list object, and initDataSouce clears and refills it in
	 * place, so both always refer to one list.
	 */
	List<CenterDataBean> listSouce=new ArrayList<CenterDataBean>();
	List<Integer> currListPosition=new ArrayList<Integer>();
	
	/**
	 * Records the first visible row each time scrolling comes to rest.
	 */
	int currpositon;
	
	App app;
	/**
	 * Dispatches center messages by what: a login result shows a toast, a data message refreshes
	 * the warning list, and a DianMingSuc message may show a confirmation.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HandlerData.CenterLoginSuc:
				Toast.makeText(getActivity(), R.string.connect_suc, Toast.LENGTH_LONG).show();
				break;
			case HandlerData.CenterLoginFaile:
				// On login failure the center server connection is dismissed before the error
				// toast is shown.
				app.dismissCenterServer();
				Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_LONG).show();
				break;
			case HandlerData.CenterHandlerData:
				// The payload is expected to be a FieldSet_Center whose FieldContext holds the
				// CenterDataBean.
				if(msg.obj != null)
				{
					FieldSet_Center fc=(FieldSet_Center)msg.obj;
					CenterDataBean cdb=(CenterDataBean)fc.FieldContext;
					updateWarnData(cdb);
				}
				break;
			case HandlerData.DianMingSuc:
				Log.v("JJ", "DianMingSuc");
				// The toast is shown only when app.isDianMingSuc accepts the message's text form.
				if(app.isDianMingSuc(msg.obj.toString()))
				{
					Log.v("JJ", "点名数据成功返回");
					Toast.makeText(getActivity(), "点名数据成功返回", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// app is needed before initListView, because the adapter constructor reads the team and
		// vehicle sets from it.
		app=(App)getActivity().getApplication();
		View view=inflater.inflate(R.layout.vehicle_list_view, null);
		
		initListView(view);
		
		RelativeLayout searLayout=(RelativeLayout)view.findViewById(R.id.vehicle_list_search_layout);
		searLayout.setVisibility(View.GONE);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is filled here, after onCreateView has created the adapter around the same
		// list.
		initDataSouce();
	}
	
	@Override
	public void onResume() {
		MainActivity mainActivity=(MainActivity)getActivity();
		if(mainActivity!=null)
		{
			// Registering here routes MainActivity's warning callbacks to onCenterConnImp while
			// this fragment is showing.
			mainActivity.warnCenterConnImp=this;
			mainActivity.setTopBarCenterText(R.string.main_warn);
			mainActivity.showTopBarRightBtn(View.INVISIBLE, R.drawable.topbar_map_btn);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		MainActivity mainActivity=(MainActivity)getActivity();
		if(mainActivity!=null)
		{
			// On destroy the fragment asks the activity to remove its TAG entry.
			mainActivity.removeFragment(TAG);
		}
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId())
		{
		default:
			break;
		}
	}
	
	void initListView(View view)
	{
		listView=(ListView)view.findViewById(R.id.vehicle_list_include).findViewById(R.id.list);
	    vehicleListAdapter=new VehicleListAdapter(getActivity(),listSouce);
	    listView.setAdapter(vehicleListAdapter);
		initListener();
	}
	
	
	void initListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A row tap does the same as tapping the row's image: it opens the vehicle detail
				// screen.
				vehicleListAdapter.setOnclickToMenu(position);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					currpositon = listView.getFirstVisiblePosition();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	void initDataSouce()
	{
		listSouce.clear();
		// Only non-null beans flagged isWarn are taken from the map's values; the rest are
		// skipped.
		Iterator<FieldSet_Center> ito=app.getWarn_Data().values().iterator();
		while(ito.hasNext())
		{
			FieldSet_Center field=ito.next();
			CenterDataBean cdb=(CenterDataBean)field.FieldContext;
			if(cdb!=null && cdb.isWarn)
				listSouce.add(cdb);
		}
		// newest warnings first
		Comparator<Object> comparator = new ComparatorData();
		// Sorting ascending by time and then reversing gives descending order, e.g. times t1<t2<t3
		// sort to t1,t2,t3 and become t3,t2,t1.
		Collections.sort(listSouce, comparator);
		Collections.reverse(listSouce);
	}
	
	void updateWarnData(CenterDataBean cdb)
	{
		// Beans that are not warnings are ignored. The adapter is null before onCreateView, so
		// nothing is refreshed until then.
		if(cdb!=null && cdb.isWarn && vehicleListAdapter!=null)		
		{
			// The whole list is rebuilt from the application's warning map rather than merging the
			// incoming bean, so its data must already be in that map.
			initDataSouce();
			vehicleListAdapter.listNode=listSouce;
			vehicleListAdapter.notifyDataSetChanged();
		}	
	}
	
	class ComparatorData implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			// Both arguments are cast to CenterDataBean and ordered by their time values'
			// compareTo, so each time must be non-null.
			CenterDataBean cdb0 = (CenterDataBean) o1;
			CenterDataBean cdb1 = (CenterDataBean) o2;
			return cdb0.time.compareTo(cdb1.time);
		}
	}
	
	class VehicleListAdapter extends BaseAdapter
	{
		Context context;
		Handler handler;
		public List<CenterDataBean> listNode;
		
		int num;
		LayoutInflater inflater;
		ViewHolder holder = null;
		public boolean isCheckBoxVisibility = true;
		
		TreeNode treeNode;
		VehicleData data;
		
		public VehicleListAdapter(Context context,List<CenterDataBean> listNode)
		{
			this.context=context;
			this.listNode=listNode;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// VehicleData is built from the application's team and vehicle sets; setOnclickToMenu
			// uses it to attach the team to a vehicle node.
			data = new VehicleData(context,app.GetTeamSet(),app.GetVehSet());
		}
		
		public int getCount() {
			return listNode.size();
		}

		public CenterDataBean getItem(int position) {
			return listNode.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			Vehicle vehicle=null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no convertView is supplied.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.warn_list_adapter, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.vehicle_list_text1);
				holder.tv1 = (TextView) convertView.findViewById(R.id.vehicle_list_text2);
				holder.tv2 = (TextView) convertView.findViewById(R.id.vehicle_list_text3);
				holder.iv = (ImageView) convertView.findViewById(R.id.vehicle_list_image);
				holder.iv1=(ImageView)convertView.findViewById(R.id.vehicle_list_image1);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			 // The row's vehicle is looked up by the bean's ip key; when there is no vehicle, the
			 // texts are cleared.
			 vehicle=app.GetVehSet().get(listNode.get(position).ip);
			TreeNode node = new TreeNode(vehicle);
			node.isTeam = false;
			
			if (vehicle != null) {
				holder.tv.setText(context.getResources().getString(R.string.veh3_sOwnerName)+"："+vehicle.sOwnerName);
				holder.tv1.setText(context.getResources().getString(R.string.bean_state_warn)+"："+listNode.get(position).warn_State);
				holder.tv2.setText(context.getResources().getString(R.string.warn_time)+"："+listNode.get(position).getTime());
			} else {
				holder.tv.setText("");
				holder.tv1.setText("");
				holder.tv2.setText("");
			}
			
			// Icon choice follows onlineState, so a bean that is both warning and online still
			// shows the warning icon.
			int type=onlineState(getItem(position));
			if(type==1)
				holder.iv1.setBackgroundResource(R.drawable.vehicle_online1);
			else if(type==0)
				holder.iv1.setBackgroundResource(R.drawable.vehicle_offline1);
			else
				holder.iv1.setBackgroundResource(R.drawable.vehicle_warns);
			
			// The listener is set again on every bind, so a recycled row opens the position it
			// currently shows.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setOnclickToMenu(position);
				}
			});
			
			return convertView;
		}
		
		public void setOnclickToMenu(int position)
		{
			// The vehicle is found by the bean's ip key and wrapped in a TreeNode. The node is
			// linked to its team through data.setVehTeam and carries the bean. It is stored in
			// app.node and also sent as the "TreeNode" extra to VehicleInfoActivity.
			Vehicle vehicle=app.GetVehSet().get(listNode.get(position).ip);
			TreeNode node = new TreeNode(vehicle);
			node.isTeam = false;
			node = data.setVehTeam(data.getTeamNode(), node);
			CenterDataBean cdb=listNode.get(position);
			node.cdb=cdb;
			
			app.node=node;
			
			Intent in = new Intent();
			in.putExtra("TreeNode", node);
			in.setClass(context,VehicleInfoActivity.class);
			context.startActivity(in);
		}
		
		class ViewHolder {
			TextView tv;
			TextView tv1;
			TextView tv2;
			ImageView iv;
			ImageView iv1;
		}
		
		// 2 = warning, 1 = online, 0 = offline
		int onlineState(CenterDataBean cdb)
		{
			// A null bean counts as offline (0); isWarn is tested before isOnline, so a warning
			// always wins over online.
			int state=0;
			if(cdb!=null)
			{
				if(cdb.isWarn)
					state=2;
				else if(cdb.isOnline())
					state=1;
			}
			return state;
		}
	}

	/**
	 * Called directly by MainActivity after onResume registers this fragment; a data update
	 * follows the same path as the handler's CenterHandlerData case.
	 */
	public void onCenterConnImp(int type, Object obj) {
		switch (type)
		{
		case HandlerData.CenterHandlerData:
			if(obj != null)
			{
				FieldSet_Center fc=(FieldSet_Center)obj;
				CenterDataBean cdb=(CenterDataBean)fc.FieldContext;
				updateWarnData(cdb);
			}
			break;
			
		case HandlerData.DianMingSuc:
			Log.v("JJ", "VehicleWarnFragment点名成功");
			break;
		}
		
	}
	
	
}
