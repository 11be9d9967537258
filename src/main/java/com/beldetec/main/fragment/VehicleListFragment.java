/*
 * Shows the vehicle tree as a flat list that the user can drill into. Tapping a team pushes the
 * current list and its scroll position onto two parallel stacks and shows that team's members, and
 * back pops them. Typing in the search box swaps in every vehicle whose owner name contains the
 * query, pushing the pre-search list once per search. When App has no root list, nomalDataHandler
 * chains three server requests (team data, vehicle data, then fuel data) and then opens the center
 * view. Center updates arrive through onCenterConnImp and mark the matching vehicle by IP.
 */
package com.beldetec.main.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.MainActivity;
import com.beldetec.main.R;
import com.beldetec.main.VehicleInfoActivity;
import com.beldetec.main.custom.MyDialog;
import com.beldetec.main.fragment.imp.OnFragmentKeyDownListener;
import com.beldetec.main.model.App;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.socket.thread.NomalServerThreadTask;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.VehListLoadCallback;
import com.beldetec.main.model.vehicle.Vehicle;
import com.beldetec.main.model.vehicle.VehicleListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Claims MainActivity's back-key and center-data listener fields in onResume, so MainActivity
 * forwards those events here while this fragment is shown.
 */
@SuppressLint("HandlerLeak")
public class VehicleListFragment extends Fragment  implements
		OnFragmentKeyDownListener, View.OnClickListener, MainActivity.CenterConnImp{
	
	public static final String TAG = "VehicleListFragment";
	
	/**
	 * Set true once a query runs and false when the clear icon hides the keyboard.
	 */
	boolean isSearch = false;
	/**
	 * True while no search is in progress. search() sets it false when it pushes the pre-search
	 * list, so a run of keystrokes pushes only once; clearing the text sets it back.
	 */
	boolean isSearchFirst = true;
	RelativeLayout search_layout;
	EditText search_text;
	ImageView clear_image;
	
	RelativeLayout bottom_menu_layout;
	Button back_image;
	Button checkall_image;
	Button close_image;
	
	ListView listView;
	VehicleListAdapter vehicleListAdapter;
	List<TreeNode> listSouce = new ArrayList<TreeNode>();
	/**
	 * Stack of the lists shown before each drill-down or search. currListPosition holds the
	 * matching scroll row at the same index, so both must be pushed and popped together.
	 */
	List<List<TreeNode>> currentList = new ArrayList<List<TreeNode>>();
	List<Integer> currListPosition = new ArrayList<Integer>();
	
	Dialog dialog_progress;
	TextView dialog_text;
	/**
	 * First visible row of the shown list, updated when scrolling goes idle; it is pushed with the
	 * list and restored on back.
	 */
	int currpositon;
	
	App app;
	InputMethodManager imm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (App) getActivity().getApplication();
		View view = inflater.inflate(R.layout.vehicle_list_view, null);
		
		// The views and the adapter are built before the state restore below, so the adapter still
		// holds the first listSouce until initDataSouce assigns a list.
		initSearchView(view);
		initBottomMenuView(view);
		initListView(view);
		
		if (savedInstanceState != null) {
			Log.e(TAG, "savedInstanceState != null.....");
			// Unchecked casts; these keys must match the ones written in onSaveInstanceState.
			listSouce = (List<TreeNode>) savedInstanceState.getSerializable("listSouce");
			currentList = (List<List<TreeNode>>) savedInstanceState.getSerializable("currentList");
			currListPosition = (List<Integer>) savedInstanceState.getSerializable("currListPosition");
			currpositon = savedInstanceState.getInt("currpositon");
		}
		
		initDataSouce();
		
		return view;
	}
	
	/**
	 * MainActivity keeps one field per listener, so this fragment claims both fields on every
	 * resume.
	 */
	@Override
	public void onResume() {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.fragmentKeyDownListener = this;
			mainActivity.vehicleCenterConnImp = this;
			mainActivity.setTopBarCenterText(R.string.main_vechicle);
			mainActivity.showTopBarRightBtn(View.VISIBLE, R.drawable.topbar_map_btn);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.removeFragment(TAG);
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves both stacks and the scroll row so that the drill-down depth survives recreation of
		// the fragment.
		outState.putSerializable("listSouce", (Serializable) listSouce);
		outState.putSerializable("currentList", (Serializable) currentList);
		outState.putSerializable("currListPosition", (Serializable) currListPosition);
		outState.putInt("currpositon", currpositon);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The back key first hides the keyboard if the search box holds it, and otherwise steps back
	 * one level. It is consumed either way, so MainActivity does not also act on it; other keys
	 * return false.
	 */
	@Override
	public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
            if (imm.isAcceptingText() && imm.isActive(search_text) && imm.isWatchingCursor(search_text)) {
            	Log.e(TAG, "InputMethodManager...............");
            	imm.hideSoftInputFromWindow(search_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {backParren();}
            
            return true;
        }
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vehicle_list_search_image:
			// Emptying the text runs the TextWatcher, which restores the pre-search list when a
			// search was active.
			search_text.setText("");
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
            if (imm.isActive()) {
            	imm.hideSoftInputFromWindow(search_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            	isSearch = false;
            }
			break;
		case R.id.vehicle_list_bottom_back_image://返回
			backParren();
			break;
		case R.id.vehicle_list_bottom_checkall_image://全选
			setCheckAll();
			break;
		default:
			break;
		}
		
	}
	
	void initSearchView(View view) {
		search_layout = (RelativeLayout) view.findViewById(R.id.vehicle_list_search_layout);
		search_text = (EditText) view.findViewById(R.id.vehicle_list_search_text);
		clear_image = (ImageView) view.findViewById(R.id.vehicle_list_search_image);
		clear_image.setOnClickListener(this);
		search_text.clearFocus();
		// beforeTextChanged stores the trimmed old text so that onTextChanged searches only on a
		// real change; for example, going from "ab" to "abc" searches "abc".
		search_text.addTextChangedListener(new TextWatcher() {
			String text;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (text != null && !text.equals(s.toString()))
				{
					// The query is trimmed and lowercased here, and search() lowercases owner
					// names, which gives a case-insensitive substring match.
					search(s.toString().trim().toLowerCase());
					isSearch = true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				text = s.toString().trim();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the box has text.
				if (s.length() > 0) {
					clear_image.setVisibility(View.VISIBLE);
				} else {
					clear_image.setVisibility(View.GONE);
					if (!isSearchFirst) { // 搜索内容清空后返回搜索前的列表
						isSearchFirst = true;
						backParren();
					}
				}
			}
		});
		
		search_text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard; returning false lets the EditText still handle
				// the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Matches come from every vehicle in app.GetVehSet(), not only the current team. An empty
	 * query matches every vehicle, because indexOf of an empty string is 0.
	 */
	void search(String query) {
		Log.i(TAG, "search  " + query);
		if (isSearchFirst) {
			isSearchFirst = false;
			// The list shown before the search is pushed only on the first keystroke of a search,
			// so a single back returns to it.
			currentList.add(vehicleListAdapter.listNode);
			currListPosition.add(currpositon);
		}
		List<TreeNode> searchList = new ArrayList<TreeNode>();
		// The adapter points at the new list before it is filled, so old rows vanish at once and
		// the view refreshes after each match.
		vehicleListAdapter.listNode = searchList;
		vehicleListAdapter.notifyDataSetChanged();
		TreeNode node;
		for (Vehicle vehcile : app.GetVehSet().values()) {
			if (vehcile.sOwnerName.toString().toLowerCase().indexOf(query) != -1) {
				node = new TreeNode(vehcile);
				node.isTeam = false;
				searchList.add(node);
				vehicleListAdapter.listNode = searchList;
				vehicleListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	void initBottomMenuView(View view) {
		bottom_menu_layout = (RelativeLayout) view.findViewById(R.id.vehicle_list_bottom_layout);
		back_image = (Button) view.findViewById(R.id.vehicle_list_bottom_back_image);
		checkall_image = (Button) view.findViewById(R.id.vehicle_list_bottom_checkall_image);
		close_image = (Button) view.findViewById(R.id.vehicle_list_bottom_close_image);
		back_image.setOnClickListener(this);
		checkall_image.setOnClickListener(this);
		close_image.setOnClickListener(this);
	}
	
	void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.vehicle_list_include).findViewById(R.id.list);
		// The adapter starts on the listSouce object; later code swaps adapter.listNode directly
		// to change what is shown.
		vehicleListAdapter = new VehicleListAdapter(getActivity(), listSouce);
		listView.setAdapter(vehicleListAdapter);
		initListener();
	}
	
	void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Log.e(TAG, ("onItemClick" + position));
				TreeNode node = vehicleListAdapter.getItem(position);
				// A team row pushes the current list and row, then shows the team's children
				// followed by its team list. The view jumps to the top with currpositon reset to
				// 0. An empty team still pushes, so back returns from the empty list. A vehicle
				// row only stores the node in app.node.
				if (node != null && node.isTeam == true) {
					currentList.add(vehicleListAdapter.listNode);
					currListPosition.add(currpositon);
					List<TreeNode> listNode = new ArrayList<TreeNode>();
					listNode.addAll(node.getChildren());
					listNode.addAll(node.getTeamList());
					vehicleListAdapter.listNode = listNode;
					vehicleListAdapter.notifyDataSetChanged();
					if (!vehicleListAdapter.listNode.isEmpty()) {
						listView.setSelection(0);
						currpositon = 0;
					}
				} else if (node != null) {
					app.node = node;
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The scroll position is saved when scrolling stops or a list is shown at a set
				// position. That saved value is what gets pushed and later restored on back.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 未滚动状态
					currpositon = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// A long press stores any node in app.node, but only vehicle rows open the command
				// menu.
				TreeNode node = vehicleListAdapter.getItem(position);
				if (node != null) {
					app.node = node;
				}
				if (node != null && !node.isTeam) {
					showVehicleMenu();
				}
				return false;
			}
		});
	}
	
	/**
	 * Acts only while the adapter shows nothing. If App already holds root nodes, they are copied
	 * into listSouce. On a vehicle login, app.node becomes the only root. Otherwise
	 * sendVehTeamData starts the server chain.
	 */
	void initDataSouce() {
		Log.e(TAG, "initDataSouce.....");
		if (vehicleListAdapter == null || vehicleListAdapter.listNode.size() <= 0) {
			if (app.vehcileRootList.size() > 0) {
				listSouce.clear();
				listSouce.addAll(app.vehcileRootList); // 初始数据
				vehicleListAdapter.listNode = listSouce;
				vehicleListAdapter.notifyDataSetChanged();
			} else {
				if (!(app.isLoginByVeh)) {
					if (app.vehcileRootList.size() == 0) {
						sendVehTeamData();
					} else {
						loadVehicleData();
					}
				} else {
					Log.e(TAG, "车牌号登录");
					listSouce.clear();
					listSouce.add(app.node);
					// The node is also added to App's root list, so a later call takes the cached
					// branch.
					app.vehcileRootList.add(app.node);
					
					vehicleListAdapter.listNode = listSouce;
					vehicleListAdapter.notifyDataSetChanged();
					
					// After 200 ms the menu and center view are opened; getActivity is checked
					// because the fragment may be detached by then.
					nomalDataHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MainActivity mainActivity = (MainActivity) getActivity();
							if (mainActivity != null) {
								mainActivity.showMenu();
								mainActivity.openCenter(true);
							}
						}
					}, 200);
				}
			}
		}
	}
	
	/**
	 * This handler is bound to the looper of the thread that creates the fragment and receives
	 * results from NomalServerThreadTask. Team success leads to sendVehcileData, vehicle success
	 * to loadVehicleData plus sendFuelData, and fuel success or failure to openCenter. Team or
	 * vehicle failure stops the server task and shows a toast without opening the center.
	 */
	Handler nomalDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case HandlerData.VehcileDataSuc: {
				if (dialog_text != null) {
					dialog_text.setText(R.string.loadingFuel);
				}
				app.isLoad = true;
				loadVehicleData();
				sendFuelData();
				break;
			}
			case HandlerData.VehTeamDataSuc: {
				sendVehcileData();
				break;
			}
			case HandlerData.VehTeamDataFaile: {
				if (dialog_progress != null && dialog_progress.isShowing()) {
					dialog_progress.dismiss();
				}
				app.dismissNomalServer();
				Toast.makeText(app, R.string.loadfaild, Toast.LENGTH_LONG).show();
				break;
			}
			case HandlerData.VehcileDataFaile: {
				if (dialog_progress != null && dialog_progress.isShowing()) {
					dialog_progress.dismiss();
				}
				app.dismissNomalServer();
				Toast.makeText(app, R.string.loadfaild, Toast.LENGTH_LONG).show();
				break;
			}
			case HandlerData.FuelDataFaile: {
				app.dismissNomalServer();
				openCenter();
				break;
			}
			case HandlerData.FuelDataSuc: {
				app.dismissNomalServer();
				if (dialog_text != null) {
					dialog_text.setText(R.string.loadingFuelSucced);
				}
				openCenter();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 获取车队部分的数据
	void sendVehTeamData() {
		// All three send methods share this preamble: create the progress dialog lazily, show it,
		// then create and start App's shared NomalServerThreadTask if there is none.
		if (dialog_progress == null) {
			initShowProgressDialog();
		}
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
		if (dialog_text != null) {
			dialog_text.setText(R.string.loadingTeam);
		}
		if (app != null) {
			if (app.nomalServerThreadTask == null) {
				app.nomalServerThreadTask = new NomalServerThreadTask(getActivity(), nomalDataHandler, false);
				app.nomalServerThreadTask.start();
			}
			// Only this first request rebinds the shared task's handler to this fragment; the
			// later sends rely on that binding.
			app.nomalServerThreadTask.setHandler(nomalDataHandler);
			// Request code 5, with the user ID as its only argument.
			app.nomalServerThreadTask.onSendData(5, new String[]{String.valueOf(app.iUserID)});
		}
	}
	
	/**
	 * 获取车队成员数据
	 */
	void sendVehcileData() {
		if (dialog_progress == null) {
			initShowProgressDialog();
		}
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
		if (dialog_text != null) {
			dialog_text.setText(R.string.loadingVehcile);
		}
		if (app != null) {
			if (app.nomalServerThreadTask == null) {
				app.nomalServerThreadTask = new NomalServerThreadTask(getActivity(), nomalDataHandler, false);
				app.nomalServerThreadTask.start();
			}
			// Request code 6, with the user ID, an empty string and "1".
			app.nomalServerThreadTask.onSendData(6, new String[]{String.valueOf(app.iUserID), "", "1"});
		}
	}
	
	void sendFuelData() {
		if (dialog_progress == null) {
			initShowProgressDialog();
		}
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
		if (dialog_text != null) {
			dialog_text.setText(R.string.loadingFuel);
		}
		if (app != null) {
			if (app.nomalServerThreadTask == null) {
				app.nomalServerThreadTask = new NomalServerThreadTask(getActivity(), nomalDataHandler, false);
				app.nomalServerThreadTask.start();
			}
			// Request code 9, with the user ID.
			app.nomalServerThreadTask.onSendData(9, new String[]{String.valueOf(app.iUserID)});
		}
	}
	
	void loadVehicleData() {
		// Does nothing when App already has root nodes. Otherwise VehListLoadCallback reports
		// nodes one at a time, and each is appended to whatever list the adapter shows at that
		// moment.
		if (app.vehcileRootList.size() <= 0) {
			if (dialog_progress == null) {
				initShowProgressDialog();
			}
			if (dialog_progress != null && !dialog_progress.isShowing()) {
				dialog_progress.show();
			}
			if (dialog_text != null) {
				dialog_text.setText(R.string.logining);
			}
			VehListLoadCallback vehcall = new VehListLoadCallback(getActivity());
			vehcall.VehListLoad(new VehListLoadCallback.VehListInterface() {

				@Override
				public void callBack(TreeNode node) {
					if (vehicleListAdapter != null && node != null) {
						vehicleListAdapter.listNode.add(node);
						vehicleListAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void callLoadOver() {
					// When loading ends, both navigation stacks are emptied, so back cannot return
					// to lists from before the load.
					currentList.clear();
					currListPosition.clear();
					if (dialog_progress != null && !dialog_progress.isShowing()) {
						return;
					}
				}
			});
		}
	}
	
	/**
	 * Final step of the load chain, reached after fuel data succeeds or fails.
	 */
	public void openCenter() {
		if (dialog_progress != null) {
			dialog_progress.dismiss();
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.showMenu();
			mainActivity.openCenter(true);
		}
	}
	
	void initShowProgressDialog() {
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
		dialogBuilder.setContentView(view);
		dialog_progress = dialogBuilder.create();
		dialog_text = (TextView) view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.logining);
		// Cancelling the dialog makes the same app.dismissNomalServer call that the failure cases
		// make.
		dialog_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				app.dismissNomalServer();
			}
		});
	}
	
	void backParren() {
		MainActivity mainActivity = (MainActivity) getActivity();
		// While MainActivity's menu is shown, back goes to the menu. Otherwise the search is reset
		// and the top stack entry is restored; with an empty stack, MainActivity handles back.
		if (mainActivity != null && mainActivity.isMenuShow()) {
			mainActivity.backParrent();
		} else {
			isSearchFirst = true;
			// setText runs the TextWatcher before the stacks are read below.
			search_text.setText("");
			
			int size = currentList.size();
		    if (size > 0) {
		    	List<TreeNode> list = currentList.get(size - 1);
		    	currentList.remove(size - 1);
		    	vehicleListAdapter.listNode = list;
		    	vehicleListAdapter.notifyDataSetChanged();
		    	// Example: after opening a team from the root list while row 7 was on top, the
		    	// stacks hold [root] and [7]. Back shows root, scrolls to row 7 and empties both
		    	// stacks.
		    	int position =  currListPosition.get(currListPosition.size()-1);
		    	listView.setSelection(position);
		    	currpositon = position;
				currListPosition.remove(currListPosition.size()-1);
		    } else {
		    	if (mainActivity != null) {
					mainActivity.backParrent();
				}
		    	
		    }
		}
	}
	
	/**
	 * Only vehicle rows in the shown list are checked. The first row whose sIpAddress equals
	 * cdb.ip gets cdb attached and the loop stops, so rows not currently displayed are not updated
	 * and a null ip updates nothing.
	 */
	void setVehOnline(CenterDataBean cdb) {
		if (cdb != null) { //改变车辆状态
			List<TreeNode> list = vehicleListAdapter.listNode;
			for (TreeNode node : list) {
				if (!node.isTeam) {
					int index = vehicleListAdapter.listNode.indexOf(node);
					if (node != null && cdb.ip != null && node.getVehcile().sIpAddress.equals(cdb.ip)) {
						node.cdb = cdb;
						vehicleListAdapter.listNode.set(index, node);
						vehicleListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Marks every row of the shown list as checked, both on the node and through the adapter, with
	 * one refresh at the end.
	 */
	void setCheckAll() {
		for (TreeNode node:vehicleListAdapter.listNode) {
			int index = vehicleListAdapter.listNode.indexOf(node);
			node.setChecked(true);
			vehicleListAdapter.listNode.set(index, node);
			vehicleListAdapter.setChecked(node,true);
		}
		vehicleListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same walk as setCheckAll, clearing every row instead.
	 */
	void setNoCheckAll() {
		for (TreeNode node:vehicleListAdapter.listNode) {
			int index = vehicleListAdapter.listNode.indexOf(node);
			node.setChecked(false);
			vehicleListAdapter.listNode.set(index, node);
			vehicleListAdapter.setChecked(node,false);
		}
		
		vehicleListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 车辆操作
	 */
	private void showVehicleMenu() {
		// Acts on app.node, set by the long press that opened the menu. It needs a center
		// connection and is refused in power-saving mode.
		if (app.centerServerThread == null) {
			Toast.makeText(getActivity(), "中心未连接", Toast.LENGTH_SHORT).show();
		} else {
			if (app.isOpenPowerModel) {
				Toast.makeText(getActivity(), "省电模式已开启，无法点名", Toast.LENGTH_SHORT).show();
				return;
			}
			MyDialog.Builder dialogBuilder = new MyDialog.Builder(getActivity());
			dialogBuilder.setTitle(app.node.getVehcile().sOwnerName);
			// The item index decides the action. Indexes 0, 2, 3 and 4 each send a command code
			// through centerServerThread and register the vehicle's IP with addDianMingVeh; index
			// 1, or any other, opens VehicleInfoActivity.
			dialogBuilder.setSingleChoiceItems(0, new String[] { "点名", "车辆信息","正转","反转","停转"},
					new MyDialog.setMyOnItemClickListener() {
						@Override
						public void onItemClick(Dialog dialog,AdapterView<?> adapterView, View view, int which, long id) {
							dialog.dismiss();
							if(which == 0) {
								// Checked again at selection time, since the field can change
								// between showing the dialog and choosing an item.
								if (app.centerServerThread != null) {
									app.centerServerThread.onSendData(129);
									app.addDianMingVeh(app.node.getVehcile().sIpAddress);
									Toast.makeText(getActivity(), app.node.getVehcile().sOwnerName+"  点名数据已发送", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "点名数据发送失败", Toast.LENGTH_SHORT).show();
								}
							} else if (which == 2){
								if (app.centerServerThread != null) {
									app.centerServerThread.onSendData(119);
									app.addDianMingVeh(app.node.getVehcile().sIpAddress);
									Toast.makeText(getActivity(), app.node.getVehcile().sOwnerName+"  正转数据已发送", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "正转数据发送失败", Toast.LENGTH_SHORT).show();
								}
							} else if (which == 3) {
								if (app.centerServerThread != null) {
									app.centerServerThread.onSendData(120);
									app.addDianMingVeh(app.node.getVehcile().sIpAddress);
									Toast.makeText(getActivity(), app.node.getVehcile().sOwnerName+"  反转数据已发送", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "反转数据发送失败", Toast.LENGTH_SHORT).show();
								}
							} else if (which == 4) {
								if (app.centerServerThread != null) {
									app.centerServerThread.onSendData(121);
									app.addDianMingVeh(app.node.getVehcile().sIpAddress);
									Toast.makeText(getActivity(), app.node.getVehcile().sOwnerName+"  停转数据已发送", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "停转数据发送失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								startActivity(new Intent(getActivity(), VehicleInfoActivity.class));
							}
						}
					});
			MyDialog dialog = dialogBuilder.create();
			// Touching outside the dialog closes it without any action.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	@Override
	public void onCenterConnImp(int type, Object obj) {
		// Only CenterHandlerData is handled. obj must be a FieldSet_Center whose FieldContext is a
		// CenterDataBean, or the casts throw ClassCastException.
		switch (type) {
		case HandlerData.CenterHandlerData:
			FieldSet_Center fc = (FieldSet_Center) obj;
			CenterDataBean cdb = (CenterDataBean) fc.FieldContext;
			setVehOnline(cdb);
			break;
		}
	}
}
