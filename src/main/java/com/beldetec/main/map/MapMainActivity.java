/*
 * Shows the selected vehicles on a Baidu map and keeps their markers current from data that the
 * center server pushes through centerDataHandler. onResume registers that handler with the App,
 * and onDestroy unregisters it. While one vehicle is tracked, pushes for it fill its bubble, add
 * its point to a red polyline and recenter the map on it. The activity also shows the phone's own
 * position from a LocationClient, and offers traffic, plain, satellite and 3D map views and an
 * offline map screen. The handler, the tracking methods and the location listener share the
 * tracking flags, the point list and locData.
 */
package com.beldetec.main.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.VehicleInfoActivity;
import com.beldetec.main.custom.MyLocationMapView;
import com.beldetec.main.fragment.imp.OnMapVehicleChangedListener;
import com.beldetec.main.map.offlinemap.OffLineMapActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.App.CenterType;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.HandlerData;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.unit.TimeUnit;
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
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: MapMainActivity
 * @Description: 地图模块
 * 可以实现在地图上查看标注车辆位置、车辆跟踪和实时路况等功能；
 */
@SuppressLint("DefaultLocale")
public class MapMainActivity extends Activity implements OnClickListener,
		OnMapVehicleChangedListener,MKOfflineMapListener {

	public static final String TAG = "MapCenterFragment";

	App app;
	TextView title_text;
	ImageView left_btn, right_btn;
	/**
	 * Created in onCreate and opened by the right top-bar button; changes picked in it come back
	 * through ToVehilcePosition and removeVehilce.
	 */
	MapVehicleListPop mapVehicleListPop;// 车辆列表popwindow

	// 百度地图
	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	MKMapViewListener mMapListener = null;

	LocationOverlay myLocationOverlay = null;
	/**
	 * Latest accepted fix in degrees; MyLocationListenner writes it and
	 * LocationOverlay.dispatchTap reads it to place the bubble.
	 */
	LocationData locData = null;
	CarOverlay carOverlay;
	View locationView;
	TextView titleText;
	TextView locationText;
	ImageView locationBtn;
	PopupOverlay locationPop;
	ImageView roadInfoBtn;// 路况信息按钮
	ImageView mapLayerbtn;// 图层按钮
	PopupWindow mapLayer_pop;// 图层pop

	View vehiclePopView;// 车辆气泡布局
	TextView vehiclePopTitle;// 车辆气泡标题
	TextView vehiclePopLocation;// 车辆气泡地址
	ImageButton vehiclePopViewTrackBtn;// 车辆跟踪按钮
	ImageButton vehiclePopViewInfoBtn;// 车辆信息按钮

	ImageView offlineBtn;

	MKSearch mSearch;
	LocationClient mLocClient;
	MyLocationListenner myLocationListener;

	/**
	 * Set by the location button so that the next fix recenters the map; cleared once it has.
	 */
	boolean isRequest = false;
	/**
	 * Stays true until the first fix with non-zero coordinates arrives, so that fix recenters the
	 * map even without a button press.
	 */
	boolean isFirstLoc = true;
	/**
	 * While true, MyLocationListenner ignores fixes; it is set in onPause and onDestroy, but the
	 * client itself is stopped only in onDestroy.
	 */
	boolean isLocationClientStop = false;// 定位是否停止
	/**
	 * @Fields centerDataHandler : 处理中心推送数据
	 */
	@SuppressLint("HandlerLeak")
	Handler centerDataHandler = new Handler() {
		// Runs on the main thread for messages posted to app.mapHandler, and dispatches on
		// msg.what.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerData.CenterLoginSuc:
				app.centerType = CenterType.ConneSuc;
				break;
			case HandlerData.CenterLoginFaile:
				app.dismissCenterServer();
				Toast.makeText(MapMainActivity.this, R.string.connect_error,
						Toast.LENGTH_LONG).show();
				break;
			case HandlerData.CenterHandlerData:
				// Position pushes are dropped while the activity is paused, so markers catch up
				// only with pushes that arrive after onResume.
				if (!isPause) {
					FieldSet_Center fc = (FieldSet_Center) msg.obj;
					CenterDataBean cdb = (CenterDataBean) fc.FieldContext;
					// During tracking only pushes for the tracked vehicle are applied, and other
					// vehicles' markers stay where they are. The tracked vehicle's IP is the
					// snippet of its overlay item, looked up by currentVehicleName.
					if (isVehicleTracking) {
						String vehicleIp = carOverlay.vehicleItemHm.get(
								carOverlay.currentVehicleName).getSnippet();
						// A push passes when its ip matches, and when there is no earlier tracked
						// record or TimeUnit.compareTime accepts the previous record's time
						// against the new one, so out-of-order records are not added to the line.
						if (cdb != null
								&& cdb.ip.equals(vehicleIp)
								&& (preTrackCenterDataBean == null || TimeUnit.instance
										.compareTime(
												preTrackCenterDataBean.time,
												cdb.time))) {
							updateVehicleTrack(cdb);

							// Only vehicles still in app.selectedVeh get a marker; the node takes
							// the new record before addCarOverlayItem redraws it.
							TreeNode node = app.selectedVeh.get(fc.ip);
							if (carOverlay != null && node != null) {
								node.cdb = cdb;
								carOverlay.addCarOverlayItem(node);
							}
						}
					} else {
						// With tracking off, updateVehicleTrack returns at once, so this branch
						// only refreshes the marker.
						updateVehicleTrack(cdb);

						TreeNode node = app.selectedVeh.get(fc.ip);
						if (carOverlay != null && node != null) {
							node.cdb = cdb;
							carOverlay.addCarOverlayItem(node);
						}
					}
				}
				break;
			case HandlerData.DianMingSuc:
				Log.v("JJ", "MapCenterFragment点名成功");
				// A toast is shown only when app.isDianMingSuc accepts the message text.
				if (app.isDianMingSuc(msg.obj.toString())) {
					Toast.makeText(MapMainActivity.this, "点名数据成功返回",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Toggled only by startVehicleTrack and cancelVehicleTrack. It decides both the handler's
	 * filtering and whether updateVehicleTrack draws anything.
	 */
	private boolean isVehicleTracking = false;

	/**
	 * Last record added to the track, kept for the time check in the handler. cancelVehicleTrack
	 * does not clear it, so a restarted track is compared with the last record of the previous
	 * one.
	 */
	private CenterDataBean preTrackCenterDataBean;

	/**
	 * Set by updateVehicleTrack and used in the start and stop toasts.
	 */
	private String tarckVehicleName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (App) this.getApplication();
		// The Baidu map manager is initialised and started before setContentView inflates the
		// layout holding the map view.
		app.initEngineManager(this);

		app.mBMapManager.start();
		setContentView(R.layout.map_center);

		mapVehicleListPop = new MapVehicleListPop(this, this);
		// 初始化地图
		initMapView();
		// Order matters: initMapView creates mMapView and locationPop, and initCarPopView creates
		// the bubble views. initVehicleOverlay later hands all of these to CarOverlay.
		initTopbar();
		initMapLayerPop();
		initButton();
		initCarPopView();
		initVehicleTrackView();
		// 初始化地图搜索模块，注册事件监听
		initMKSearch();
		initVehicleOverlay();
	}

	@SuppressWarnings("deprecation")
	void initTopbar() {
		View include_view = findViewById(R.id.topbar_include);
		left_btn = (ImageView) include_view.findViewById(R.id.topBar_left_btn);
		left_btn.setImageResource(R.drawable.topbar_more_btn);
		right_btn = (ImageView) include_view.findViewById(R.id.topBar_right_btn);
		title_text = (TextView) include_view.findViewById(R.id.topBar_center_text);
		right_btn.setImageResource(R.drawable.topbar_more_btn);
		// This replaces the icon set at the top of the method, so the left button shows the back
		// icon and closes the screen.
		left_btn.setImageResource(R.drawable.topbar_back_btn);
		title_text.setText(R.string.main_map);

		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mapVehicleListPop.showMapVehicleListPop(right_btn);
			}
		});
	}

	void initMapView() {

		mMapView = (MyLocationMapView) this.findViewById(R.id.map);
		mMapController = mMapView.getController();// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.enableClick(true);// 设置是否允许点击
		// Initial zoom level 13; the built-in zoom controls change it from there.
		mMapController.setZoom(13);
		mMapView.setBuiltInZoomControls(true);

		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {

			}

			// 点击地图上的标注会调用此方法,这里我们可以使用mkPoiInfo.strName获取点的名称
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {

			}

			@Override
			public void onGetCurrentMap(Bitmap b) {

			}

			@Override
			public void onMapAnimationFinish() {

			}

			@Override
			public void onMapLoadFinish() {

			}
		};
		mMapView.regMapViewListener(App.getInstance().mBMapManager,
				mMapListener);
		// 气泡参数
		locationView = this.getLayoutInflater().inflate(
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
		// The custom map view is given the popup overlay that both the own-location bubble and the
		// vehicle overlay use.
		mMapView.pop = locationPop;

		// 定位初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		myLocationListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes come in bd09ll, Baidu's own coordinates, so own-location points go on the map
		// without the WGS84 conversion used for vehicle data.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");// 返回的定位结果包含地址信息
		// Once started, the client delivers a fix every 60000 ms, i.e. once a minute. The client
		// is started only in requestLocClick.
		option.setScanSpan(60000);// 设置定时定位的时间间隔。单位毫秒
		mLocClient.setLocOption(option);

		// 添加定位图层
		myLocationOverlay = new LocationOverlay(mMapView);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
		Log.e(TAG, "修改定位数据后刷新图层生效");
	}

	void initButton() {
		locationBtn = (ImageView) findViewById(R.id.position_button);
		roadInfoBtn = (ImageView) findViewById(R.id.map_roadinfo);
		mapLayerbtn = (ImageView) findViewById(R.id.map_layer);
		offlineBtn = (ImageView) findViewById(R.id.offline_button);

		locationBtn.setOnClickListener(this);
		roadInfoBtn.setOnClickListener(this);
		mapLayerbtn.setOnClickListener(this);
		offlineBtn.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	void initMapLayerPop() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layer_view = inflater.inflate(R.layout.map_layer_view, null);
		mapLayer_pop = new PopupWindow(this);

		mapLayer_pop.setWidth(LayoutParams.MATCH_PARENT);
		mapLayer_pop.setHeight(LayoutParams.WRAP_CONTENT);
		mapLayer_pop.setAnimationStyle(R.style.PopupWindowAnimation);
		mapLayer_pop.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.disconnect_right_bg_normal));
		mapLayer_pop.setContentView(layer_view);
		mapLayer_pop.setTouchable(true);
		// Focusable with outside touch enabled and a background set, so a tap outside the popup
		// closes it.
		mapLayer_pop.setFocusable(true);
		mapLayer_pop.setOutsideTouchable(true);
		mapLayer_pop.update();

		RadioGroup group = (RadioGroup) layer_view
				.findViewById(R.id.map_layer_view_radio_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.e(TAG, "onCheckedChanged: " + checkedId);
				switch (checkedId) {
				case R.id.map_layer_view_radio_plain:// 普通地图
					mMapView.setSatellite(false);
					mMapController.setOverlooking(0);
					break;
				case R.id.map_layer_view_radio_statelite:// 卫星地图
					mMapView.setSatellite(true);
					mMapController.setOverlooking(0);
					break;
				// 3D only tilts the view by -30 and leaves the satellite setting as it was; the
				// other two choices reset the tilt to 0.
				case R.id.map_layer_view_radio_3d:// 3D地图
					mMapController.setOverlooking(-30);
					break;
				}
				// Every choice closes the popup and refreshes the map so the new layer shows.
				if (mapLayer_pop != null && mapLayer_pop.isShowing()) {
					mapLayer_pop.dismiss();
				}
				mMapView.refresh();
			}
		});

		ImageView closeImage = (ImageView) layer_view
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

	void initCarPopView() {
		vehiclePopView = this.getLayoutInflater().inflate(
				R.layout.map_bubble, null);
		vehiclePopTitle = (TextView) vehiclePopView
				.findViewById(R.id.map_bubble_title_text);
		vehiclePopLocation = (TextView) vehiclePopView
				.findViewById(R.id.map_bubble_position_text);
		vehiclePopViewTrackBtn = (ImageButton) vehiclePopView
				.findViewById(R.id.map_bubble_track);
		vehiclePopViewInfoBtn = (ImageButton) vehiclePopView
				.findViewById(R.id.map_bubble_info);
		// Bubble clicks go to this activity's onClick, which acts on the track and info button
		// ids.
		vehiclePopView.setOnClickListener(this);
		vehiclePopViewTrackBtn.setOnClickListener(this);
		vehiclePopViewInfoBtn.setOnClickListener(this);
	}

	void initVehicleOverlay() {
		// The vehicle overlay shares locationPop with the own-location bubble and fills the
		// vehicle bubble views on taps.
		carOverlay = new CarOverlay(this, getResources().getDrawable(
				R.drawable.ic_launcher), mMapView, locationPop);
		carOverlay.setVehiclePopView(vehiclePopView, vehiclePopTitle,
				vehiclePopLocation, vehiclePopViewTrackBtn, vehiclePopViewInfoBtn);
		mMapView.getOverlays().add(carOverlay);

		TextOverlay textOverlay = new TextOverlay(mMapView);
		mMapView.getOverlays().add(textOverlay);
		// The text overlay is added after the car overlay, and CarOverlay gets a reference to it.
		carOverlay.textOverlay = textOverlay;

		// Adds a marker for every vehicle already in app.selectedVeh when the screen opens; later
		// pushes update these markers.
		Iterator<String> it = app.selectedVeh.keySet().iterator();
		while (it.hasNext()) {
			String sIpAddress = it.next();
			TreeNode node = app.selectedVeh.get(sIpAddress);
			carOverlay.addCarOverlayItem(node);
		}
		mMapView.refresh();
	}

	void initMKSearch() {
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			// 根据经纬度 回调获取地址
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error code is shown as a toast with its number, and the result is not
				// read.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(MapMainActivity.this, str, Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (res.type == 1) {
					Toast.makeText(MapMainActivity.this, res.strAddr,
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

		});
	}

	// 定位按钮
	public void requestLocClick() {
		// Starts the client on first use, then asks for a fix at once; isRequest makes that fix
		// recenter the map.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(this, "正在定位…", Toast.LENGTH_SHORT).show();
	}

	// 初始化车辆跟踪顶部气泡
	void initVehicleTrackView() {
	}

	/**
	 * Tracking starts only if app.getCenter_data() already holds a record for the selected
	 * vehicle's IP. Without one nothing changes and no toast appears. The first point is drawn at
	 * once from that stored record.
	 */
	void startVehicleTrack() {
		if (carOverlay != null) {
			String vehicleIp = carOverlay.vehicleItemHm.get(
					carOverlay.currentVehicleName).getSnippet();
			FieldSet_Center fc = (FieldSet_Center) app.getCenter_data().get(
					vehicleIp);
			CenterDataBean cdb = fc != null ? (CenterDataBean) fc.FieldContext : null;
			if (cdb != null) {
				vehiclePopViewTrackBtn
						.setBackgroundResource(R.drawable.icon_pause_state);
				isVehicleTracking = true;
				updateVehicleTrack(cdb);
				Toast.makeText(MapMainActivity.this,
						"开始跟踪车辆 " + tarckVehicleName, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * @Title: updateVehicleTrack
	 * @Description: 更新跟踪车辆的气泡信息并画出行驶路线
	 */
	void updateVehicleTrack(CenterDataBean cdb) {
		// Does nothing unless tracking is on and the record belongs to the vehicle currently
		// selected in carOverlay.
		if (isVehicleTracking && cdb != null && carOverlay != null) {
			String vehicleIp = carOverlay.vehicleItemHm.get(
					carOverlay.currentVehicleName).getSnippet();
			if (cdb.ip.equals(vehicleIp)) {
				preTrackCenterDataBean = cdb;
				tarckVehicleName = carOverlay.currentVehicleName;
				
				StringBuffer buffer = new StringBuffer();
				buffer.append("车牌:");
				buffer.append(carOverlay.currentVehicleName);
				buffer.append("\r\n");
				buffer.append("方向:");
				buffer.append(cdb.getDir(this));
				buffer.append("\r\n");
				buffer.append("速度:");
				buffer.append(cdb.getSpeed(this));
				buffer.append("\r\n");
				buffer.append("时间:");
				buffer.append(cdb.getTime());
				if (vehiclePopTitle != null) {
					vehiclePopTitle.setText(buffer.toString());
				}
				
				// Degrees become integer micro-degrees for GeoPoint, e.g. 39.915 becomes 39915000.
				int lat = (int) (cdb.lat * 1E6);
				int lon = (int) (cdb.lon * 1E6);
				GeoPoint pt = new GeoPoint(lat, lon);

				// 画线
				pt = ConvertGeoPoint(pt);
				drawVehicleTrackLine(pt);
				
				// 中心点移动到车辆位置
				if(mMapView != null){
					mMapController.animateTo(pt);
				}
			}
		}
	}

	/**
	 * Resets the bubble button to the play icon and clears the stored points and the drawn line.
	 */
	void cancelVehicleTrack() {
		vehiclePopViewTrackBtn
				.setBackgroundResource(R.drawable.icon_play_state);
		isVehicleTracking = false;
		clearVehicleTrackLine();
		Toast.makeText(MapMainActivity.this, "停止跟踪车辆 " + tarckVehicleName,
				Toast.LENGTH_SHORT).show();
	}

	GraphicsOverlay graphicsOverlay;
	Symbol lineSymbol;

	void initGraphicsOverlay() {

		if (graphicsOverlay == null) {
			graphicsOverlay = new GraphicsOverlay(mMapView);
			mMapView.getOverlays().add(graphicsOverlay);
		}

		// 创建线对象
		lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 10);
	}

	/**
	 * @Fields vehicleTrackPoints: 车辆走过的路线点
	 */
	List<GeoPoint> vehicleTrackPoints = new ArrayList<GeoPoint>();

	/**
	 * Rebuilds one polyline from all stored points on each update. removeAll runs before setData
	 * so the overlay keeps a single, growing line rather than piling up copies.
	 */
	void drawVehicleTrackLine(GeoPoint pt) {

		if (graphicsOverlay == null || lineSymbol == null) {
			initGraphicsOverlay();
		}

		vehicleTrackPoints.add(pt);

		// 创建line geometry
		Geometry lineGeometry = new Geometry();

		// 设置line坐标点数组
		GeoPoint[] linePoints = new GeoPoint[vehicleTrackPoints.size()];
		for (int x = 0; x < vehicleTrackPoints.size(); x++) {
			linePoints[x] = vehicleTrackPoints.get(x);
		}
		lineGeometry.setPolyLine(linePoints);

		// 创建line graphic 对象
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);

		// 向线图层添加线对象并刷新地图
		graphicsOverlay.removeAll();
		graphicsOverlay.setData(lineGraphic);
		mMapView.refresh();
	}

	void clearVehicleTrackLine() {
		vehicleTrackPoints.clear();
		graphicsOverlay.removeAll();
		mMapView.refresh();
	}

	// WGS84 坐标转换为百度坐标
	public GeoPoint ConvertGeoPoint(GeoPoint gpoint) {
		// Input and output are GeoPoints in micro-degrees.
		return CoordinateConvert.fromWgs84ToBaidu(gpoint);
	}

	/**
	 * Read by centerDataHandler to drop position pushes while the screen is not in front.
	 */
	boolean isPause = false;

	@Override
	public void onPause() {
		super.onPause();
		// Location fixes are ignored while paused as well.
		isPause = true;
		isLocationClientStop = true;
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		isLocationClientStop = false;
		mMapView.onResume();
		if (app.centerServerThread != null) {
			// The handler is registered only when the center server thread exists; otherwise this
			// screen gets no pushes.
			app.mapHandler = centerDataHandler;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the client stops so that late callbacks are ignored.
		isLocationClientStop = true;
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		// Pushes stop coming here, unless a newer map screen has taken the handler over already.
		if (app.mapHandler == centerDataHandler)
			app.mapHandler = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's own state is saved and restored along with the activity's.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @ClassName: LocationOverlay
	 * @Description: 定位图层
	 */
	public class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Tapping the own-location marker shows the shared popup with the last known address,
			// rendered as a bitmap of locationView, at locData's position in micro-degrees.
			titleText.setText("我的位置");
			if (currentPositionStr != null) {
				locationText.setText(currentPositionStr);
			}
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(locationView) };
			locationPop.showPopup(bitMaps, new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 8);
			return true;
		}

	}

	/**
	 * @Fields currentPositionStr: 当前位置描述
	 */
	String currentPositionStr;

	/**
	 * 
	 * @ClassName: MyLocationListenner
	 * @Description: 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes and fixes that arrive while stopped are ignored. A fix with a zero
			// latitude or longitude returns before the overlay, the map or the address is updated.
			if (location != null && !isLocationClientStop) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				if (locData.latitude == 0 || locData.longitude == 0) {
					return;
				}
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				myLocationOverlay.setData(locData);
				mMapView.refresh();
				// 移动地图到定位点
				if (isRequest || isFirstLoc) {
					mMapController.animateTo(new GeoPoint(
							(int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6)));
					isRequest = false;
				}
				// A fix without an address keeps the previous address string.
				if (location.getAddrStr() != null) {
					currentPositionStr = location.getAddrStr();
				}
				Log.d(TAG, "当前位置： " + currentPositionStr);
				isFirstLoc = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			// Only network-located POI results update the address text.
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				currentPositionStr = poiLocation.getAddrStr();
				Log.d(TAG, "当前位置2： " + currentPositionStr);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_button://点击定位
			requestLocClick();
			break;
		case R.id.map_roadinfo://路况信息
			// Toggles the traffic layer and swaps the button icon to match its new state.
			if (mMapView.isTraffic()) {
				mMapView.setTraffic(false);
				roadInfoBtn.setImageResource(R.drawable.btn_its_close);
			} else {
				mMapView.setTraffic(true);
				roadInfoBtn.setImageResource(R.drawable.btn_its_open);
			}
			break;
		case R.id.map_layer://图层
			if (mapLayer_pop != null && !mapLayer_pop.isShowing()) {
				// Opens the layer popup below its button, shifted 50 px right; a second press
				// closes it.
				mapLayer_pop.showAsDropDown(mapLayerbtn, 50, 0);
			} else {
				mapLayer_pop.dismiss();
			}
			break;
		case R.id.offline_button:
			Intent offLine = new Intent(this, OffLineMapActivity.class);
			// Request code 0; onActivityResult only passes results on to the superclass.
			startActivityForResult(offLine, 0);
			break;
		case R.id.map_bubble_track:
			// 点击车辆气泡按钮
			Log.e(TAG, "map_bubble_track..车辆跟踪.....");
			// The same bubble button starts or stops tracking, depending on isVehicleTracking.
			if (isVehicleTracking) {
				cancelVehicleTrack();
			} else {
				startVehicleTrack();
			}
			break;
		case R.id.map_track_layout_close:
			cancelVehicleTrack();
			break;
		case R.id.map_bubble_info:
			// 点击车辆气泡按钮
			Log.e(TAG, "map_bubble_info..车辆详细信息.....");
			// 跳到车辆信息页面
			Intent vehicleInfo = new Intent(this, VehicleInfoActivity.class);
			startActivity(vehicleInfo);
			break;
		}
	}

	@Override
	public void ToVehilcePosition(TreeNode node) {
		if (node != null && carOverlay != null) {
			Log.e(TAG, "ToVehilcePosition: " + node.getVehcile().sOwnerName);
			carOverlay.MovePosition(node);
		}
	}

	@Override
	public void removeVehilce(TreeNode node) {
		// Removes the vehicle from the app-wide selection and from the map. If it is the tracked
		// vehicle, tracking stops first, so its line and tracking state do not outlive it.
		if (node != null && carOverlay != null) {
			Log.e(TAG, "removeVehilce: " + node.getVehcile().sOwnerName);
			app.removeSelectedVeh(node.getVehcile().sIpAddress);
			if (isVehicleTracking && node.getVehcile().sOwnerName.equals(carOverlay.currentVehicleName))
				cancelVehicleTrack();
			carOverlay.removeCarOverlayItem(node);
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int arg1) {
		
	}

}
