/*
 * Draws one rotated car marker per vehicle on a Baidu map, keyed by the vehicle's owner name, with
 * a name label in a separate TextOverlay and a popup view shown when a marker is tapped. New
 * markers take their position from app.center_data, looked up by the vehicle's IP address. Updates
 * use the node's own CenterDataBean. All points are converted from WGS84 to Baidu coordinates
 * before use. Callers must assign textOverlay before any marker is added, because drawText uses it
 * unchecked. They must also call setVehiclePopView before the first tap, since the tap handler
 * writes to those views.
 */
package com.beldetec.main.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldetec.main.R;
import com.beldetec.main.custom.MyLocationMapView;
import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.unit.DrawableMatrix;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.HashMap;

public class CarOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Marker, node and label maps all share the owner name as key, so two vehicles with one owner
	 * name share one marker.
	 */
	public HashMap<String, OverlayItem> vehicleItemHm = new HashMap<String, OverlayItem>();
	public HashMap<String, TreeNode> vehicleNodeHm = new HashMap<String, TreeNode>();

	public HashMap<String, TextItem> vehicleTextHm = new HashMap<String, TextItem>();

	public static final String TAG = "CarOverlay";
	public TextOverlay textOverlay;
	PopupOverlay carPop;
	/**
	 * Counts adds that found a center record; the map is centred only while it is 0, so on the
	 * first such vehicle or after MovePosition resets it.
	 */
	int index = 0;
	Context context;
	App app;
	DrawableMatrix drawableMatrix;
	GeoPoint p;
	String address;
	Symbol symbol;
	MyLocationMapView mapView;
	MapView.LayoutParams layoutParam;
	Symbol.Color bgColor;
	Symbol.Color fontColor;
	public String currentVehicleName;
	View vehiclePopView;

	public TextView vehiclePopTitle;
	public TextView vehiclePopLocation;
	public ImageButton vehiclePopViewTrackBtn;
	public ImageButton vehiclePopViewInfoBtn;

	public CarOverlay(final Context context, Drawable marker,
			MyLocationMapView mapView, PopupOverlay carPop) {
		super(marker, mapView);
		this.context = context;
		this.carPop = carPop;
		this.mapView = mapView;
		app = (App) context.getApplicationContext();
		drawableMatrix = new DrawableMatrix(context);
		// Placeholder anchor only; each item tap replaces layoutParam.point with the tapped
		// marker's point.
		GeoPoint pt = new GeoPoint(39942057, 116402096);

		Log.e("CarOverlay", " 布局参数:"
				+ context.getResources().getDimension(R.dimen.map_buffer_x_offet));

		// 宽高自适应，底部居中对齐
		layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt, 0,
				(int) context.getResources().getDimension(
						R.dimen.map_buffer_x_offet), MapView.LayoutParams.BOTTOM_CENTER);

	}

	/**
	 * 添加当前车辆对应的icon项和对应名称
	 * 
	 * @param node
	 */
	public void addCarOverlayItem(TreeNode node) {

		// Vehicles with no center record are skipped entirely and do not advance index.
		FieldSet_Center fc = app.center_data.get(node.getVehcile().sIpAddress);
		if (fc != null) {

			CenterDataBean cdb = (CenterDataBean) fc.FieldContext;
			if (cdb != null) {
				if (!vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
					// Degrees are scaled to E6 integers and truncated, so 39.9420579 becomes
					// 39942057.
					GeoPoint gp = new GeoPoint((int) (cdb.lat * 1e6), (int) (cdb.lon * 1e6));

					// Colour precedence is red over green over blue: a vehicle moving at speed 30
					// with isWarn set is drawn red, and dir gives the rotation.
					Drawable drawable = drawableMatrix.setDrawable(
							R.drawable.car_blue, cdb.dir);
					if (cdb.speed > 0) {
						drawable = drawableMatrix.setDrawable(
								R.drawable.car_green, cdb.dir);
					}
					if (cdb.isWarn) {
						drawable = drawableMatrix.setDrawable(
								R.drawable.car_red, cdb.dir);
					}

					gp = ConvertGeoPoint(gp);
					OverlayItem item = new OverlayItem(gp,
							node.getVehcile().sOwnerName, 
							node.getVehcile().sIpAddress);

					item.setMarker(drawable);
					// Centres the marker's bounds on its point rather than on the image corner.
					boundCenter(item);

					vehicleItemHm.put(node.getVehcile().sOwnerName, item);
					vehicleNodeHm.put(node.getVehcile().sOwnerName, node);
					addItem(item);
					drawText(gp, node.getVehcile().sOwnerName);

					// Only the first vehicle added since index was last 0 recentres the map, so
					// later vehicles do not pull the view away.
					if (mapView != null && index == 0) {
						mapView.getController().setCenter(gp);
					}

				} else {
					// Existing markers are refreshed from node.getCdb(), not from app.center_data.
					updateCarOverlayItem(node);
				}

			}
			// Advances on every call that found a center record, including updates and records
			// with no CenterDataBean.
			index++;
		}

	}

	/**
	 * Does nothing for an unknown name; otherwise removes the marker and its label, and closes the
	 * popup only when it belongs to this vehicle.
	 */
	public void removeCarOverlayItem(TreeNode node) {
		if (vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
			OverlayItem item = vehicleItemHm.get(node.getVehcile().sOwnerName);
			removeItem(item);
			if (currentVehicleName != null
					&& currentVehicleName.equals(node.getVehcile().sOwnerName)) {
				if (carPop != null) {
					mapView.isPopShow=false;
					mapView.removeView(vehiclePopView);
					carPop.hidePop();
				}

			}
			vehicleItemHm.remove(node.getVehcile().sOwnerName);
			removeTextItem(node.getVehcile().sOwnerName);

			mapView.refresh();
		}
	}

	/**
	 * Does nothing unless the vehicle already has a marker and its node carries a CenterDataBean;
	 * it then moves, recolours and re-rotates the marker and redraws the label at the new point.
	 */
	public void updateCarOverlayItem(TreeNode node) {
		if (vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
			OverlayItem item = vehicleItemHm.get(node.getVehcile().sOwnerName);

			CenterDataBean cdb = node.getCdb();
			
			if (item != null && cdb != null) {
				GeoPoint gp = new GeoPoint((int) (cdb.lat * 1e6), (int) (cdb.lon * 1e6));
				gp = ConvertGeoPoint(gp);
				item.setGeoPoint(gp);
				Log.v("JJ", "添加折线");

				Drawable drawable = drawableMatrix.setDrawable(
						R.drawable.car_blue, cdb.dir);
				if (cdb.speed > 0) {
					drawable = drawableMatrix.setDrawable(R.drawable.car_green,
							cdb.dir);
				}
				if (cdb.isWarn) {
					drawable = drawableMatrix.setDrawable(R.drawable.car_red,
							cdb.dir);
				}

				item.setMarker(drawable);
				boundCenter(item);
				updateItem(item);
				drawText(gp, node.getVehcile().sOwnerName);

				mapView.refresh();

			}
		}

	}

	/**
	 * A shown vehicle is centred using its stored, already converted point. An unknown one is
	 * added with index reset, so addCarOverlayItem centres on it if a center record exists.
	 */
	public void MovePosition(TreeNode node) {
		if (vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
			OverlayItem item = vehicleItemHm.get(node.getVehcile().sOwnerName);
			GeoPoint gp = item.getPoint();
			if (mapView != null) {
				// 将用户指定的点设置为地图中心点
				mapView.getController().animateTo(gp);
				mapView.getController().setCenter(gp);
				mapView.refresh();
			}
		} else {
			index = 0;
			addCarOverlayItem(node);
		}
	}

	/**
	 * Called lazily from drawText, so both colours exist before the first label. The background
	 * alpha of 0 makes it transparent, while the font is opaque blue.
	 */
	void initDrawText() {
		symbol = new Symbol();
		bgColor = symbol.new Color();
		bgColor.red = 0;
		bgColor.blue = 0;
		bgColor.green = 80;
		bgColor.alpha = 0;
		fontColor = symbol.new Color();
		fontColor.alpha = 255;
		fontColor.red = 0;
		fontColor.green = 0;
		fontColor.blue = 255;
	}

	/**
	 * 在地图上指定位置绘制车辆名称文本，同名旧文本会被替换
	 * 
	 * @param point
	 * @param text
	 */
	public void drawText(GeoPoint point, String text) {
		if (symbol == null) {
			initDrawText();
		}
		TextItem item = new TextItem();

		// Removing the old item first keeps one label per vehicle when a marker moves.
		if (vehicleTextHm.containsKey(text)) {

			TextItem oldItem = vehicleTextHm.get(text);

			if (oldItem != null && textOverlay != null) {
				textOverlay.removeText(oldItem);
			}
		}

		item.pt = point;
		// The leading spaces shift the visible text sideways from the marker point so it does not
		// sit on the car icon.
		item.text = "                          " + text;
		item.fontSize = (int) context.getResources().getDimension(
				R.dimen.map_font_size);
		item.align = 2;
		item.fontColor = fontColor;
		item.bgColor = bgColor;
		vehicleTextHm.put(text, item);
		// textOverlay is not checked here, so it must be set before the first marker is added.
		textOverlay.addText(item);
		if (mapView != null) {
			mapView.refresh();
		}

	}

	/**
	 * Removes the label only when both textOverlay and mapView are set; otherwise the map entry
	 * stays.
	 */
	void removeTextItem(String key) {
		if (vehicleTextHm.containsKey(key) && textOverlay != null) {
			TextItem item = vehicleTextHm.get(key);
			if (item != null && mapView != null) {
				textOverlay.removeText(item);
				vehicleTextHm.remove(key);

				mapView.refresh();
			}
		}

	}

	/**
	 * 
	 * GPS原始坐标转百度偏移坐标
	 * 
	 * @param gpoint
	 * @return
	 */
	public GeoPoint ConvertGeoPoint(GeoPoint gpoint) {
		// Every marker and label point passes through here once; points read back from items are
		// already converted.
		return CoordinateConvert.fromWgs84ToBaidu(gpoint);
	}

	/*
	 * 重写点击事件,关闭车辆该车辆信息页
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView view) {
		// Any tap on the map first closes the popup and clears isPopShow.
		if (carPop != null) {
			if (mapView != null) {
				mapView.isPopShow=false;
				mapView.removeView(vehiclePopView);
			}
			carPop.hidePop();
		}
		return super.onTap(point, view);
	}

	/**
	 * Must run before any marker tap, since onTap(int) writes vehiclePopLocation and adds
	 * vehiclePopView without null checks.
	 */
	public void setVehiclePopView(View vehiclePopView,
			TextView vehiclePopTitle, TextView vehiclePopLocation,
			ImageButton vehiclePopViewTrackBtn,
			ImageButton vehiclePopViewInfoBtn) {
		this.vehiclePopView = vehiclePopView;
		this.vehiclePopTitle = vehiclePopTitle;
		this.vehiclePopLocation = vehiclePopLocation;
		this.vehiclePopViewTrackBtn = vehiclePopViewTrackBtn;
		this.vehiclePopViewInfoBtn = vehiclePopViewInfoBtn;

	}

	@Override
	protected boolean onTap(int position) {
		// 弹出当前位置popupoverlay

		final OverlayItem item = getItem(position);

		if (item != null) {
			// The geocoder answer always arrives later as a Handler message on this thread, so
			// address is still null when checked below. The loading text shows until the callback
			// replaces it.
			address = null;
			AddressGeocoderTask.GetAddress(item.getPoint(),
					new AddressGeocoderTask.GeocoderImpl() {
						@Override
						public void GetGeoCoderBack(final GeocoderBean geocoder) {
							// A late answer for a vehicle tapped before another leaves the label
							// to the vehicle tapped last.
							if (!item.getTitle().equals(currentVehicleName)) {
								return;
							}
							if (geocoder != null && geocoder.address != null) {
								address = geocoder.address + " "
										+ geocoder.business;
							}
							if (address != null) {
								vehiclePopLocation.setText("当前位置:"
										+ address);
							} else {
								vehiclePopLocation.setText("当前位置:无此位置信息");
							}
						}
					});
			TreeNode node = vehicleNodeHm.get(item.getTitle());

			if (node != null) {
				app.node = node;
			}
			// Also lets removeCarOverlayItem know which vehicle's popup is open.
			currentVehicleName = item.getTitle();
			if (address != null) {
				vehiclePopLocation.setText("当前位置:" + address);
			} else {
				vehiclePopLocation.setText("当前位置:位置信息获取中。。。。");
			}

			if (mapView != null) {
				layoutParam.point=item.getPoint();
				// Removing first keeps the view from being added twice, which Android rejects for
				// a view that already has a parent.
				mapView.removeView(vehiclePopView);
				mapView.addView(vehiclePopView, layoutParam);
			}

			// Returning true consumes the tap; taps that hit no item fall through to the base
			// class.
			return true;
		}
		return super.onTap(position);
	}
}
