/*
 * Runs three main-screen tests against the platform. One checks that the push client registration
 * reaches the SOAP end after login. One checks the load-failure toast for an account whose only
 * vehicle is taken out of the data. One checks that the menu's exit row clears the app's state and
 * ends the center thread. Tests that leave links open call app.onTerminate themselves.
 */
package com.beldetec.main;

import android.widget.ListView;

import com.beldetec.main.model.App;
import com.beldetec.main.model.socket.thread.CenterServerThread;
import com.beldetec.platform.PlatformData;
import com.beldetec.platform.PlatformServer;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's own jobs around the list: push registration at start and the exit from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void mainScreenRegistersThePushClient() {
		PlatformServer platform = Platform.server();
		// The SOAP login count is taken before login, so the entry at that index is the one this
		// login caused.
		int before = platform.soapLogins().size();
		MainActivity main = Platform.loginToMain(1, "admin", "123");
		App app = (App) RuntimeEnvironment.getApplication();
		Platform.waitFor("push registration", () -> platform.soapLogins().size() > before);
		String clientId = PushManager.getInstance().getClientid(app);
		// The entry pairs the push client id with the user name.
		assertArrayEquals(new String[] { clientId, "admin" }, platform.soapLogins().get(before));
		main.finish();
		app.onTerminate();
	}

	@Test
	public void loadFailureAfterLeavingTheListIsShown() {
		PlatformServer platform = Platform.server();
		// Without its one vehicle, fleet's vehicle load fails.
		PlatformData.Vehicle only = platform.data.vehicles.remove(5);
		App app = (App) RuntimeEnvironment.getApplication();
		try {
			MainActivity main = Platform.loginToMain(1, "fleet", "456");
			// The alarm list (menu row 车辆报警) replaces the vehicle list while it loads.
			ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("LeftFragment").getView()
					.findViewById(R.id.menu_left_list);
			// Position 4 is passed as both position and id.
			menu.performItemClick(null, 4, 4);
			Platform.waitFor("load failure", () -> ShadowToast.showedToast(app.getString(R.string.loadfaild)));
		} finally {
			platform.data.vehicles.put(5, only);
			app.onTerminate();
		}
	}

	@Test
	public void exitFromTheMenuClearsDataAndClosesLinks() {
		MainActivity main = Platform.loginToMain(1, "admin", "123");
		App app = (App) RuntimeEnvironment.getApplication();
		Platform.waitFor("center login", () -> app.centerType == App.CenterType.ConneSuc);
		// The reference is kept before exit, because exit sets app.centerServerThread to null and
		// the test still needs to wait for that thread to end.
		CenterServerThread center = app.centerServerThread;

		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("LeftFragment").getView()
				.findViewById(R.id.menu_left_list);
		// The exit row is found as the last row from the adapter count, not from a fixed index.
		int exit = menu.getAdapter().getCount() - 1;
		assertEquals("退出系统", CenterTest.texts(menu).get(CenterTest.texts(menu).size() - 1));
		menu.performItemClick(null, exit, exit);

		assertTrue(main.isFinishing());
		assertNull(app.sUserName);
		assertTrue(app.GetVehSet().isEmpty() && app.vehcileRootList.isEmpty() && app.center_data.isEmpty());
		assertNull(app.centerServerThread);
		assertNull(app.nomalServerThreadTask);
		// The thread can outlive the click, so the test waits for it to end.
		Platform.waitFor("center link closed", () -> !center.isAlive());
	}
}
