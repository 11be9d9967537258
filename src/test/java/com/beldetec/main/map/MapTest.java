/*
 * Checks the map screen opened from the vehicle list. It covers the markers for the selected
 * vehicles, a tap on a marker that opens its pop-up and asks the platform for an address, and
 * tracking that stops when a vehicle is removed from the map's own list. openMap must run first in
 * each test: it fills app, map and mapView, which tapMarker and the assertions then share. Every
 * wait goes through Platform.waitFor, because the tree, the center positions, the layout and the
 * address each arrive later.
 */
package com.beldetec.main.map;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.OverlayItem;
import com.beldetec.main.MainActivity;
import com.beldetec.main.Platform;
import com.beldetec.main.R;
import com.beldetec.main.custom.MyLocationMapView;
import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	App app;
	MapMainActivity map;
	MyLocationMapView mapView;

	/** Logs in as admin, selects every vehicle with 全选 once the center has positions for them, opens the map. */
	void openMap() {
		MainActivity main = Platform.loginToMain(1, "admin", "123");
		app = (App) RuntimeEnvironment.getApplication();
		Fragment vehicles = main.getSupportFragmentManager().findFragmentByTag("VehicleListFragment");
		final ListView rows = (ListView) vehicles.getView().findViewById(R.id.vehicle_list_include).findViewById(R.id.list);
		Platform.waitFor("vehicle tree", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		vehicles.getView().findViewById(R.id.vehicle_list_bottom_checkall_image).performClick();
		// The two teams hold four vehicles in all, including 天河分队's, so 全选 must reach into the
		// sub-team.
		assertEquals(4, app.selectedVeh.size());
		// Waits until every selected id has a center record, so each selected vehicle has a
		// position when the map opens.
		Platform.waitFor("center positions", () -> app.center_data.keySet().containsAll(app.selectedVeh.keySet()));
		main.findViewById(R.id.topbar_include).findViewById(R.id.topBar_right_btn).performClick();
		// The map activity is built from the intent the top-bar button started.
		map = Robolectric.buildActivity(MapMainActivity.class, Platform.nextStarted(main)).setup().get();
		mapView = (MyLocationMapView) map.findViewById(R.id.map);
		// Taps are aimed at the view's middle, which needs a laid-out size.
		Platform.waitFor("map laid out", () -> mapView.getWidth() > 0 && mapView.getHeight() > 0);
	}

	/** Pans the map so the vehicle's marker is in the middle and taps it there. */
	OverlayItem tapMarker(String ownerName) {
		OverlayItem item = map.carOverlay.vehicleItemHm.get(ownerName);
		// Centering on the marker puts it under the view's middle, so no point-to-pixel conversion
		// is needed; the tap then lands at half width and half height.
		mapView.getController().setCenter(item.getPoint());
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		// A down and an up at the same spot, 50 ms apart, form one tap.
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return item;
	}

	@Test
	public void mapShowsSelectedVehiclesAndTapShowsAddress() {
		// Only this test keeps the server handle, to read back which geocode queries it received.
		PlatformServer server = Platform.pointApp();
		openMap();
		Set<String> names = new HashSet<String>();
		for (TreeNode node : app.selectedVeh.values())
			names.add(node.getVehcile().sOwnerName);
		// Markers are keyed by owner name, so the key set must equal the owner names of the
		// selected nodes.
		assertEquals(names, map.carOverlay.vehicleItemHm.keySet());

		OverlayItem item = tapMarker("粤B10001");
		// Builds the query as latitude,longitude in degrees; for example, a latitudeE6 of 22551000
		// divides to 22.551.
		String query = item.getPoint().getLatitudeE6() / 1E6 + "," + item.getPoint().getLongitudeE6() / 1E6;
		assertSame(mapView, map.vehiclePopView.getParent());
		assertEquals("粤B10001", map.carOverlay.currentVehicleName);
		// The tap also makes this vehicle the app's current node.
		assertEquals("粤B10001", app.node.getVehcile().sOwnerName);
		Platform.waitFor("geocoded address", () -> map.vehiclePopLocation.getText().toString().startsWith("当前位置:广东省"));
		assertTrue(server.geocodes().contains(query));
	}

	@Test
	public void removingTrackedVehicleStopsTrackingAndKeepsItOff() {
		openMap();
		tapMarker("粤B10002");
		map.vehiclePopViewTrackBtn.performClick();
		assertEquals("开始跟踪车辆 粤B10002", ShadowToast.getTextOfLatestToast());
		TreeNode node = map.carOverlay.vehicleNodeHm.get("粤B10002");
		String ip = node.getVehcile().sIpAddress;

		// the map's vehicle list, searched for the vehicle, then its remove button
		map.findViewById(R.id.topbar_include).findViewById(R.id.topBar_right_btn).performClick();
		final ListView rows = map.mapVehicleListPop.listView;
		Platform.waitFor("vehicles in the map's list", () -> rows.getAdapter().getCount() == 4);
		map.mapVehicleListPop.search_text.setText("10002");
		// Only 粤B10002 matches 10002, so the list narrows to one row.
		assertEquals(1, rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.vehicle_list_clear_image).performClick();

		// Removal is checked everywhere it shows: the selection by id, the marker by name, the
		// toast, the track points and the pop-up's parent.
		assertFalse(app.selectedVeh.containsKey(ip));
		assertFalse(map.carOverlay.vehicleItemHm.containsKey("粤B10002"));
		assertEquals("停止跟踪车辆 粤B10002", ShadowToast.getTextOfLatestToast());
		assertTrue(map.vehicleTrackPoints.isEmpty());
		assertTrue(mapView.indexOfChild(map.vehiclePopView) < 0);
		List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			listed.add(rows.getAdapter().getItem(i));
		// The map's list must show exactly the vehicles still selected.
		assertEquals(new HashSet<Object>(app.selectedVeh.values()), new HashSet<Object>(listed));

		// the vehicle's next push, as the center thread hands it to the map
		app.mapHandler.sendMessage(app.mapHandler.obtainMessage(109, app.center_data.get(ip)));
		// Runs the handler so the replayed push is processed before the checks; the marker must
		// stay away, leaving three.
		ShadowLooper.idleMainLooper();
		assertEquals(3, map.carOverlay.vehicleItemHm.size());
		assertFalse(map.carOverlay.vehicleItemHm.containsKey("粤B10002"));
	}
}
