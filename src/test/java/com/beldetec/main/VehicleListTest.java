/*
 * Drives the main screen's vehicle list after logging in as admin. Each test starts with the tree
 * loaded, the center link open and the side menu closed. It then taps rows, types in the search
 * box, presses back and ticks boxes, checking what the adapter lists and what App.selectedVeh
 * holds. The helpers read rows straight from the list's adapter, naming team nodes by team name
 * and vehicle nodes by owner name, so the assertions compare plain strings. Sets are used because
 * row order is not checked.
 */
package com.beldetec.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.main.map.MapMainActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle list of the main screen after the account login of admin (teams 深圳车队 with 粤B10001/粤B10002
 * and 广州车队 with 粤A20003 and the sub-team 天河分队 with 粤A20004): browsing, search and the selection for the map.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
	App app;
	MainActivity main;
	View list_view;
	ListView listView;

	@Before
	public void openMain() {
		main = Platform.loginToMain(1, "admin", "123");
		app = (App) RuntimeEnvironment.getApplication();
		list_view = main.getSupportFragmentManager().findFragmentByTag("VehicleListFragment").getView();
		// The list is the one inside vehicle_list_include of the fragment tagged
		// VehicleListFragment; the search box and the check-all image live in the same fragment
		// view.
		listView = (ListView) list_view.findViewById(R.id.vehicle_list_include).findViewById(R.id.list);
		// The load ends with the menu shown and the center opened; the list is used with the menu closed.
		Platform.waitFor("vehicle tree and center opening",
				() -> listView.getAdapter().getCount() == 2 && app.centerServerThread != null);
		main.findViewById(R.id.topBar_left_btn).performClick();
	}

	@After
	public void closeLinks() {
		// Runs after every test, failed ones included, so App.onTerminate always follows the login
		// made in openMain.
		app.onTerminate();
	}

	@Test
	public void browseTeamsAndSearchByOwnerName() {
		tap(position("深圳车队"));
		assertEquals(new HashSet<>(Arrays.asList("粤B10001", "粤B10002")), new HashSet<>(names()));
		// Back from inside a team goes one level up, to the two top-level teams.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(new HashSet<>(Arrays.asList("深圳车队", "广州车队")), new HashSet<>(names()));

		// Lower-case text finds owner names of every team; clearing it returns to the teams.
		TextView search = (TextView) list_view.findViewById(R.id.vehicle_list_search_text);
		search.setText("a2");
		assertEquals(new HashSet<>(Arrays.asList("粤A20003", "粤A20004")), new HashSet<>(names()));
		search.setText("");
		assertEquals(new HashSet<>(Arrays.asList("深圳车队", "广州车队")), new HashSet<>(names()));

		// 全选 two levels down leaves the way back up as it was.
		tap(position("广州车队"));
		tap(position("天河分队"));
		list_view.findViewById(R.id.vehicle_list_bottom_checkall_image).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from 天河分队 lands on 广州车队's contents, its vehicle 粤A20003 and the sub-team itself, so
		// 全选 left the level stack unchanged.
		assertEquals(new HashSet<>(Arrays.asList("粤A20003", "天河分队")), new HashSet<>(names()));
	}

	@Test
	public void selectedVehiclesOpenTheMap() {
		View mapButton = main.findViewById(R.id.topBar_right_btn);
		mapButton.performClick();
		// With nothing selected, the map button only shows a toast and starts no activity.
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(position("深圳车队"));
		row(position("粤B10001")).findViewById(R.id.vehicle_list_checkbox).performClick();
		// Selection is keyed by the vehicle's id, not its plate: ticking 粤B10001 adds
		// 013800000001.
		assertEquals(new HashSet<>(Arrays.asList("013800000001")), app.selectedVeh.keySet());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The ticked row of 广州车队, recycled for the unticked 深圳车队 as in scrolling, keeps 粤B10001 selected.
		View ticked = row(position("广州车队"));
		ticked.findViewById(R.id.vehicle_list_checkbox).performClick();
		// getView with a converted row must rebind the checkbox to 深圳车队 without carrying the old
		// tick into the selection. The expected set is 013800000001 from before, plus 013800000003
		// and 013800000004 from ticking 广州车队.
		listView.getAdapter().getView(position("深圳车队"), ticked, listView);
		assertEquals(new HashSet<>(Arrays.asList("013800000001", "013800000003", "013800000004")),
				app.selectedVeh.keySet());
		// 全选 ticks each team with its sub-teams, 天河分队 included.
		list_view.findViewById(R.id.vehicle_list_bottom_checkall_image).performClick();
		assertEquals(new HashSet<>(Arrays.asList("013800000001", "013800000002", "013800000003", "013800000004")),
				app.selectedVeh.keySet());

		mapButton.performClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(MapMainActivity.class.getName(), map.getComponent().getClassName());
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TreeNode node = (TreeNode) adapter.getItem(i);
			// Team rows are named by team name and vehicle rows by owner name, which holds the
			// plate in this data.
			names.add(node.isTeam ? node.getVehcileTeam().sTeamName : node.getVehcile().sOwnerName);
		}
		return names;
	}

	int position(String name) {
		int position = names().indexOf(name);
		// On failure the message lists the current names, so a missing row shows what the list
		// held.
		assertTrue(name + " in " + names(), position >= 0);
		return position;
	}

	void tap(int position) {
		// The row is bound fresh, and the position doubles as the item id.
		listView.performItemClick(row(position), position, position);
	}

	View row(int position) {
		// A null convertView makes the adapter build and bind a new row on each call, so the row
		// reflects the current state.
		return listView.getAdapter().getView(position, null, listView);
	}
}
