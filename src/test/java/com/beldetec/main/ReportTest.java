/*
 * Opens the report screen after an admin login. For each report type in a table it picks a
 * vehicle, fills today's range and queries, then checks the rows shown and that the platform got
 * exactly one request of that type. Extra steps cover a refused fuel figure on the mileage form
 * and choosing alarm types. Before waits for the center login; After runs app.onTerminate.
 */
package com.beldetec.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldetec.main.baobiao.BaoBiaoMainActivity;
import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report screen after the account login of admin: each report type queried for today. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	PlatformServer platform;
	App app;

	@Before
	public void openMain() {
		platform = Platform.server();
		Platform.loginToMain(1, "admin", "123");
		app = (App) RuntimeEnvironment.getApplication();
		Platform.waitFor("center login", () -> app.centerType == App.CenterType.ConneSuc);
	}

	@After
	public void closeLinks() {
		// Runs after every test, even a failing one.
		app.onTerminate();
	}

	@Test
	public void eachReportTypeListsItsRows() {
		BaoBiaoMainActivity reports = Robolectric.buildActivity(BaoBiaoMainActivity.class).setup().get();
		ListView menu = (ListView) reports.getSupportFragmentManager().findFragmentByTag("BaoBiaoLeftFragment")
				.getView().findViewById(R.id.menu_left_list);
		ListView list = (ListView) reports.getSupportFragmentManager().findFragmentByTag("BaoBiaoFragment").getView()
				.findViewById(R.id.baobiao_list_include).findViewById(R.id.list);
		String day = Platform.server().data.base.toString();
		// Menu row, form tag, vehicle id, request sent, rows of today in stubs/platform-data.txt.
		Object[][] types = { { 1, "HistoryQueryFragment", 1, "0x14 ", 2 }, { 2, "MileageQueryFragment", 1, "0x12 ", 1 },
				{ 3, "ParkQueryFragment", 1, "0x71 ", 3 }, { 4, "ZfzQueryFragment", 3, "0xF ", 3 },
				{ 5, "TempQueryFragment", 1, "0x20 ", 2 }, { 6, "SpeedQueryFragment", 1, "0x21 ", 1 },
				{ 7, "SkidQueryFragment", 1, "0x23 ", 2 }, { 8, "FuelQueryFragment", 1, "0xC ", 3 },
				{ 9, "AlarmQueryAlarmQuery", 1, "0x13 ", 1 } };
		for (Object[] type : types) {
			String tag = (String) type[1];
			// app.node is set directly instead of through the picker; the assertion below shows
			// the form reads it.
			app.node = vehicle(app.vehcileRootList, (Integer) type[2]);
			// The menu row index is also passed as the id.
			menu.performItemClick(null, (Integer) type[0], (Integer) type[0]);
			Platform.waitFor(tag, () -> reports.getSupportFragmentManager().findFragmentByTag(tag) != null
					&& reports.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
			View form = reports.getSupportFragmentManager().findFragmentByTag(tag).getView();
			assertEquals(app.node.getVehcile().sOwnerName, text(form, R.id.query_veh_text));
			((TextView) form.findViewById(R.id.query_start_time_text)).setText(day + " 00:00:01");
			((TextView) form.findViewById(R.id.query_end_time_text)).setText(day + " 23:59:59");
			if (tag.equals("SpeedQueryFragment"))
				((TextView) form.findViewById(R.id.query_speed_text)).setText("80");
			if (tag.equals("MileageQueryFragment")) {
				// A fuel figure that is no number yet is refused before any request.
				TextView oil = (TextView) form.findViewById(R.id.query_oiluse_text);
				String figure = oil.getText().toString();
				// "." is not a number, so the form refuses it; putting the old figure back lets
				// the real query below go through.
				oil.setText(".");
				form.findViewById(R.id.query_btn).performClick();
				assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
				oil.setText(figure);
			}
			// The request count is taken just before the query, so only requests from the query
			// are examined.
			int asked = platform.requests().size();
			if (tag.equals("AlarmQueryAlarmQuery")) {
				// No type chosen yet: the query is refused. Then two from the popup: 超速报警 and 劫警.
				form.findViewById(R.id.alarm_query_btn).performClick();
				assertEquals("请选择报警类型", ShadowToast.getTextOfLatestToast());
				form.findViewById(R.id.type_query_btn).performClick();
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				ViewGroup choice = (ViewGroup) popup.getContentView().findViewById(R.id.CustomMultipleChoiceView);
				// Child 1 of the choice view is the list of type names, and the first child of
				// child 2 is tapped to confirm the choice.
				ListView names = (ListView) choice.getChildAt(1);
				names.performItemClick(null, 0, 0);
				names.performItemClick(null, 1, 1);
				((ViewGroup) choice.getChildAt(2)).getChildAt(0).performClick();
				assertEquals("超速报警,劫警", ((Button) form.findViewById(R.id.type_query_btn)).getText().toString());
				form.findViewById(R.id.alarm_query_btn).performClick();
			} else {
				form.findViewById(R.id.query_btn).performClick();
			}
			// rows counts the wrapped adapter, so list headers are not counted.
			Platform.waitFor(tag + " rows", () -> rows(list) > 0);
			assertEquals(tag, type[4], rows(list));
			List<String> sent = platform.requests().subList(asked, platform.requests().size());
			String request = null;
			int times = 0;
			// Counts the requests with this type's prefix and keeps the last one; the count must
			// be exactly 1, so a repeated query fails.
			for (String r : sent)
				if (r.startsWith((String) type[3])) {
					request = r;
					times++;
				}
			assertTrue(tag + " " + sent, request != null && request.contains(day + " 00:00:01"));
			assertEquals(tag + " " + sent, 1, times);
			if (tag.equals("AlarmQueryAlarmQuery"))
				assertTrue(request, request.endsWith(", 超速报警,劫警]"));
			// The query's worker thread ends once its progress dialog is closed.
			Platform.waitFor(tag + " worker thread to end", () -> queryThreads() == 0);
			// The fuel query's boolean field "false" reaches the platform as the int 0.
			if (tag.equals("FuelQueryFragment"))
				assertTrue(request, request.endsWith(", 0, 0]"));
		}
	}

	/**
	 * Counts live threads that have a run frame in a class under the baobiao.fragment package,
	 * which this test treats as the query workers.
	 */
	static long queryThreads() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				e -> e.getClassName().startsWith("com.beldetec.main.baobiao.fragment.") && e.getMethodName().equals("run")))
				.count();
	}

	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search. A team's getChildren are searched first, and getTeamList only when the
	 * children gave nothing and the list is non-null. The first vehicle with that id is returned,
	 * and null if there is none.
	 */
	static TreeNode vehicle(List<TreeNode> nodes, int id) {
		for (TreeNode node : nodes) {
			if (!node.isTeam && node.getVehcile().id == id)
				return node;
			TreeNode found = node.isTeam ? vehicle(node.getChildren(), id) : null;
			if (found == null && node.isTeam && node.getTeamList() != null)
				found = vehicle(node.getTeamList(), id);
			if (found != null)
				return found;
		}
		return null;
	}
}
