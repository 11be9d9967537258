/*
 * Shows a popup list for picking a vehicle, where the user can walk down through teams or search
 * by owner name. The popup is built once, on the first show call, and after that each call either
 * shows or hides it. Two parallel lists act as a back stack. Each drill-down into a team pushes
 * the list on screen and its scroll position, and the first keystroke of a search does the same.
 * backParren pops both lists together to restore the earlier view. Picking a vehicle stores it on
 * App, passes it to the caller's callback and closes the popup.
 */
package com.beldetec.main.model.vehicle;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.beldetec.main.R;
import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.VehListLoadCallback.VehListInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VehicleListSecletPop implements OnClickListener {
	public static final String TAG = "VehicleListSecletPop";

	Context context;
	PopupWindow pw;
	RelativeLayout vehicle_list_search_layout;
	VehicleListAdapter vehicleListAdapter;
	DisplayMetrics dm;
	/**
	 * Starting list for the adapter; initDataSouce can replace it with the App's cached root list.
	 */
	List<TreeNode> listSouce = new ArrayList<TreeNode>();
	/**
	 * Stack of earlier lists, kept index-for-index with currListPosition; both must be pushed and
	 * popped together.
	 */
	List<List<TreeNode>> currentList = new ArrayList<List<TreeNode>>();
	List<Integer> currListPosition = new ArrayList<Integer>();
	EditText searchText;
	VehcileListPopInterface callback;
	VehicleData vehicleData;
	App app;
	ImageView backBtn, clearBtn;
	ListView listView;
	/**
	 * First visible row of the list now on screen; it is set when scrolling goes idle and reset to
	 * 0 after a drill-down.
	 */
	int currpositon; // 页列表记录
	/**
	 * True until the first search keystroke, so a search session pushes the pre-search list only
	 * once.
	 */
	boolean isSearchFirst = true;

	public interface VehcileListPopInterface {
		void callback(TreeNode node);
	}

	public VehicleListSecletPop(Context context, DisplayMetrics dm) {
		this.context = context;
		this.dm = dm;
		app = (App) context.getApplicationContext();
	}

	/**
	 * The callback is replaced on every call, so only the latest caller is told about a selection.
	 */
	public void showVehicleListPop(View arrow, VehcileListPopInterface callback) {
		this.callback = callback;
		if (pw == null) {
			pw = initPopup();
			pw.showAtLocation(arrow, Gravity.CENTER_HORIZONTAL, 2, 2);
		} else {
			if (!pw.isShowing()) {
				pw.showAtLocation(arrow, Gravity.CENTER_HORIZONTAL, 2, 2);
			} else {
				pw.dismiss();
			}
		}
	}

	private PopupWindow initPopup() {
		LayoutInflater in = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = in.inflate(R.layout.vehicle_list_pop_view, null);
		PopupWindow pw = new PopupWindow(context);
		pw.setWidth(LayoutParams.WRAP_CONTENT);
		// The popup is three quarters of the screen height; for example, 1920 pixels gives 1440.
		pw.setHeight(dm.heightPixels * 3 / 4);
		pw.setAnimationStyle(R.style.PopupWindowAnimation);
		pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wb_bg_messagebubble_green_across));
		pw.setContentView(view);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.update();
		// Dismissing hides the soft keyboard, and any failure while doing so is only printed.
		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		initSearchView(view);
		// initListView creates the adapter before it calls initDataSouce, which fills that
		// adapter.
		initListView(view);
		return pw;
	}

	/**
	 * Uses one of three sources: the App's cached root list when it is non-empty, else every
	 * vehicle as a flat non-team node when logged in by vehicle, else the async loader, which
	 * appends nodes as they arrive.
	 */
	void initDataSouce() {
		if (app.vehcileRootList != null && app.vehcileRootList.size() > 0 && vehicleListAdapter != null) {
			listSouce = app.vehcileRootList;
			vehicleListAdapter.listNode = listSouce;
			vehicleListAdapter.notifyDataSetChanged();
		} else {
			if (app.isLoginByVeh) {
				Iterator<Vehicle> ito = app.GetVehSet().values().iterator();
				while (ito.hasNext()) {
					Vehicle vehcile = ito.next();
					TreeNode node = new TreeNode(vehcile);
					node.isTeam = false;
					if (vehicleListAdapter != null && node != null) {
						vehicleListAdapter.listNode.add(node);
						vehicleListAdapter.notifyDataSetChanged();
					}
				}
			} else {
				VehListLoadCallback vehcall = new VehListLoadCallback(context);
				vehcall.VehListLoad(new VehListInterface() {

					@Override
					public void callBack(TreeNode node) {
						if (vehicleListAdapter != null && node != null) {
							vehicleListAdapter.listNode.add(node);
							vehicleListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void callLoadOver() {
						// Once loading ends, any back history pushed while nodes were still
						// arriving is dropped.
						currentList.clear();
						currListPosition.clear();
					}
				});
			}

		}
	}

	void initSearchView(View view) {
		vehicle_list_search_layout = (RelativeLayout) view.findViewById(R.id.vehicle_list_search_layout);
		searchText = (EditText) view.findViewById(R.id.vehicle_list_search_text);
		backBtn = (ImageView) view.findViewById(R.id.vehicle_list_back_image);
		clearBtn = (ImageView) view.findViewById(R.id.vehicle_list_clear_btn);

		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);

		this.searchText.addTextChangedListener(new TextWatcher() {

			// Holds the trimmed text from before each change, so a search runs only when the
			// content really differs.
			String text;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (text != null && !text.equals(s.toString())) {
					search(s.toString().toLowerCase());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				text = s.toString().trim();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box ends the search and, if a search was running, pops back to the
				// list saved when it began.
				if (s.length() > 0) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.GONE);
					/** 默认清空返回第一级区域，此处生效 **/
					if (!isSearchFirst) {
						isSearchFirst = true;
						backParren();
					}
				}
			}
		});
	}

	/**
	 * Pushes the current list once per session, then rebuilds a flat list of vehicles whose owner
	 * name contains msg; the caller lowercases msg. An empty msg matches every vehicle, because
	 * indexOf("") is 0.
	 */
	void search(String msg) {
		Log.i(TAG, "search  " + msg);
		if (isSearchFirst) {
			isSearchFirst = false;
			currentList.add(vehicleListAdapter.listNode);
			currListPosition.add(currpositon);
		}
		List<TreeNode> searchList = new ArrayList<TreeNode>();
		// The adapter points at searchList before the loop runs, so matches show up one by one as
		// they are added.
		vehicleListAdapter.listNode = searchList;
		vehicleListAdapter.notifyDataSetChanged();
		Iterator<Vehicle> it = app.GetVehSet().values().iterator();
		while (it.hasNext()) {
			Vehicle vehcile = it.next();
			Log.i(TAG, "search0  " + vehcile.sOwnerName);
			if (vehcile.sOwnerName.toLowerCase().indexOf(msg) != -1) {
				TreeNode node = new TreeNode(vehcile);
				node.isTeam = false;
				searchList.add(node);
				vehicleListAdapter.listNode = searchList;
				vehicleListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vehicle_list_back_image:
			backParren();
			break;
		case R.id.vehicle_list_clear_btn:
			// Setting empty text fires the search watcher, which restores the list from before the
			// search.
			searchText.setText("");
			break;
		default:
			break;
		}
	}

	void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.list);
		vehicleListAdapter = new VehicleListAdapter(context, listSouce);
		vehicleListAdapter.isHideLeft = true;
		listView.setAdapter(vehicleListAdapter);
		initListener();
		initDataSouce();
	}

	void initListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TreeNode node = vehicleListAdapter.getItem(position);
				// A team node pushes the current view, then shows its children followed by its
				// sub-teams, scrolled to the top.
				if (node != null && node.isTeam) {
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
					if (callback != null) {
						// A vehicle with no parent, such as one from a search or the flat login
						// list, gets its team attached through a VehicleData that is created once
						// and then reused. Nothing happens when no callback is set.
						if (node.isTeam == false && node.getParent() == null) {

							// vehicle team null
							if (vehicleData == null) {
								vehicleData = new VehicleData(context, app.GetTeamSet(),
										app.GetVehSet());
							}
							node = vehicleData.setVehTeam(vehicleData.getTeamNode(), node);
						}
						app.node = node;
						callback.callback(node);
						pw.dismiss();
					}
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is taken when scrolling stops or a list is shown at a set position,
				// and this value is pushed on drill-down or search.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					currpositon = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Resets the search flag and clears the text, then pops the top list and its scroll position.
	 * With an empty stack it closes the popup.
	 */
	void backParren() {
		isSearchFirst = true;
		searchText.setText("");
		int size = currentList.size();
		if (size > 0) {
			List<TreeNode> list = currentList.get(size - 1);
			currentList.remove(size - 1);
			vehicleListAdapter.listNode = list;
			vehicleListAdapter.notifyDataSetChanged();
			int position = currListPosition.get(size - 1);
			listView.setSelection(position);
			currpositon = position;
			currListPosition.remove(size - 1);
		} else {
			if (pw != null) {
				pw.dismiss();
			}
		}
	}

}
