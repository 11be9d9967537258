/*
 * Shows a popup listing the vehicles in app.selectedVeh, with a search box that filters them and a
 * close button. The popup and its views are built lazily on the first show, then an AsyncTask
 * copies each node from selectedVeh into listSouce and publishes it to the adapter on the UI
 * thread. On the first keystroke of a search, the shown list and scroll position are pushed onto
 * currentList and currListPosition. The shown list is then swapped for a fresh result list, and
 * clearing the text pops the saved list back through backParren. Tapping a row that has a
 * center_data entry dismisses the popup and passes the node to the OnMapVehicleChangedListener;
 * the adapter's remove callback drops the node and tells the same listener.
 */
package com.beldetec.main.map;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.custom.MyDialog;
import com.beldetec.main.fragment.imp.OnMapVehicleChangedListener;
import com.beldetec.main.model.App;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.Vehicle;
import com.beldetec.main.model.vehicle.VehicleListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**地图侧边车辆列表布局*/
@SuppressLint("HandlerLeak") 
public class MapVehicleListPop implements View.OnClickListener,VehicleListAdapter.OnMapRemoveVehicleImp{
	public static final String TAG = "MapVehicleListFragment";
	/**
	 * True while no search is active; search sets it false after saving the shown list once, and
	 * clearing the text or backParren sets it back, so one search session pushes one stack entry.
	 */
	boolean isSearchFirst = true;
	/**
	 * Full vehicle list filled by SelectVehicleListAsync; the adapter is pointed at this same list
	 * object, and onMapRemoveVehicleImp removes nodes from it.
	 */
	List<TreeNode> listSouce = new ArrayList<TreeNode>();
	/**
	 * Stack of lists saved by search and restored by backParren; each entry is pushed and popped
	 * together with the matching entry in currListPosition.
	 */
	List<List<TreeNode>> currentList=new ArrayList<List<TreeNode>>();
	List<Integer> currListPosition=new ArrayList<Integer>();
	VehicleListAdapter vehicleListAdapter;
	ListView listView;
	Dialog dialog_progress;
	TextView dialog_text;
	RelativeLayout search_layout; 
	ImageView clear_image,close_Image;
	EditText search_text;
	LayoutInflater inflater;
	App app;
	public OnMapVehicleChangedListener onMapVehicleChangedListener;
	DisplayMetrics dm;
	Context context;
	PopupWindow vehiclePop;
	
	/**
	 * Only stores references; the popup and its views are built later, on the first
	 * showMapVehicleListPop call, and the cast requires the application context to be an App.
	 */
	public MapVehicleListPop(Context context, OnMapVehicleChangedListener onMapVehicleChangedListener) {
		this.context = context;
		this.onMapVehicleChangedListener = onMapVehicleChangedListener;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (App)context.getApplicationContext();
	}
	
	//显示车辆列表
	public void showMapVehicleListPop(View parent) {
		// 先判断是否已经实例化,如果没有则先实例化
		if(vehiclePop == null){
			initPopWindow();
		}
		// Each call toggles the popup, so calling again while it is showing dismisses it.
		if (vehiclePop.isShowing()) {
			vehiclePop.dismiss();
		} else {
			vehiclePop.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 2, 2);
		}
	}
	
	void initPopWindow(){
		View contentView = inflater.inflate(R.layout.map_vehicle_list_view, null);
		vehiclePop = new PopupWindow(context);
		vehiclePop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        vehiclePop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        vehiclePop.setAnimationStyle(R.style.PopupWindowAnimation);
        Drawable d=context.getResources().getDrawable(R.drawable.wb_bg_messagebubble_green_across);
        vehiclePop.setBackgroundDrawable(d);
        vehiclePop.setContentView(contentView);
        vehiclePop.setTouchable(true);
        // Focusable lets the search EditText inside the popup take keyboard input, and outside
        // touches dismiss the popup.
        vehiclePop.setFocusable(true);
        vehiclePop.setOutsideTouchable(true);
        vehiclePop.update();
        
        // Views are set up before initDataSouce so the adapter already exists when the loaded
        // nodes are published to it.
        initSearchView(contentView);
        initListView(contentView);
        initDataSouce();
	}

	@Override
	public void onClick(View view) {
		// Clearing the text with the clear icon also ends a search, because afterTextChanged sees
		// empty text and calls backParren.
		switch (view.getId()) {
		case R.id.vehicle_list_search_image:
			 search_text.setText("");
			break;
			
		case R.id.map_vehicle_list_pop_close:
			vehiclePop.dismiss();
			break;
		}
	}
	
	void initSearchView(  View parent){

		 search_layout=( RelativeLayout ) parent.findViewById(R.id.vehicle_list_search_layout);
		 search_text=(EditText) parent.findViewById(R.id.vehicle_list_search_text);
		clear_image=(ImageView) parent.findViewById(R.id.vehicle_list_search_image);
		close_Image=(ImageView) parent.findViewById(R.id.map_vehicle_list_pop_close);
		clear_image.setOnClickListener(this);
		close_Image.setOnClickListener(this);
		search_text.clearFocus();
		// text keeps the trimmed content from before each change, and a search runs only when the
		// new content differs from it; for example, typing "A" into an empty box gives "" then
		// "A", so search("a") runs.
		search_text.addTextChangedListener(new TextWatcher() {
			 String text ;
			@Override
			public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
                if(text != null && !text.equals(s.toString())){
                	search(s.toString().toLowerCase());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int arg2,
					int arg3) {
				text=s.toString().trim();
			}
			@Override
			public void afterTextChanged(Editable editable) {
				
				// The clear icon is shown only while there is text; empty text ends a search, but
				// only if one ran.
				if(editable.length()>0){
					clear_image.setVisibility(View.VISIBLE);
					
				}else{
					clear_image.setVisibility(View.GONE);
					if(!isSearchFirst){
						// The flag is reset before backParren so that, if the setText("") inside
						// backParren re-enters this watcher, it does not pop a second time.
						isSearchFirst = true;
						backParren();
					}
				}
			}
		});
		
		search_text.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    try {          	
                        //隐藏输入法
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
                    }
                    catch (Exception e) {
                        //关闭出错不处理
                        e.printStackTrace();
                    }
                }
                // Returning false lets the EditText still handle the Enter key normally after the
                // keyboard is hidden.
                return false;
            }
        });
		
	}
	
	/**
	 * Matches msg as a lowercase substring of the owner name, IP address or TaxiNo of every node
	 * in app.selectedVeh; for example, "12" matches TaxiNo "A123". Deleting the last character
	 * calls search(""), which matches every node because indexOf("") is 0, and then
	 * afterTextChanged restores the saved list.
	 */
	void search(String msg){
		Log.i(TAG, "search  "+msg);
		if(isSearchFirst){
			isSearchFirst = false;
			currentList.add(vehicleListAdapter.listNode);
			currListPosition.add(currpositon);
		}
		List<TreeNode> SearchList = new ArrayList<TreeNode>();
		// The adapter is pointed at the empty result list first, so the view clears even when
		// nothing matches; later matches add to this same object, and the reassignment only
		// refreshes.
		vehicleListAdapter.listNode = SearchList;
		vehicleListAdapter.notifyDataSetChanged();
		Iterator<TreeNode> it = app.selectedVeh.values().iterator();
		while (it.hasNext()) {
			TreeNode node = it.next();
			Vehicle vehcile = node.getVehcile();
				if (vehcile.sOwnerName.toLowerCase().indexOf(msg) != -1
						|| vehcile.sIpAddress.toLowerCase().indexOf(msg) != -1
						|| vehcile.TaxiNo.toLowerCase().indexOf(msg) != -1) {
					SearchList.add(node);
					vehicleListAdapter.listNode = SearchList;
					vehicleListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * First visible row, updated when scrolling stops and by backParren; search saves it with the
	 * list it replaces.
	 */
	int currpositon;

	void initListView(  View parent) {
		listView = (ListView) parent.findViewById(R.id.vehicle_list_include).findViewById(R.id.list);
		vehicleListAdapter = new VehicleListAdapter(context, listSouce);
		// Checkboxes are hidden here, and the adapter reports row removals back through
		// onMapRemoveVehicleImp.
		vehicleListAdapter.isCheckBoxVisibility = false;
		vehicleListAdapter.onMapRemoveVehicleImp = this;
		listView.setAdapter(vehicleListAdapter);
		initListener();
	}

	void initListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position refers to the list being shown, which may be search results.
				TreeNode node = vehicleListAdapter.getItem(position);
				// center_data is keyed by IP address; with no entry, only a toast appears and the
				// popup stays open.
				FieldSet_Center fc = app.center_data.get(node.getVehcile().sIpAddress);
				if (fc == null) {
					Toast.makeText(context,R.string.map_noposition, Toast.LENGTH_LONG).show();
					return;
				}
				if(onMapVehicleChangedListener != null){
					vehiclePop.dismiss();
					onMapVehicleChangedListener.ToVehilcePosition(node);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Saved when scrolling stops, and when backParren restores a position.
					currpositon = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {

			}
		});

	}

	/**
	 * Loads only when the adapter is missing or has no rows, so a list that already has rows is
	 * not reloaded.
	 */
	void initDataSouce() {
		boolean isExucuse = false;
		if (vehicleListAdapter == null || vehicleListAdapter.listNode.size() <= 0) {
			isExucuse = true;
		}
		if (isExucuse) {
			new SelectVehicleListAsync().execute("");
		}
	}

	/**
	 * Builds a progress dialog showing R.string.logining; cancelling it calls
	 * app.dismissNomalServer.
	 */
	void initShowProgressDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		View progreslayout = inflater.inflate(R.layout.dialog_progress,
				null);
		builder.setContentView(progreslayout);
		dialog_progress = builder.create();
		dialog_text = (TextView) progreslayout.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.logining);
		dialog_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				app.dismissNomalServer();
			}
		});
	}

	Handler nomalDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Takes an unused String argument, publishes one TreeNode per progress update, and returns
	 * null.
	 */
	class SelectVehicleListAsync extends AsyncTask<String, TreeNode, String> {

		@Override
		protected void onPreExecute() {
			// The list and both back stacks are cleared on the UI thread before the nodes are
			// published again.
			listSouce.clear();
			currentList.clear();
			currListPosition.clear();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Runs on the background thread, handing each node to the UI thread through
			// publishProgress instead of touching listSouce here.
			Iterator<String> keys = app.selectedVeh.keySet().iterator();
			while (keys.hasNext()) {
				String sIpAddress = keys.next();
				TreeNode node = app.selectedVeh.get(sIpAddress);
				publishProgress(node);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(TreeNode... values) {
			TreeNode node = values[0];
			listSouce.add(node);
			if (vehicleListAdapter != null) {
				// Rebinding to listSouce on every node also replaces any search results being
				// shown.
				vehicleListAdapter.listNode = listSouce;
				vehicleListAdapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

	}
	
	/**
	 * Pops the most recently saved list and scroll position; with an empty stack it only clears
	 * the search text.
	 */
	void backParren(){
		isSearchFirst = true;
		search_text.setText("");
		int size=currentList.size();
		if(size>0){
			List<TreeNode> list= currentList.get(size -1);
			currentList.remove(size - 1);
			vehicleListAdapter.listNode=list;
			vehicleListAdapter.notifyDataSetChanged();
			int position = currListPosition.get(currListPosition.size()-1);
			listView.setSelection(position);
			currpositon = position;
			currListPosition.remove(currListPosition.size() -1 );
		}
	}

	@Override
	public void onMapRemoveVehicleImp(int postion,TreeNode node) {
		if(node != null){
			// postion indexes the rows shown, which may be search results, so the node itself is
			// removed from listSouce, the full list, which is then shown again.
			listSouce.remove(node);
			if(vehicleListAdapter != null){
				vehicleListAdapter.listNode = listSouce;
				vehicleListAdapter.notifyDataSetChanged();
			}
			if(onMapVehicleChangedListener != null){
				vehiclePop.dismiss();
				onMapVehicleChangedListener.removeVehilce(node);
			}
		}
	}

}
