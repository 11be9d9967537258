/*
 * Shows a vehicle's recorded track from app.history_list on a Baidu map and replays it point by
 * point. After the first layout pass, HistoryLoadAsy converts every entry into a Baidu GeoPoint in
 * linePoints, then places the car marker on the first point. Playback runs in HistoryPlayAsy,
 * which advances the shared currentIndex on a background thread; on the main thread each step
 * moves the marker, seek bar, bubble text and red polyline. The seek bar and bubble info button
 * read the same currentIndex, and dragging the bar pauses the task until release. A separate
 * LocationClient feeds a tappable my-location overlay, and onDestroy empties the shared list.
 */
package com.beldetec.main.map.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.VehicleInfoActivity;
import com.beldetec.main.custom.MyLocationMapView;
import com.beldetec.main.map.BMapUtil;
import com.beldetec.main.map.offlinemap.OffLineMapActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.history.HistoryBean;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapHistoryActivity extends Activity implements
		OnClickListener, MKOfflineMapListener{

	public static final String TAG = "MapHistoryActivity";
	App app;

	View view;

	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	MKMapViewListener mMapListener = null;

	LocationClient mLocClient;
	MyLocationListenner myLocationListener;
	PopupOverlay locationPop;
	LocationOverlay myLocationOverlay = null;
	LocationData locData = null;

	ImageView left_btn, right_btn, historyPalyBtn, locationBtn, roadInfoBtn,
			mapLayerbtn, offlineBtn;
	TextView title_text;
	SeekBar seekBar;
	View locationView;
	TextView titleText, locationText;
	PopupWindow mapLayer_pop;
	AlertDialog mDialog;

	/**
	 * Set by the locate button so that the next fix recentres the map.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位

	GraphicsOverlay graphicsOverlay;
	Symbol lineSymbol;

	View vehiclePopView;
	TextView vehiclePopTitle, vehiclePopLocation;
	ImageButton vehiclePopViewInfoBtn;
	CarPathOverlay carPathOverlay;
	/**
	 * index counts global layout passes; currentIndex is the playback position in
	 * app.history_list, shared by the seek bar, the play task and the bubble info button.
	 */
	int index, currentIndex;
	/**
	 * Converted track, index-aligned with app.history_list so a prefix of it can be drawn up to
	 * currentIndex.
	 */
	GeoPoint[] linePoints;
	HistoryLoadAsy historyLoadAsy;
	HistoryPlayAsy historyPlayAsy;
	String currentPositionStr;

	/**
	 * Stays true while a seek-bar drag has cancelled the task, which is how onStopTrackingTouch
	 * knows to resume.
	 */
	boolean isPlaying;
	boolean isLocationClientStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The map engine is started and the title feature requested before super.onCreate and
		// setContentView. requestWindowFeature must come before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (App) this.getApplication();
		app.initEngineManager(this);
		app.mBMapManager.start();
		isPlaying = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_history);

		View mapincludeView = findViewById(R.id.map_history_include);

		initTopbar(mapincludeView);
		initMapView(mapincludeView);
		initButton(mapincludeView);
		initVehicleTrackView(mapincludeView);
		initMapLayerPop();
		initCarPopView();
		initSeekBar();

		ViewTreeObserver observer = mMapView.getViewTreeObserver();
		// onGlobalLayout fires on every layout pass and the listener is never removed, so the
		// index counter limits the track load to the first pass, once the map view has a size.
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 首次布局完成后加载轨迹点
				if (index == 0) {
					historyLoadAsy = new HistoryLoadAsy();
					// The string argument is ignored by doInBackground.
					historyLoadAsy.execute("");
				}
				index++;
			}
		});

	}

	void initTopbar(View view) {
		View include_view = view.findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view
				.findViewById(R.id.topBar_right_btn);
		title_text = (TextView) include_view
				.findViewById(R.id.topBar_center_text);

		right_btn.setVisibility(View.INVISIBLE);
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		title_text.setText(R.string.main_history);

		left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	void initMapView(View view) {
		mMapView = (MyLocationMapView) view.findViewById(R.id.map);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(13);
		mMapView.setBuiltInZoomControls(false);

		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {

			}

			@Override
			public void onMapLoadFinish() {

			}

			@Override
			public void onMapAnimationFinish() {

			}

			@Override
			public void onGetCurrentMap(Bitmap b) {

			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {

			}
		};
		mMapView.regMapViewListener(App.getInstance().mBMapManager,
				mMapListener);

		// Inflated without a parent; dispatchTap renders it to a bitmap for the popup rather than
		// attaching it.
		locationView = getLayoutInflater().inflate(
				R.layout.map_location_bubble, null);
		titleText = (TextView) locationView
				.findViewById(R.id.map_bubble_location_title_text);
		locationText = (TextView) locationView
				.findViewById(R.id.map_bubble_location_position_text);

		locationPop = new PopupOverlay(mMapView, new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
				Log.e("click", "clickapoapo  " + index);
			}
		});
		mMapView.pop = locationPop;

		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();

		myLocationListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Fixes arrive about every 5000 ms, but only after start(), which is called only from
		// requestLocClick. Until the button is pressed, no fix arrives and isFirstLoc stays true.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);

		// The location overlay is added here, before the car path overlay that initCarPathOverlay
		// appends later.
		myLocationOverlay = new LocationOverlay(mMapView);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
	}

	void initButton(View view) {
		locationBtn = (ImageView) view.findViewById(R.id.position_button);
		roadInfoBtn = (ImageView) view.findViewById(R.id.map_roadinfo);
		mapLayerbtn = (ImageView) view.findViewById(R.id.map_layer);
		offlineBtn = (ImageView) view.findViewById(R.id.offline_button);

		locationBtn.setOnClickListener(this);
		roadInfoBtn.setOnClickListener(this);
		mapLayerbtn.setOnClickListener(this);
		offlineBtn.setOnClickListener(this);
	}

	void initVehicleTrackView(View view) {
	}

	void initSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.map_hisory_seekbar);
		historyPalyBtn = (ImageView) findViewById(R.id.map_hisory_play);
		historyPalyBtn.setOnClickListener(this);
		// Progress maps one-to-one onto list indices: with 3 entries the max is 2 and progress
		// 0..2 selects entries 0..2.
		seekBar.setMax(app.history_list.size() - 1);
		seekBar.setProgress(currentIndex);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (carPathOverlay != null) {
					if (currentIndex < app.history_list.size()) {
						carPathOverlay
								.addCarOverlayItem(app.history_list
										.get(currentIndex));
						updatePlayInfo(app.history_list
								.get(currentIndex));
					}
				}
				if (isPlaying) {
					startPlay();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Cancels without calling stopPlay, so isPlaying and the pause icon stay as they
				// were for the resume on release.
				if (historyPlayAsy != null) {
					historyPlayAsy.cancel(true);
					historyPlayAsy = null;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress set by the play task passes fromUser false, so only drags write
				// currentIndex.
				if (fromUser) {
					currentIndex = progress;
				}
			}
		});
	}

	void initCarPopView() {
		vehiclePopView = getLayoutInflater().inflate(
				R.layout.map_history_bubble, null);
		vehiclePopTitle = (TextView) vehiclePopView
				.findViewById(R.id.map_bubble_history_title_text);
		vehiclePopLocation = (TextView) vehiclePopView
				.findViewById(R.id.map_bubble_history_position_text);
		vehiclePopViewInfoBtn = (ImageButton) vehiclePopView
				.findViewById(R.id.map_bubble_history_info);
		vehiclePopViewInfoBtn.setOnClickListener(this);
	}

	void initMapLayerPop() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.map_layer_view, null);

		mapLayer_pop = new PopupWindow(this);
		mapLayer_pop.setWidth(LayoutParams.MATCH_PARENT);
		mapLayer_pop.setHeight(LayoutParams.WRAP_CONTENT);
		mapLayer_pop.setAnimationStyle(R.style.PopupWindowAnimation);
		mapLayer_pop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.disconnect_right_bg_normal));
		mapLayer_pop.setContentView(view);
		mapLayer_pop.setTouchable(true);
		// Being focusable and outside-touchable with a background drawable set lets a touch
		// outside the popup dismiss it.
		mapLayer_pop.setFocusable(true);
		mapLayer_pop.setOutsideTouchable(true);
		mapLayer_pop.update();
		RadioGroup mradioGroup = (RadioGroup) view
				.findViewById(R.id.map_layer_view_radio_group);
		mradioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Log.e(TAG, "onCheckedChanged: " + checkedId);
						switch (checkedId) {
						case R.id.map_layer_view_radio_3d:
							// 3D地图
							mMapController.setOverlooking(-30);
							break;
						case R.id.map_layer_view_radio_plain:
							// 普通地图
							mMapView.setSatellite(false);
							mMapController.setOverlooking(0);
							break;
						case R.id.map_layer_view_radio_statelite:
							// 卫星地图
							mMapView.setSatellite(true);
							mMapController.setOverlooking(0);
							break;
						default:
							break;
						}
						if (mapLayer_pop != null && mapLayer_pop.isShowing()) {
							mapLayer_pop.dismiss();
						}
					}
				});

		ImageView closeImage = (ImageView) view
				.findViewById(R.id.map_layer_view_close);
		closeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mapLayer_pop != null && mapLayer_pop.isShowing()) {
					mapLayer_pop.dismiss();
				}
			}
		});
	}

	public void requestLocClick() {
		// The client is started lazily here; the isRequest flag makes the next fix animate the map
		// to the device position.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位…", Toast.LENGTH_SHORT).show();
	}

	public GeoPoint ConvertGeoPoint(GeoPoint gpoint) {
		// Treats the stored track coordinates as WGS84 and shifts them into Baidu's coordinate
		// system.
		return CoordinateConvert.fromWgs84ToBaidu(gpoint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_roadinfo:
			if (mMapView.isTraffic()) {
				mMapView.setTraffic(false);
				roadInfoBtn.setImageResource(R.drawable.btn_its_close);
			} else {
				mMapView.setTraffic(true);
				roadInfoBtn.setImageResource(R.drawable.btn_its_open);
			}
			break;
		case R.id.map_layer:
			if (mapLayer_pop != null) {
				if (!mapLayer_pop.isShowing()) {
					mapLayer_pop.showAsDropDown(mapLayerbtn, 50, 0);
				} else {
					mapLayer_pop.dismiss();
				}
			}
			break;
		case R.id.offline_button:

			startActivityForResult(new Intent(this, OffLineMapActivity.class),
					0);

			break;
		case R.id.position_button:
			this.requestLocClick();
			break;
		case R.id.map_track_layout_close:
			closePlayInfo();
			break;
		case R.id.map_hisory_play:
			if (isPlaying) {
				stopPlay();
			} else {
				startPlay();
			}
			break;
		case R.id.map_bubble_history_info:
			// Passes the bean at the current playback position to VehicleInfoActivity through the
			// application object.
			app.history_Bean = app.history_list.get(currentIndex);
			startActivity(new Intent(this, VehicleInfoActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// Incoming fixes are ignored while paused, but the location client itself keeps running.
		isLocationClientStop = true;
		// Stops the play task so it does not keep advancing currentIndex in the background.
		stopPlay();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		isLocationClientStop = false;
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		isLocationClientStop = true;
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		if (historyLoadAsy != null) {
			historyLoadAsy.cancel(true);
		}
		if (historyPlayAsy != null) {
			historyPlayAsy.cancel(true);
		}
		// The shared list is emptied on exit, so it must be filled again before this activity is
		// launched again.
		app.history_list.clear();
		app.history_Bean = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops fixes that arrive after onPause or onDestroy so the map is not touched then.
			if (location == null || isLocationClientStop)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc) {
				// 移动地图到定位点
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				isRequest = false;
			}
			if (location.getAddrStr() != null) {
				currentPositionStr = location.getAddrStr();
			}
			// 首次定位完成
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			// Only network-based results update the address text.
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				currentPositionStr = poiLocation.getAddrStr();
				Log.d("MapHistoryActivity",
						"当前位置2： " + currentPositionStr);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onPreExecute runs on the main thread and sizes linePoints to the list before the background
	 * fill. The loading dialog stays up until onPostExecute builds the car overlay.
	 */
	class HistoryLoadAsy extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showRoundProcessDialog();
			linePoints = new GeoPoint[app.history_list.size()];
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			for (int x = 0; x < app.history_list.size(); x++) {
				HistoryBean historyBean = app.history_list.get(x);
				GeoPoint pt = new GeoPoint(
						(int) (historyBean.his_latitude * 1e6),
						(int) (historyBean.his_longitude * 1e6));
				// Slot x always holds the converted point for history entry x.
				linePoints[x] = ConvertGeoPoint(pt);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			closeRoundProcessDialog();
			initCarPathOverlay();
			super.onPostExecute(result);
		}
	}

	/**
	 * Steps through the track from currentIndex, publishing each bean so the main thread can
	 * update the map and controls.
	 */
	class HistoryPlayAsy extends AsyncTask<String, HistoryBean, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Example with speeds 10, 0, 5 starting at index 0: publish 0 and wait 2000 ms,
				// publish 1 and wait 500 ms, publish 2 and wait 2000 ms, then return "OK".
				// cancel(true) interrupts the sleep, and the exception is caught so the loop ends
				// quietly. An empty list skips the loop and returns null.
				while (currentIndex < app.history_list.size()) {

					HistoryBean historyBean = app.history_list
							.get(currentIndex);
					publishProgress(historyBean);
					if (historyBean.his_speed > 0) {
						Thread.sleep(2000);
					} else {
						Thread.sleep(500);
					}
					if (currentIndex == (app.history_list.size() - 1)) {
						return "OK";
					}
					currentIndex++;
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(HistoryBean... values) {
			HistoryBean historyBean = values[0];
			if (historyBean != null && carPathOverlay != null) {
				carPathOverlay.addCarOverlayItem(historyBean);
			}
			// A programmatic update, so the seek bar listener leaves currentIndex alone.
			seekBar.setProgress(currentIndex);
			updatePlayInfo(historyBean);
			// The line is drawn here, on the main thread, like the marker.
			if (currentIndex > 0) {
				// A polyline needs at least two points, so drawing starts at index 1. At index 3
				// the first four converted points, 0..3, are copied and drawn.
				GeoPoint[] currentLinePoints = new GeoPoint[currentIndex + 1];
				System.arraycopy(linePoints, 0, currentLinePoints, 0,
						currentIndex + 1);
				drawVehicleTrackLine(currentLinePoints);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// Non-null only when the loop reached the last point. Null here means the run failed
			// or had no point to play, so playback is stopped as the button would stop it.
			if (result != null) {
				historyPalyBtn.setImageResource(R.drawable.icon_play_state);
				Toast.makeText(MapHistoryActivity.this, "轨迹回放完毕",
						Toast.LENGTH_LONG).show();
				// currentIndex stays on the last point, so pressing play again publishes only that
				// point and then finishes at once.
				isPlaying = false;
				synchronized (this) {
					historyPlayAsy.cancel(true);
					historyPlayAsy = null;
				}
			} else {
				stopPlay();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 继承MyLocationOverlay重写dispatchTap实现点击处理
	 * 
	 */
	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			titleText.setText("我的位置");
			if (currentPositionStr != null) {
				locationText.setText(currentPositionStr);
			}
			// 创建泡泡图层
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(locationView) };
			// 显示泡泡
			locationPop.showPopup(bitMaps, new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 8);
			return true;
		}

	}

	/**
	 * Created only once. The marker starts on the first track point, and an empty list leaves the
	 * overlay without an item.
	 */
	void initCarPathOverlay() {
		if (carPathOverlay == null) {
			carPathOverlay = new CarPathOverlay(this, getResources()
					.getDrawable(R.drawable.ic_launcher), mMapView, locationPop);
			carPathOverlay.setVehiclePopView(vehiclePopView, vehiclePopTitle,
					vehiclePopLocation, vehiclePopViewInfoBtn);
			mMapView.getOverlays().add(carPathOverlay);
			if (app.history_list.size() > 0) {
				carPathOverlay.addCarOverlayItem(app.history_list.get(0));
			}
		}
	}

	/**
	 * The line style is opaque red at width 3; the overlay is added to the map only on first use.
	 */
	void initGraphicsOverlay() {
		if (graphicsOverlay == null) {
			graphicsOverlay = new GraphicsOverlay(mMapView);
			mMapView.getOverlays().add(graphicsOverlay);
		}
		lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 3);
	}

	/**
	 * Clearing the overlay before setData keeps exactly one polyline, the latest prefix, on the
	 * map. refresh() makes the change visible.
	 */
	void drawVehicleTrackLine(GeoPoint[] linePoints) {
		if (graphicsOverlay == null || lineSymbol == null) {
			initGraphicsOverlay();
		}
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(linePoints);
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		graphicsOverlay.removeAll();
		graphicsOverlay.setData(lineGraphic);
		mMapView.refresh();
	}

	void clearVehicleTrackLine() {
		// graphicsOverlay is used here without a null check, so a line must already have been
		// drawn.
		graphicsOverlay.removeAll();
		mMapView.refresh();
	}

	/**
	 * Builds a four-line bubble text joined by CRLF: owner name, direction, speed and date. A null
	 * bean leaves the text unchanged.
	 */
	void updatePlayInfo(HistoryBean historyBean) {
		if (historyBean != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("车牌:");
			buffer.append(app.node.getVehcile().sOwnerName);
			buffer.append("\r\n");
			buffer.append("方向:");
			buffer.append(historyBean.getHis_dir(this));
			buffer.append("\r\n");
			buffer.append("速度:");
			buffer.append(historyBean.getSpeed(this));
			buffer.append("\r\n");
			buffer.append("时间:");
			buffer.append(historyBean.his_date);
			vehiclePopTitle.setText(buffer.toString());
		}
	}

	void closePlayInfo() {
		stopPlay();
	}

	public void showRoundProcessDialog() {
		// HOME and SEARCH are swallowed while loading; any other key, including back, is left to
		// the dialog.
		OnKeyListener keyListener = new OnKeyListener() {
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
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		mDialog.show();
		// The layout is set after show(), once the dialog's window has been built, so the default
		// AlertDialog content does not replace it.
		mDialog.setContentView(R.layout.loading_dialog_round_view);
	}

	void startPlay() {
		// Only one play task runs at a time: any existing task is cancelled before a new one
		// starts from the current index.
		if (historyPlayAsy != null) {
			stopPlay();
		}
		historyPalyBtn.setImageResource(R.drawable.icon_pause_state);
		historyPlayAsy = new HistoryPlayAsy();
		historyPlayAsy.execute("");
		isPlaying = true;
	}

	void stopPlay() {
		// Does nothing when no task is held, which includes during a seek-bar drag. Otherwise it
		// resets the icon, clears isPlaying and removes the vehicle bubble from the map.
		if (historyPlayAsy != null) {
			historyPalyBtn.setImageResource(R.drawable.icon_play_state);
			historyPlayAsy.cancel(true);
			historyPlayAsy = null;
			isPlaying = false;
			mMapView.removeView(vehiclePopView);
		}
	}

	public void closeRoundProcessDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		
		
	}
}
