/*
 * Logs in as admin, opens the track playback form from the side menu, picks a vehicle in the
 * picker popup and queries a range of two days. The platform should see one 0x11 request per day.
 * The points stored in app.history_list are then compared with the vehicle marker of
 * CarPathOverlay as playback advances the seek bar. The helpers search a view tree for a button by
 * text and a list for a row by team or vehicle name.
 */
package com.beldetec.main;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.beldetec.main.custom.MyLocationMapView;
import com.beldetec.main.map.history.CarPathOverlay;
import com.beldetec.main.map.history.MapHistoryActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.history.HistoryBean;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** The first view under root that is a Button showing text, or null. */
	static Button button(View root, String text) {
		// Depth first, checking the view itself before its children, so the first match in tree
		// order wins.
		if (root instanceof Button && text.equals(((Button) root).getText().toString()))
			return (Button) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Taps the row of the list whose node is the team or vehicle of that name. */
	static void tapRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TreeNode node = (TreeNode) list.getAdapter().getItem(i);
			// Team rows are matched by sTeamName and vehicle rows by sOwnerName, which the picker
			// shows as the plate.
			String n = node.isTeam ? node.getVehcileTeam().sTeamName : node.getVehcile().sOwnerName;
			if (n.equals(name)) {
				// Only the first row with that name is tapped; the view passed is null.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// Fails the test instead of returning quietly when no row matches.
		throw new AssertionError("no row " + name);
	}

	/**
	 * Keeps only the logged requests that start with "0x11 ", the track query.
	 */
	static List<String> queries(List<String> requests) {
		List<String> found = new ArrayList<String>();
		for (String r : requests)
			if (r.startsWith("0x11 "))
				found.add(r);
		return found;
	}

	static HistoryBean at(App app, int i) {
		return app.history_list.get(i);
	}

	@Test
	public void queriedTrackIsPlayedOnTheMap() throws InterruptedException {
		PlatformServer server = Platform.pointApp();
		MainActivity main = Platform.loginToMain(1, "admin", "123");
		final App app = (App) RuntimeEnvironment.getApplication();
		Platform.waitFor("vehicle tree and center link", () -> app.centerServerThread != null);
		final FragmentManager fm = main.getSupportFragmentManager();
		ListView menu = (ListView) fm.findFragmentByTag("LeftFragment").getView().findViewById(R.id.menu_left_list);
		menu.performItemClick(null, 3, 0); // 轨迹回放, after the header
		Platform.waitFor("history form", () -> fm.findFragmentByTag("HistoryQueryFragment") != null
				&& fm.findFragmentByTag("HistoryQueryFragment").getView() != null);
		View form = fm.findFragmentByTag("HistoryQueryFragment").getView();
		View fields = form.findViewById(R.id.history_query_include);

		fields.findViewById(R.id.query_veh_text).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView vehicles = (ListView) pop.getContentView().findViewById(R.id.list);
		// Two rows means the teams have loaded; tapping the team then lists its vehicles, so the
		// next tap can find 粤B10001.
		Platform.waitFor("teams in the picker", () -> vehicles.getAdapter().getCount() == 2);
		tapRow(vehicles, "深圳车队");
		tapRow(vehicles, "粤B10001");
		assertEquals("粤B10001", ((TextView) fields.findViewById(R.id.query_veh_text)).getText().toString());
		assertEquals("深圳车队", ((TextView) fields.findViewById(R.id.query_vehteam_text)).getText().toString());
		// Picking the vehicle also sets app.node, and its vehicle id 1 is the first field of the
		// query.
		assertEquals(1, app.node.getVehcile().id);

		// what the date and time wheels write: yesterday 00:00:00 to today 23:59:59
		LocalDate day0 = Platform.server().data.base;
		String yesterday = day0.minusDays(1).toString(), today = day0.toString();
		((TextView) fields.findViewById(R.id.query_start_time_text)).setText(yesterday + " 00:00:00");
		((TextView) fields.findViewById(R.id.query_end_time_text)).setText(today + " 23:59:59");
		// The request count is taken before the query, so only requests from this query are
		// compared.
		int before = server.requests().size();
		form.findViewById(R.id.query_btn).performClick();
		// A one-slot array lets the lambda pass the found button out.
		final Button[] play = new Button[1];
		Platform.waitFor("the history dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& (play[0] = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "播放")) != null);
		// With base day D, the range D-1 00:00:00 to D 23:59:59 goes out as one request per day,
		// and the second request starts at 00:00:01; each request carries vehicle id 1 first and 1
		// last.
		assertEquals(Arrays.asList("0x11 [1, " + yesterday + " 00:00:00, " + yesterday + " 23:59:59, 1]",
				"0x11 [1, " + today + " 00:00:01, " + today + " 23:59:59, 1]"),
				queries(server.requests().subList(before, server.requests().size())));
		// The two days together give 11 points, so the seek bar below runs from 0 to 10.
		assertEquals(11, app.history_list.size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(button(dialog.getWindow().getDecorView(), "退出"));

		play[0].performClick();
		// The play tap only records the start intent, so the test builds MapHistoryActivity from
		// that intent itself.
		MapHistoryActivity history = Robolectric.buildActivity(MapHistoryActivity.class, Platform.nextStarted(main)).setup().get();
		MyLocationMapView mapView = (MyLocationMapView) history.findViewById(R.id.map);
		final CarPathOverlay[] path = new CarPathOverlay[1];
		Platform.waitFor("track loaded", () -> {
			for (Overlay o : mapView.getOverlays())
				if (o instanceof CarPathOverlay)
					path[0] = (CarPathOverlay) o;
			return path[0] != null;
		});
		// The marker is keyed by plate, and before playback it sits on point 0. Degrees times
		// 1E06, cast to int, give the E6 values the map point holds.
		OverlayItem first = path[0].vehicleItemHm.get("粤B10001");
		assertEquals((int) (at(app, 0).his_latitude * 1E06), first.getPoint().getLatitudeE6());
		assertEquals((int) (at(app, 0).his_longitude * 1E06), first.getPoint().getLongitudeE6());
		final SeekBar seekBar = (SeekBar) history.findViewById(R.id.map_hisory_seekbar);
		assertEquals(10, seekBar.getMax());

		history.findViewById(R.id.map_hisory_play).performClick();
		// the main thread held up past the second point's step: the track line waits for it too
		Thread.sleep(1500);
		// The main looper did not run during the sleep, so no line overlay may exist yet.
		for (Overlay o : mapView.getOverlays())
			assertFalse(o instanceof GraphicsOverlay);
		// waitFor runs the looper, which lets the playback steps and the track line go through.
		Platform.waitFor("playback at the third point", () -> seekBar.getProgress() >= 2);
		boolean line = false;
		for (Overlay o : mapView.getOverlays())
			line |= o instanceof GraphicsOverlay;
		assertTrue(line);
		// The marker has to sit on the point whose index the seek bar shows.
		HistoryBean shown = at(app, seekBar.getProgress());
		OverlayItem moved = path[0].vehicleItemHm.get("粤B10001");
		assertEquals((int) (shown.his_latitude * 1E06), moved.getPoint().getLatitudeE6());
		assertEquals((int) (shown.his_longitude * 1E06), moved.getPoint().getLongitudeE6());
		history.findViewById(R.id.map_hisory_play).performClick();
	}
}
