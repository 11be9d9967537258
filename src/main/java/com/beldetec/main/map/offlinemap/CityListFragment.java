/*
 * Shows the offline map SDK's city list in an expandable list with each city's download status,
 * and lets the user search it and start a download for a city. onCreateView starts the map engine
 * and the offline map object, registers the fragment with the host activity, and starts an
 * AsyncTask. That task reads the city list and all update records off the main thread and passes
 * them to the UI thread through publishProgress and a Handler. The fragment keeps a city list and
 * a status map keyed by city name, and the adapter keeps a second pair that is refilled from them
 * after loading, replaced on search and patched by download events. Events arrive from the SDK
 * through onGetOfflineMapState and from the activity through onOffLineMapDownLoad, reached via its
 * cityListImp field.
 */
package com.beldetec.main.map.offlinemap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.model.App;
import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListFragment extends Fragment implements View.OnClickListener,
		MKOfflineMapListener ,OffLineMapImp{
	public static final String TAG = "CityListFragment";
	App app;
	OffLineMapActivity main;
	private MapView mMapView = null;
	private MKOfflineMap mOffline = null;
	private MapController mMapController = null;

	/**
	 * Runs on the main thread and receives the ordered list of downloaded and in-progress records
	 * built in doInBackground (message what 1), then hands it to the activity's download listener
	 * as OFFLINEMAP_EXIST with city ID -1, meaning the list covers no single city.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				List<MKOLUpdateElement> downloadUpdateInfoList = (List<MKOLUpdateElement>) msg
						.obj;
				if (main != null&&downloadUpdateInfoList != null
						&& main.downloadImp != null) {
					main.downloadImp.onOffLineMapDownLoad(-1, OFFLINEMAP_EXIST,
							downloadUpdateInfoList);
				}
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * First visible list position, saved when scrolling stops and read back from
	 * savedInstanceState when the view is recreated.
	 */
	int currpositon;

	RelativeLayout search_layout;
	EditText search_text;
	ImageView clear_image;
	ExpandableListView listView;
	LayoutInflater inflater;
	CityListAsyncTask cityListAsyncTask;
	AlertDialog mDialog;

	CityBaseExpandableListAdapter cityBaseExpandableListAdapter;
	List<MKOLSearchRecord> hotCityList = new ArrayList<MKOLSearchRecord>();
	/**
	 * Full city list from the last load; the adapter's list is restored from it after a search is
	 * cleared.
	 */
	List<MKOLSearchRecord> OfflineCityList = new ArrayList<MKOLSearchRecord>();
	/**
	 * Update record per city name; shared state that the load task, downloads and incoming events
	 * keep in step with the adapter's own map.
	 */
	HashMap<String, MKOLUpdateElement> cityUpdateInfoList = new HashMap<String, MKOLUpdateElement>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  // The engine is initialised and started before MKOfflineMap.init, which takes the
		  // controller of a MapView that exists only to supply one and is never added to the
		  // layout.
		  app = (App) getActivity().getApplication();
		 app.initEngineManager(getActivity());
		 mMapView = new MapView(getActivity());
		  mMapController = mMapView.getController();
		 app.mBMapManager.start();
		 mOffline = new MKOfflineMap();
	     mOffline.init(mMapController, this);
	     // scan() looks for offline map packages already on the device, so the update info read
	     // later in the load task can include them.
	     mOffline.scan();
		
		main = (OffLineMapActivity) getActivity();
		if (main != null) {
			// Registering here lets the activity push download events back into
			// onOffLineMapDownLoad.
			main.cityListImp = this;
		}
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.city_list_view, null);
		initSearchView(view);
		// initListView also starts the background load, so the adapter has to exist before any
		// data arrives.
		initListView(view);
		if (savedInstanceState != null) {
			currpositon = savedInstanceState.getInt("currpositon");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The clear icon empties the search box, puts the full city list back into the adapter and
		// hides the keyboard; the typed-in text change does not search because the new text is
		// empty.
		case R.id.vehicle_list_search_image:
			if (cityBaseExpandableListAdapter != null) {
				search_text.setText("");
				cityBaseExpandableListAdapter.listSouce.clear();
				cityBaseExpandableListAdapter.listSouce.addAll(OfflineCityList);
				cityBaseExpandableListAdapter.notifyDataSetChanged();
				try {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(clear_image.getWindowToken(),
								0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		  // The MapView has to follow the fragment's lifecycle even though it is not shown.
		  mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		 mMapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		try {
			if (mOffline != null) {
				// The offline object is destroyed before the MapView whose controller it was
				// given.
				mOffline.destroy();
			}
			if (mMapView != null) {
				mMapView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	void initSearchView(View v) {
		search_layout = (RelativeLayout) v
				.findViewById(R.id.vehicle_list_search_layout);
		search_text = (EditText) v.findViewById(R.id.vehicle_list_search_text);
		clear_image = (ImageView) v.findViewById(R.id.vehicle_list_search_image);
		clear_image.setOnClickListener(this);
		search_text.clearFocus();
		// Searches when the text really changed: beforeTextChanged stores the old text trimmed, so
		// typing "ab" to "abc" searches "abc", while deleting everything searches nothing and
		// leaves the last result until the clear icon is pressed.
		search_text.addTextChangedListener(new TextWatcher() {
			String text;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (text != null && !text.equals(s.toString())) {
					if (s.length() > 0) {
						search(search_text.getText().toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				text = s.toString().trim();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while there is text to clear.
				if (s.length() > 0) {
					clear_image.setVisibility(View.VISIBLE);
				} else {
					clear_image.setVisibility(View.GONE);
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
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								search_text.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
	}

	void initListView(View v) {
		listView = (ExpandableListView) v.findViewById(R.id.city_list);
		cityBaseExpandableListAdapter = new CityBaseExpandableListAdapter();
		listView.setAdapter(cityBaseExpandableListAdapter);
		initListener();
		initDataSouce();
	}

	void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
		// Only the idle state is tracked, so currpositon holds the position where the user
		// stopped, not every frame.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					currpositon = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	void initDataSouce() {
		// Cancels any earlier load before starting a new one, so two tasks never fill the lists at
		// once.
		if (cityListAsyncTask != null) {
			cityListAsyncTask.cancel(true);
			cityListAsyncTask = null;
		}
		cityListAsyncTask = new CityListAsyncTask();
		cityListAsyncTask.execute("");
	}

	class CityListAsyncTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			// Blocks the screen with the loading dialog until onPostExecute closes it.
			showRoundProcessDialog();
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... params) {
			// Returns "OK", "Error" when the SDK throws, or "failed" without an offline object;
			// onPostExecute tells only the first two apart.
			String result = "";
			if (mOffline == null) {
				result = "failed";
			} else {
				try {
					// This local shadows the fragment field; the field is written only in
					// onProgressUpdate, on the UI thread.
					List<MKOLSearchRecord> OfflineCityList = mOffline
							.getOfflineCityList();
					if (OfflineCityList != null) {
						publishProgress(OfflineCityList);
					}

					List<MKOLUpdateElement> updateInfoList = mOffline
							.getAllUpdateInfo();
					List<MKOLUpdateElement> downloadUpdateInfoList = new ArrayList<MKOLUpdateElement>();
					HashMap<String, MKOLUpdateElement> allCityUpdateInfoList = new HashMap<String, MKOLUpdateElement>();
					if (updateInfoList != null) {
						// Builds a queue with the active download first, paused or waiting ones
						// next and finished ones last. Example: FINISHED A, WAITING B, DOWNLOADING
						// C gives [A], then [B, A], then [C, B, A]; DOWNLOADING C then SUSPENDED D
						// gives [C, D]. Records with any other status are left out of the queue
						// but still go into the name map.
						for (MKOLUpdateElement mue : updateInfoList) {
							if (mue.status == MKOLUpdateElement.FINISHED) {
								downloadUpdateInfoList.add(
										downloadUpdateInfoList.size(), mue);
							} else if (mue.status == MKOLUpdateElement.DOWNLOADING) {
								downloadUpdateInfoList.add(0, mue);
							} else if (mue.status == MKOLUpdateElement.SUSPENDED
									|| mue.status == MKOLUpdateElement.WAITING) {
								if (downloadUpdateInfoList.size() > 0
										&& downloadUpdateInfoList.get(0).status == MKOLUpdateElement.DOWNLOADING) {
									downloadUpdateInfoList.add(1, mue);
								} else {
									downloadUpdateInfoList.add(0, mue);
								}
							}
							allCityUpdateInfoList.put(mue.cityName, mue);
						}
						// The queue goes to the activity through the Handler, while the name map
						// goes through publishProgress, so both arrive on the main thread.
						handler.sendMessage(handler.obtainMessage(1,
								downloadUpdateInfoList));
						publishProgress(allCityUpdateInfoList);
					}
					result = "OK";
				} catch (Exception e) {
					e.printStackTrace();
					result = "Error";
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(Object... values) {
			Object obj = values[0];
			// The payload type picks the target: a List is the city list, anything else the status
			// map.
			if (obj instanceof List) {
				List<MKOLSearchRecord> list = (List<MKOLSearchRecord>) obj;
				if (list != null) {
					OfflineCityList.clear();
					OfflineCityList.addAll(list);
				}
			} else {
				HashMap<String, MKOLUpdateElement> hm = (HashMap<String, MKOLUpdateElement>) obj;
				if (hm != null) {
					cityUpdateInfoList.clear();
					cityUpdateInfoList.putAll(hm);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			closeRoundProcessDialog();
			// Copies the fragment's lists into the adapter only after both progress updates have
			// run, then redraws.
			if (result.endsWith("OK")) {
				if (cityBaseExpandableListAdapter != null) {
					cityBaseExpandableListAdapter.listSouce.clear();
					cityBaseExpandableListAdapter.listSouce
							.addAll(OfflineCityList);
					cityBaseExpandableListAdapter.allCityUpdateInfoList
							.clear();
					cityBaseExpandableListAdapter.allCityUpdateInfoList
							.putAll(cityUpdateInfoList);
					cityBaseExpandableListAdapter.notifyDataSetChanged();
				}
			} else if (result.endsWith("Error")) {
				Toast.makeText(getActivity(), "获取城市列表失败", Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Renders each MKOLSearchRecord as a group and its childCities as children, labelling each row
	 * from the update record found by city name.
	 */
	class CityBaseExpandableListAdapter extends BaseExpandableListAdapter {
		ViewHolder groupHolder;
		ViewHolder childHolder;
		/**
		 * Groups currently shown: the full list after loading, or a single search result.
		 */
		public List<MKOLSearchRecord> listSouce = new ArrayList<MKOLSearchRecord>();
		public HashMap<String, MKOLUpdateElement> allCityUpdateInfoList = new HashMap<String, MKOLUpdateElement>();

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return listSouce.get(groupPosition).childCities.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return listSouce.get(groupPosition).childCities.get(childPosition).cityID;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows reuse the group layout with the group icon hidden, so recycled views keep
			// that icon invisible.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.city_list_group_view, null);
				childHolder = new ViewHolder();
				childHolder.nameText = (TextView) convertView
						.findViewById(R.id.city_list_name_text);
				childHolder.sizeText = (TextView) convertView
						.findViewById(R.id.city_list_size_text);
				childHolder.downloadImage = (ImageView) convertView
						.findViewById(R.id.city_list_download_image);
				childHolder.groupImage = (ImageView) convertView
						.findViewById(R.id.city_list_group_image);
				childHolder.groupImage.setVisibility(View.INVISIBLE);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ViewHolder) convertView.getTag();
			}

			childHolder.nameText.setText(listSouce.get(groupPosition).childCities
					.get(childPosition).cityName);
			childHolder.sizeText.setText(formatDataSize(listSouce.get(
					groupPosition).childCities.get(childPosition).size));
			MKOLUpdateElement mKOLUpdateElement = allCityUpdateInfoList
					.get(listSouce.get(groupPosition).childCities
							.get(childPosition).cityName);
			// Re-enabled on every bind because recycled views may carry a disabled button from
			// another city.
			childHolder.downloadImage.setEnabled(true);
			if (mKOLUpdateElement != null) {
				Log.e(TAG, "mKOLUpdateElement != null");
				// A ratio of 100 marks the city as downloaded; any other recorded state is shown
				// as downloading, and the button stays disabled either way.
				if (mKOLUpdateElement.ratio == 100) {
					childHolder.downloadImage.setEnabled(false);
					childHolder.nameText.setText(listSouce.get(groupPosition).childCities
							.get(childPosition).cityName + "(已下载)");
				} else {
					childHolder.downloadImage.setEnabled(false);
					childHolder.nameText.setText(listSouce.get(groupPosition).childCities
							.get(childPosition).cityName + "(下载中)");
				}
			}
			// childPosition is captured per bind, so the listener always starts the city this row
			// currently shows.
			childHolder.downloadImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downLoadCity(groupPosition, childPosition);
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts no children when childCities is null or the group name ends with the Hong
			// Kong or Macao SAR name, so those groups never expand.
			return (listSouce.get(groupPosition).childCities != null && !listSouce
					.get(groupPosition).cityName.endsWith("香港特别行政区")
					&& !listSouce.get(groupPosition).cityName
					.endsWith("澳门特别行政区")) ? listSouce.get(
					groupPosition).childCities.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {

			return listSouce.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			return listSouce.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			// The city ID serves as the stable row ID that hasStableIds promises.
			return listSouce.get(groupPosition).cityID;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.city_list_group_view, null);
				groupHolder = new ViewHolder();
				groupHolder.nameText = (TextView) convertView
						.findViewById(R.id.city_list_name_text);
				groupHolder.sizeText = (TextView) convertView
						.findViewById(R.id.city_list_size_text);
				groupHolder.downloadImage = (ImageView) convertView
						.findViewById(R.id.city_list_download_image);
				groupHolder.groupImage = (ImageView) convertView
						.findViewById(R.id.city_list_group_image);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (ViewHolder) convertView.getTag();
			}
			MKOLUpdateElement mKOLUpdateElement = allCityUpdateInfoList
					.get(listSouce.get(groupPosition).cityName);
			// cityType 1 records are drawn as headers: no size, no download button, and an arrow
			// that follows the expanded state; every other type gets size, status icon and button.
			if (listSouce.get(groupPosition).cityType == 1) {
				groupHolder.nameText
						.setText(listSouce.get(groupPosition).cityName);
				groupHolder.sizeText.setVisibility(View.INVISIBLE);
				groupHolder.groupImage.setVisibility(View.VISIBLE);
				groupHolder.downloadImage.setVisibility(View.INVISIBLE);
				if (isExpanded) {
					groupHolder.groupImage
							.setImageResource(R.drawable.video_arrow_down_p);
				} else {
					groupHolder.groupImage
							.setImageResource(R.drawable.video_arrow_up_p);
				}
			} else {
				groupHolder.sizeText.setVisibility(View.VISIBLE);
				groupHolder.groupImage.setVisibility(View.VISIBLE);
				groupHolder.downloadImage.setVisibility(View.VISIBLE);
				groupHolder.nameText
						.setText(listSouce.get(groupPosition).cityName);
				groupHolder.sizeText.setText(formatDataSize(listSouce.get(
						groupPosition).size));
				groupHolder.groupImage
						.setImageResource(R.drawable.presence_online);
				groupHolder.downloadImage.setEnabled(true);
				// Unlike child rows, groups tell paused and waiting apart from downloading; the
				// button is disabled in each of these states.
				if (mKOLUpdateElement != null) {
					if (mKOLUpdateElement.ratio == 100) {
						groupHolder.downloadImage.setEnabled(false);
						groupHolder.nameText.setText(listSouce
								.get(groupPosition).cityName + "(已下载)");
					} else {
						if (mKOLUpdateElement.status == MKOLUpdateElement.SUSPENDED) {
							groupHolder.nameText.setText(listSouce
									.get(groupPosition).cityName + "(暂停中)");
						} else if (mKOLUpdateElement.status == MKOLUpdateElement.WAITING) {
							groupHolder.nameText.setText(listSouce
									.get(groupPosition).cityName + "(等待下载)");
						} else {
							groupHolder.nameText.setText(listSouce
									.get(groupPosition).cityName + "(下载中)");
						}

						groupHolder.downloadImage.setEnabled(false);
					}
				}
			}
			groupHolder.downloadImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// -1 tells downLoadCity to start the group record itself rather than a child.
					downLoadCity(groupPosition, -1);
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		/**
		 * Below 1 MiB shows whole kilobytes by integer division, otherwise megabytes with one
		 * decimal: 500000 gives "488K", 3500000 gives "3.3M".
		 */
		public String formatDataSize(int size) {
			String ret = "";
			if (size < (1024 * 1024)) {
				ret = String.format("%dK", size / 1024);
			} else {
				ret = String.format("%.1fM", size / (1024 * 1024.0));
			}
			return ret;
		}

		class ViewHolder {
			TextView nameText;
			TextView sizeText;
			ImageView downloadImage;
			ImageView groupImage;
		}

		/**
		 * Looks up the ID and name of the group (childPosition -1) or child, asks the SDK to
		 * start, and only on success records the new status in both maps and tells the activity.
		 */
		public void downLoadCity(int groupPosition, int childPosition) {
			int cityID;
			String cityName;
			if (childPosition == -1) {
				cityID = listSouce.get(groupPosition).cityID;
				cityName = listSouce.get(groupPosition).cityName;
			} else {
				cityID = listSouce.get(groupPosition).childCities
						.get(childPosition).cityID;
				cityName = listSouce.get(groupPosition).childCities
						.get(childPosition).cityName;
			}
			if (mOffline.start(cityID)) {
				Toast.makeText(getActivity(), cityName + " 离线地图开始下载",
						Toast.LENGTH_LONG).show();
				MKOLUpdateElement mKOLUpdateElement = mOffline
						.getUpdateInfo(cityID);
				// The fragment map is updated as well as the adapter's, so a later reload into the
				// adapter keeps this state.
				cityUpdateInfoList.put(cityName, mKOLUpdateElement);
				allCityUpdateInfoList.put(cityName, mKOLUpdateElement);
				if (main != null) {
					List<MKOLUpdateElement> downloadUpdateInfoList = mOffline
							.getAllUpdateInfo();
					// Sends the SDK's full update list with OFFLINEMAP_DOWADLOADING so the
					// activity can rebuild its download view.
					main.downloadImp.onOffLineMapDownLoad(cityID,
							OFFLINEMAP_DOWADLOADING, downloadUpdateInfoList);
				}
				notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), cityName + " 离线地图下载失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	

	public void showRoundProcessDialog() {
		// Swallows the Home and Search keys while loading; other keys, Back included, go through,
		// and Back reaches the cancel listener.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		mDialog = new AlertDialog.Builder(getActivity()).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// Cancelling also calls dismissNomalServer on the application.
				app.dismissNomalServer();
			}
		});
		mDialog.show();
		// The content layout is set after show(), on a dialog that has no title, message or
		// buttons of its own.
		mDialog.setContentView(R.layout.loading_dialog_round_view);
	}

	public void closeRoundProcessDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void search(String cityName) {
		// The adapter list changes only when exactly one record matches; zero or several matches
		// leave the current list in place.
		List<MKOLSearchRecord> list = mOffline.searchCity(cityName);
		if (list != null && list.size() == 1 && cityBaseExpandableListAdapter != null) {
			cityBaseExpandableListAdapter.listSouce.clear();
			cityBaseExpandableListAdapter.listSouce.addAll(list);
			cityBaseExpandableListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
        // For this event state holds a city ID; its update record is forwarded to the activity,
        // and a city without a record is ignored.
        case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
	        {	
	        	MKOLUpdateElement update = mOffline.getUpdateInfo(state);
	            if (update == null) {
								return;
						}
	            if(main != null&&main.downloadImp != null){
	            	main.downloadImp.onOffLineMapDownLoad(update.cityID,OFFLINEMAP_DOWADLOAD_UPDATE,update);
	            }
	        }
	        break;
        case MKOfflineMap.TYPE_NEW_OFFLINE:
	        // 有新离线地图安装
        	Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
	        break;
        default:
			break;
    }
	}

	@Override
	public void onOffLineMapDownLoad(int cityID, int type, Object obj) {
		// Four status events carry an MKOLUpdateElement, stored under its city name in both maps;
		// a delete event carries the city name, removed from both. The adapter redraws only if it
		// exists.
		switch (type) {
		case OFFLINEMAP_DOWADLOAD_SUC:
		case OFFLINEMAP_DOWADLOADING:
		case OFFLINEMAP_DOWADLOAD_ERROR:
		case OFFLINEMAP_DOWADLOAD_PAUSE:
			MKOLUpdateElement element = (MKOLUpdateElement) obj;
			cityUpdateInfoList.put(element.cityName,
					element);
			if (cityBaseExpandableListAdapter != null) {
				cityBaseExpandableListAdapter.allCityUpdateInfoList
						.put(element.cityName,
								element);
				cityBaseExpandableListAdapter.notifyDataSetChanged();
			}
			break;
		case OFFLINEMAP_DOWADLOAD_DELETE:
			String cityName = obj.toString();
			if(cityName != null){
				cityUpdateInfoList.remove(cityName);
				if (cityBaseExpandableListAdapter != null) {
					cityBaseExpandableListAdapter.allCityUpdateInfoList
							.remove(cityName);
					cityBaseExpandableListAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
		
	}
}
