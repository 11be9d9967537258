/*
 * Robolectric tests that log in as admin against the platform server and exercise the center link
 * from the main screen. openMain records how many frames the platform had already received, so
 * each test sees through frames() only what was sent after its own login. The helpers find rows by
 * team or vehicle name, build rows straight from the adapter and walk view trees for text, so
 * nothing needs to be laid out on screen. Platform.waitFor guards every check on a push or reply,
 * because those arrive on other threads.
 */
package com.beldetec.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The center link as the main screen uses it after the account login of admin: live status, power saving,
 * roll call and motor commands.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {
	PlatformServer platform;
	int sent;
	App app;
	MainActivity main;
	ListView listView;

	@Before
	public void openMain() {
		platform = Platform.server();
		// This is the baseline count of received frames; frames() slices from here.
		sent = platform.received().size();
		main = Platform.loginToMain(1, "admin", "123");
		app = (App) RuntimeEnvironment.getApplication();
		listView = (ListView) main.getSupportFragmentManager().findFragmentByTag("VehicleListFragment").getView()
				.findViewById(R.id.vehicle_list_include).findViewById(R.id.list);
		Platform.waitFor("center login", () -> app.centerType == App.CenterType.ConneSuc);
		// The menu the load opened is closed to use the list.
		main.findViewById(R.id.topBar_left_btn).performClick();
	}

	@After
	public void closeLinks() {
		app.onTerminate();
	}

	@Test
	public void centerLoginMarksListedVehiclesOnline() {
		List<String> frames = platform.received().subList(sent, platform.received().size());
		// The platform records each frame as text, so checks compare strings such as the A3 login
		// line.
		assertTrue(frames.toString(), frames.contains("A3 user=admin ok"));
		assertTrue(platform.requests().contains("0x9 [1001]"));
		Platform.waitFor("last positions asked", () -> platform.received().subList(sent, platform.received().size()).contains("A4"));

		// Tapping the team row makes its vehicles listed, so position can find them afterwards.
		tap(position("深圳车队"));
		TreeNode first = node(position("粤B10001")), second = node(position("粤B10002"));
		// A node's cdb is filled only once a push for that vehicle arrives, so this waits for live
		// data on both vehicles.
		Platform.waitFor("both vehicles of the team online", () -> first.cdb != null && second.cdb != null);
		assertTrue(first.cdb.isOnline());
		assertEquals("013800000001", first.cdb.ip);
		assertTrue(app.center_data.keySet().containsAll(Arrays.asList(
				"013800000001", "013800000002", "013800000003", "013800000004")));

		// Its details show the team, the vehicle and its realtime data.
		row(position("粤B10001")).findViewById(R.id.vehicle_list_image).performClick();
		Intent info = Platform.nextStarted(main);
		// The push the screen shows: a later one may replace first.cdb while the screen is set up.
		CenterDataBean live = first.cdb;
		VehicleInfoActivity details = Robolectric.buildActivity(VehicleInfoActivity.class, info).setup().get();
		List<String> shown = texts((ListView) details.findViewById(R.id.list));
		assertTrue(shown.toString(), shown.contains("车队信息") && shown.contains("深圳车队"));
		assertTrue(shown.toString(), shown.contains("车辆信息") && shown.contains("张伟"));
		assertTrue(shown.toString(), shown.contains("实时信息") && shown.contains(live.lat + ""));

		// 粤A20003's pushes carry the oil readings 80, 77.5, 75 and 72.5, which its fuel calibration (0 → 0 L,
		// 100 → 200 L) turns into litres.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(position("广州车队"));
		TreeNode third = node(position("粤A20003"));
		Platform.waitFor("粤A20003 online", () -> third.cdb != null);
		row(position("粤A20003")).findViewById(R.id.vehicle_list_image).performClick();
		details = Robolectric.buildActivity(VehicleInfoActivity.class, Platform.nextStarted(main)).setup().get();
		shown = texts((ListView) details.findViewById(R.id.list));
		// The value is the text that follows its label in the collected row texts.
		String litres = shown.get(shown.indexOf("燃油体积(升)") + 1);
		// Readings of 80, 77.5, 75 and 72.5, scaled at 200 L per 100, give 160, 155, 150 or 145 L,
		// depending on which push is showing.
		assertTrue(shown.toString(), Arrays.asList("160", "155", "150", "145").contains(litres));
		// A reading right at the top degree gives the top volume.
		CenterDataBean full = new CenterDataBean();
		full.oilUse = 100;
		// A reading of 100 must map to exactly 200 L, the top of the calibration, with a delta of
		// 0.
		assertEquals(200, details.getOil(full, app.GetFuelData("粤A20003")), 0);
	}

	@Test
	public void powerSwitchSendsPowerSavingFrames() {
		View menu = main.getSupportFragmentManager().findFragmentByTag("LeftFragment").getView();
		View power = menu.findViewById(R.id.menu_left_center_power);
		power.performClick();
		// The flag flips at once on the click, but the frame reaches the platform later, hence the
		// wait.
		assertTrue(app.isOpenPowerModel);
		assertEquals("省电模式开启...", ShadowToast.getTextOfLatestToast());
		Platform.waitFor("power saving on", () -> frames().contains("FD power-saving on"));
		power.performClick();
		assertFalse(app.isOpenPowerModel);
		Platform.waitFor("power saving off", () -> frames().contains("FD power-saving off"));
	}

	@Test
	public void rollCallIsAnsweredAndMotorCommandsReachThePlatform() {
		tap(position("深圳车队"));
		int vehicle = position("粤B10001");
		choose(vehicle, "点名");
		assertEquals("粤B10001  点名数据已发送", ShadowToast.getTextOfLatestToast());
		choose(vehicle, "正转");
		choose(vehicle, "反转");
		choose(vehicle, "停转");
		assertEquals("粤B10001  停转数据已发送", ShadowToast.getTextOfLatestToast());
		// Waits for the 89 frame from the last command, then checks the others in a single
		// snapshot.
		Platform.waitFor("motor frames", () -> frames().contains("89 id=013800000001 body="));
		List<String> frames = frames();
		assertTrue(frames.toString(), frames.contains("30 id=013800000001"));
		assertTrue(frames.toString(), frames.contains("87 motor forward id=013800000001"));
		assertTrue(frames.toString(), frames.contains("88 id=013800000001 body="));
		Platform.waitFor("roll call answer", () -> ShadowToast.showedToast("点名数据成功返回"));
	}

	/** Long-presses a list row and picks an entry of the vehicle menu. */
	void choose(int position, String action) {
		// The long-click listener is called directly with a freshly built row, since rows built
		// from the adapter are not children of the list.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(position), position, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView actions = findList(dialog.getWindow().getDecorView());
		int which = -1;
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			// The last match wins, and an action missing from the menu leaves which at -1.
			if (action.equals(actions.getAdapter().getItem(i)))
				which = i;
		}
		actions.performItemClick(null, which, which);
		// Picking an entry must close the menu dialog.
		assertFalse(dialog.isShowing());
	}

	List<String> frames() {
		return new ArrayList<String>(platform.received().subList(sent, platform.received().size()));
	}

	/**
	 * Depth-first search for the first ListView in the tree; returns null if there is none.
	 */
	static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The texts of every row of a list, as its adapter draws them. */
	static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Each row is built with a null convert view, so the texts show current data and not a
		// recycled view.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		// A hidden view and all its children are skipped, so only text a user could see is
		// collected.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	TreeNode node(int position) {
		return (TreeNode) listView.getAdapter().getItem(position);
	}

	int position(String name) {
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TreeNode node = (TreeNode) adapter.getItem(i);
			// Teams match on sTeamName and vehicles on sOwnerName, which holds names such as
			// 粤B10001.
			if (name.equals(node.isTeam ? node.getVehcileTeam().sTeamName : node.getVehcile().sOwnerName))
				return i;
		}
		// Fails the test instead of returning -1 when no row matches.
		throw new AssertionError(name + " not listed");
	}

	void tap(int position) {
		listView.performItemClick(row(position), position, position);
	}

	View row(int position) {
		return listView.getAdapter().getView(position, null, listView);
	}
}
