/*
 * Draws the car of the current app.node on a Baidu map overlay for history playback, with one
 * OverlayItem per owner name kept in vehicleItemHm. Each HistoryBean position is scaled to integer
 * microdegrees and converted from WGS84 to Baidu coordinates. The car is drawn with an image
 * rotated by his_dir whose color shows warning, moving or stopped, and the map is then centred on
 * it. Tapping a car places the popup view supplied by setVehiclePopView at that point and fills in
 * its location line by reverse geocoding; tapping the map hides it. setVehiclePopView must be
 * called before a car is tapped.
 */
package com.beldetec.main.map.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beldetec.main.R;
import com.beldetec.main.custom.MyLocationMapView;
import com.beldetec.main.map.AddressGeocoderTask;
import com.beldetec.main.map.GeocoderBean;
import com.beldetec.main.model.App;
import com.beldetec.main.model.history.HistoryBean;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.unit.DrawableMatrix;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.HashMap;

/**
 * 用于显示车辆的图层
 *
 */
public class CarPathOverlay extends ItemizedOverlay<OverlayItem> {
    
    public static final String TAG = "CarOverlay";
    Context context;
    /**车的集合*/
    public HashMap<String, OverlayItem> vehicleItemHm= new HashMap<String,OverlayItem>();
    public TextView vehiclePopTitle, vehiclePopLocation;
    public ImageButton vehiclePopViewInfoBtn;
    View vehiclePopView;
    /**当前车辆*/
	public String currentVehicleName;
	PopupOverlay carPop;
	MyLocationMapView mapView;
	String address;
	MapView.LayoutParams layoutParam;
	DrawableMatrix drawableMatrix;
	App app;
    public CarPathOverlay(Context context,Drawable marker, MyLocationMapView mapView,PopupOverlay carPop) {
        super(marker, mapView);
        this.context = context;
        this.carPop = carPop;
        this.mapView = mapView;
        this.app = (App)context.getApplicationContext();
        drawableMatrix = new DrawableMatrix(context);
        // This point is only the initial anchor; onTap sets layoutParam.point to the tapped item's
        // point before adding the popup view.
        GeoPoint gp = new GeoPoint(39942057, 116402096);
        layoutParam = new MapView.LayoutParams(  
    			MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,  
    			gp, 0,(int)context.getResources().getDimension(R.dimen.map_buffer_x_offet),MapView.LayoutParams.BOTTOM_CENTER);  
    }
    
    /**为车添加掩模*/
	public void addCarOverlayItem(HistoryBean bean) {
		// Any existing item for the same owner name is removed first, so each call adds a fresh
		// item at the new position.
		TreeNode node = app.node;
		if(bean!=null &&node!=null){
			if (vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
				removeCarOverlayItem(node);
			}
			if (!vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
				// Degrees become integer microdegrees; for example, latitude 39.942057 becomes
				// 39942057.
				GeoPoint gp=new GeoPoint((int) (bean.his_latitude * 1E06), (int) (bean.his_longitude * 1E06));
				gp=ConvertGeoPoint(gp);
				// Blue marks a stopped car, green speed above zero, and red a warning, which takes
				// priority; for example, speed 30 with his_warn set gives red.
				Drawable drawble = drawableMatrix.setDrawable(R.drawable.car_blue, bean.his_dir);
				if(bean.his_speed>0){
					drawble = drawableMatrix.setDrawable(R.drawable.car_green, bean.his_dir);
				}
				if(bean.his_warn){
					drawble = drawableMatrix.setDrawable(R.drawable.car_red, bean.his_dir);
				}
				OverlayItem item = new OverlayItem(gp,node.getVehcile().sOwnerName,node.getVehcile().sIpAddress);
				item.setMarker(drawble);
				boundCenter(item);
				vehicleItemHm.put(node.getVehcile().sOwnerName, item);
				addItem(item);
				// 将地图中心移到车辆并刷新
				if (mapView != null) {
					mapView.getController().setCenter(gp);
					mapView.refresh();
				}
			} else {
				updateCarOverlayItem(bean);
			}
		}
		
		
	}
    
	/**移除指定车辆*/
    public void removeCarOverlayItem(TreeNode node) {
        // A node with no item on the overlay leaves the map untouched and does not refresh it.
        if (vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
        	OverlayItem item =vehicleItemHm.get(node.getVehcile().sOwnerName);
        	removeItem(item);
            vehicleItemHm.remove(node.getVehcile().sOwnerName);
            mapView.refresh();
        }
    }

    /**
     * Moves and redraws the existing item for app.node in place; with no item or a null bean,
     * nothing changes.
     */
    public void updateCarOverlayItem(HistoryBean bean) {
    	TreeNode node = app.node;
        if (vehicleItemHm.containsKey(node.getVehcile().sOwnerName)) {
            OverlayItem item = vehicleItemHm.get(node.getVehcile().sOwnerName);
            if (item != null&&bean!=null) {
            	GeoPoint gp=new GeoPoint((int) (bean.his_latitude * 1E06), (int) (bean.his_longitude * 1E06));
            	gp=ConvertGeoPoint(gp);
				item.setGeoPoint(gp);
				Drawable drawble = drawableMatrix.setDrawable(R.drawable.car_blue, bean.his_dir);
				if(bean.his_speed>0){
					drawble = drawableMatrix.setDrawable(R.drawable.car_green, bean.his_dir);
				}
				if(bean.his_warn){
					drawble = drawableMatrix.setDrawable(R.drawable.car_red, bean.his_dir);
				}
                item.setMarker(drawble);
    			boundCenter(item);
                updateItem(item);
                if (mapView != null) {
                    mapView.getController().setCenter(gp);
                    mapView.refresh();
                }
            }
        }

    }
    /**转换wgs84坐标*/
    public  GeoPoint ConvertGeoPoint(GeoPoint gpoint) {  
	  return CoordinateConvert.fromWgs84ToBaidu(gpoint);  
	 }
    @Override
    public boolean onTap(GeoPoint pt, MapView tappedMapView) {
        if (carPop != null) {
            if (mapView != null) {
            	mapView.isPopShow = false;
                mapView.removeView(vehiclePopView);
            }
            carPop.hidePop();
        }
        return super.onTap(pt, tappedMapView);
    }
    
	public void setVehiclePopView(View vehiclePopView, TextView title, TextView vehiclePopLocation,
			ImageButton vehiclePopViewInfoBtn) {
		this.vehiclePopView = vehiclePopView;
		this.vehiclePopTitle = title;
		this.vehiclePopLocation = vehiclePopLocation;
		this.vehiclePopViewInfoBtn = vehiclePopViewInfoBtn;
	}

    @Override
    protected boolean onTap(int i) {
        boolean isclick = false;
     // 点击图标
        OverlayItem item = getItem(i);
        if (item != null) {
        	// Cleared so the previous car's address is not shown. If the geocoder calls back
        	// before the check below, its address is shown at once; otherwise the "fetching" text
        	// is shown until the callback overwrites it.
        	address=null;
    	    AddressGeocoderTask.GetAddress(item.getPoint(), new AddressGeocoderTask.GeocoderImpl() {
					@Override
					public void GetGeoCoderBack(GeocoderBean geocoderBean) {
						if (geocoderBean != null && geocoderBean.address != null) {
							address =geocoderBean.address + " " + geocoderBean.business;
						}
						if (address != null) {
							vehiclePopLocation.setText("当前位置:" + address + "\r\n");
						} else {
							vehiclePopLocation.setText("当前位置:无此位置信息" + "\r\n");
						}
					}
				});
            currentVehicleName = item.getTitle();
            if (address != null) {
            	vehiclePopLocation.setText("当前位置:" + address + "\r\n");
			} else {
				vehiclePopLocation.setText("当前位置:位置信息获取中。。。。" + "\r\n");
			}
            if (mapView != null) {
            	layoutParam.point = item.getPoint();
                // The view is removed before being added again, so it is never attached twice and
                // moves to the new point.
                mapView.removeView(vehiclePopView); 
                mapView.addView(vehiclePopView, layoutParam);
            }
            isclick = true;
        } else {
            // A missing item falls back to the base overlay's handling.
            isclick = super.onTap(i);
        }
        return isclick;
    }
}
