/*
 * Walks one city's offline map through download, pause and delete on the offline map screen,
 * reading both pager tabs' lists through their adapters. cityRow and downloadRow bind a fresh row
 * from the adapter on every call, so each read shows the state at that moment. The fields cityList
 * and downloadList must be set before either helper runs.
 */
package com.beldetec.main.map.offlinemap;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.beldetec.main.Platform;
import com.beldetec.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

	ExpandableListView cityList;
	ListView downloadList;

	/** The city tab's row of a top-level city, as the list binds it. */
	View cityRow(String name) {
		ExpandableListAdapter adapter = cityList.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++)
			if (((MKOLSearchRecord) adapter.getGroup(i)).cityName.equals(name))
				return adapter.getGroupView(i, false, null, cityList);
		// A missing city fails the test, unlike downloadRow, which returns null.
		throw new AssertionError("no city " + name);
	}

	String cityText(String name) {
		return ((TextView) cityRow(name).findViewById(R.id.city_list_name_text)).getText().toString();
	}

	/** The download tab's row of a city, as the list binds it, or null. */
	View downloadRow(String name) {
		for (int i = 0; i < downloadList.getAdapter().getCount(); i++)
			if (((MKOLUpdateElement) downloadList.getAdapter().getItem(i)).cityName.equals(name))
				return downloadList.getAdapter().getView(i, null, downloadList);
		// Null means the city has no download entry; the delete step asserts exactly this.
		return null;
	}

	String progressText() {
		return ((TextView) downloadRow("天津市").findViewById(R.id.download_list_bar_text)).getText().toString();
	}

	static int percent(String text) {
		// Keeps only the digits, so a text such as 已下载 35% gives 35.
		return Integer.parseInt(text.replaceAll("\\D", ""));
	}

	@Test
	public void cityDownloadProgressesPausesAndIsRemoved() {
		OffLineMapActivity offline = Robolectric.buildActivity(OffLineMapActivity.class).setup().get();
		// Tab 0 of the pager holds the download list and tab 1 the city catalogue.
		Fragment downloads = Platform.page(offline, R.id.login_pager, 0);
		Fragment cities = Platform.page(offline, R.id.login_pager, 1);
		cityList = (ExpandableListView) cities.getView().findViewById(R.id.city_list);
		downloadList = (ListView) downloads.getView().findViewById(R.id.download_list_include).findViewById(R.id.list);
		// The catalogue fills after setup, so rows are read only once it has groups.
		Platform.waitFor("city catalogue", () -> cityList.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("23.0M", ((TextView) cityRow("天津市").findViewById(R.id.city_list_size_text)).getText().toString());

		cityRow("天津市").findViewById(R.id.city_list_download_image).performClick();
		assertEquals("天津市 离线地图开始下载", ShadowToast.getTextOfLatestToast());
		assertEquals("天津市(23.0M)", ((TextView) downloadRow("天津市").findViewById(R.id.download_list_name_text)).getText().toString());
		// Progress must reach at least 20 percent before pausing, so the pause is seen
		// mid-download.
		Platform.waitFor("download progress", () -> progressText().startsWith("已下载 ") && percent(progressText()) >= 20);
		assertEquals("天津市(下载中)", cityText("天津市"));

		downloadRow("天津市").findViewById(R.id.download_list_update_image).performClick();
		assertEquals("天津市 离线地图暂停下载", ShadowToast.getTextOfLatestToast());
		String paused = progressText();
		assertTrue(paused, paused.startsWith("已暂停 "));
		assertEquals("天津市(暂停中)", cityText("天津市"));
		// A second of main-looper time would let any further progress reach the row; the text
		// staying equal shows the pause held.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(paused, progressText());

		downloadRow("天津市").findViewById(R.id.download_list_download_image).performClick();
		assertEquals("天津市 离线地图删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(downloadRow("天津市"));
		// After deletion, the city row drops its status suffix.
		assertEquals("天津市", cityText("天津市"));
	}
}
