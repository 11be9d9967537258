/*
 * Covers the app before and around login: the splash screen's default servers and its timed jump,
 * validation on the server settings form, the update offer at login, the About screen's version
 * check, password changes for an account and for a plate, and clearing a saved login. The password
 * tests restore the platform's data in finally because the server is shared. Helpers find dialog
 * views by their text, tap rows in the settings list and fill the server form.
 */
package com.beldetec.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetec.main.model.App;
import com.beldetec.main.unit.LoginSaveTools;
import com.beldetec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

	@Test
	public void splashSavesDefaultServersThenOpensLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash writes defaults for both slots as soon as it starts.
		assertEquals(Arrays.asList("203.0.113.11", "4518"), settings().getIpPort(0));
		assertEquals(Arrays.asList("203.0.113.11", "4519"), settings().getIpPort(1));
		// 2900 ms of looper time does not yet trigger the jump but 3100 ms does, so the jump is
		// due between the two.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// saved servers are kept, and Back cancels the jump
		settings().saveIpPort(0, "127.0.0.1", 1234);
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(Arrays.asList("127.0.0.1", "1234"), settings().getIpPort(0));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After Back, even 4 s of looper time starts nothing.
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void serverSettingsSaveValidAddressAndRefuseBadOne() {
		// The data slot is filled first so the form can be checked for loading it.
		settings().saveIpPort(0, "10.0.0.1", 4518);
		ServerSettingActivity screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
		View data = Platform.page(screen, R.id.login_pager, 0).getView();
		View center = Platform.page(screen, R.id.login_pager, 1).getView();
		assertEquals("10.0.0.1", text(data, R.id.serverstting_view_edit_ip));
		assertEquals("4518", text(data, R.id.serverstting_view_edit_port));
		// Only the center page shows serversetting_view_text.
		assertEquals(View.GONE, data.findViewById(R.id.serversetting_view_text).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.serversetting_view_text).getVisibility());

		save(center, "127.0.0.20", "4519");
		assertEquals("保存成功...", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("127.0.0.20", "4519"), settings().getIpPort(1));

		// 256 is outside an IP part's range of 0 to 255, and 65536 is one past the highest port;
		// neither save changes data slot 0.
		save(data, "256.1.1.1", "4518");
		assertEquals("IP输入不合法", ShadowToast.getTextOfLatestToast());
		save(data, "127.0.0.21", "65536");
		assertEquals("端口输入不合法", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("10.0.0.1", "4518"), settings().getIpPort(0));
		save(data, "127.0.0.21", "80");
		assertEquals("保存成功...", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("127.0.0.21", "80"), settings().getIpPort(0));
	}

	@Test
	public void updateCheckAtLoginOffersTheDownload() {
		PlatformServer server = Platform.pointApp();
		int before = server.requests().size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View download = dialogButton("下载");
		// Building the login screen alone sends 0x26 [1] to the platform.
		assertTrue(server.requests().subList(before, server.requests().size()).contains("0x26 [1]"));
		assertNotNull(find(download.getRootView(), "发现新版本 2.0.0，是否下载更新？"));
		download.performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The download opens the platform's versionUrl with ACTION_VIEW.
		assertEquals(server.data.versionUrl, open.getDataString());
	}

	@Test
	public void aboutSaysNewestWhenNoNewerVersion() {
		Platform.pointApp();
		App app = (App) RuntimeEnvironment.getApplication();
		// the app is as new as the platform's version 20
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 20;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = (TextView) about.findViewById(R.id.about_version_text);
		version.performClick();
		Platform.waitFor("newest version text", () -> version.getText().length() > 0);
		assertEquals("当前已是最新版本 V1.0", version.getText().toString());
		// With no newer version, no update dialog is shown at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void accountChangesItsPasswordWithCmd34() {
		PlatformServer server = Platform.server();
		try {
			Platform.nextStarted(Platform.login(1, "admin", "123"));
			changePassword("123", "abc1");
			assertEquals("abc1", server.password("admin"));
			// The account path sends 0x22 with the new password, then updates saved slot 0 and
			// leaves slot 1 not saved.
			assertTrue(server.requests().contains("0x22 [abc1]"));
			assertEquals(Arrays.asList("admin", "abc1"), settings().getPwd(0));
			assertFalse(settings().checkSavePwd(1));
		} finally {
			// Puts admin's password back on the platform even when an assertion failed.
			server.data.account("admin").password = "123";
		}
	}

	@Test
	public void plateChangesItsPasswordWithCmd246() {
		PlatformServer server = Platform.server();
		try {
			Platform.nextStarted(Platform.login(0, "粤B10002", "888"));
			changePassword("888", "xyz2");
			assertEquals("xyz2", server.password("粤B10002"));
			// The plate path sends 0xF6 with the new password and the plate, then updates saved
			// slot 1 and leaves slot 0 not saved.
			assertTrue(server.requests().contains("0xF6 [xyz2, 粤B10002]"));
			assertEquals(Arrays.asList("粤B10002", "xyz2"), settings().getPwd(1));
			assertFalse(settings().checkSavePwd(0));
		} finally {
			// Puts the plate's password back so other tests can log in with 888.
			server.data.plates.get("粤B10002").password = "888";
		}
	}

	@Test
	public void clearAccountRemovesTheLoginOfTheCurrentType() {
		Platform.nextStarted(Platform.login(0, "粤B10002", "888"));
		// An account login is saved in slot 0 next to the plate login, so the test can show that
		// clearing removes only slot 1.
		settings().savePwd(0, "admin", "123");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		clickRow(setting, 2);
		assertEquals("帐号资料已清除...", ShadowToast.getTextOfLatestToast());
		assertFalse(settings().checkSavePwd(1));
		assertEquals(Arrays.asList("admin", "123"), settings().getPwd(0));
	}

	/** From the settings row 修改密码: old password, new twice, waits for user_suc. */
	void changePassword(String old, String now) {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		clickRow(setting, 1);
		Intent next = shadowOf(setting).getNextStartedActivity();
		UpdateUserActivity update = Robolectric.buildActivity(UpdateUserActivity.class, next).setup().get();
		((TextView) update.findViewById(R.id.update_view_edit_old)).setText(old);
		((TextView) update.findViewById(R.id.update_view_edit_new)).setText(now);
		((TextView) update.findViewById(R.id.update_view_edit_new_1)).setText(now);
		// Reset so that an earlier toast cannot satisfy the wait below.
		ShadowToast.reset();
		update.findViewById(R.id.update_view_btn).performClick();
		Platform.waitFor("password change", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(update.getString(R.string.user_suc), ShadowToast.getTextOfLatestToast());
		// The app's stored password follows the change as well.
		assertEquals(now, ((App) RuntimeEnvironment.getApplication()).sUserPassWord);
	}

	/** Waits for a shown dialog with a view of that text (a MyDialog button) and returns the view. */
	static View dialogButton(String text) {
		// A one-slot array lets the lambda pass the found view out.
		View[] found = new View[1];
		Platform.waitFor("a dialog with " + text, () -> {
			// Only dialogs that are still showing are searched, and the first match is returned.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && (found[0] = find(d.getWindow().getDecorView(), text)) != null)
					return true;
			return false;
		});
		return found[0];
	}

	/**
	 * Depth first, like HistoryTest.button, but any TextView matches, buttons included.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	void clickRow(SettingActivity setting, int position) {
		ListView list = (ListView) setting.findViewById(R.id.list);
		// Passes a row view built by the adapter instead of null, so a click handler that reads
		// the view has one.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	void save(View page, String ip, String port) {
		((TextView) page.findViewById(R.id.serverstting_view_edit_ip)).setText(ip);
		((TextView) page.findViewById(R.id.serverstting_view_edit_port)).setText(port);
		page.findViewById(R.id.serversetting_view_btn).performClick();
	}

	String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * A new LoginSaveTools on every call, so each read sees the latest saved settings.
	 */
	LoginSaveTools settings() {
		return new LoginSaveTools(RuntimeEnvironment.getApplication());
	}
}
