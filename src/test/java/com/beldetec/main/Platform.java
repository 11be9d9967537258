/*
 * Starts one PlatformServer lazily for the whole test JVM and gives tests the steps they share.
 * These are pointing the app's saved server settings at it, opening the login screen and logging
 * in, running the main looper until a condition holds, and fetching the next activity a screen
 * started. Every wait goes through waitFor, which advances the looper so that UI work posted by
 * the app's own threads runs.
 */
package com.beldetec.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.beldetec.main.unit.LoginSaveTools;
import com.beldetec.platform.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in platform of stubs/, started once for the test JVM (data and center links on
 * free ports; geocoder and SOAP on port 80 and mail on 25, where the hosts file of the surefire run sends
 * the app's fixed names), and the app pointed at it through its own server settings.
 */
public final class Platform {
	/**
	 * Shared by every test in the JVM, so its data and logs carry over; tests compare against
	 * counts taken before they act.
	 */
	private static PlatformServer server;

	public static synchronized PlatformServer server() {
		if (server == null) {
			try {
				// Port 0 for the data and center links lets the server pick free ports, which
				// dataPort and centerPort report.
				server = new PlatformServer(Paths.get("stubs/platform-data.txt"), 0, 0, 80, 25).start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// The push interval and proxy properties are set only on the first call, together with
			// the start.
			server.setPushIntervalMs(400);
			// HTTP from the JVM is sent through port 80 on the local host, where the server
			// listens.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "80");
		}
		return server;
	}

	/** Saves the platform's data and center addresses as the server settings screen does. */
	public static PlatformServer pointApp() {
		PlatformServer s = server();
		LoginSaveTools settings = new LoginSaveTools(RuntimeEnvironment.getApplication());
		// Slot 0 holds the data link and slot 1 the center link.
		settings.saveIpPort(0, "127.0.0.1", s.dataPort());
		settings.saveIpPort(1, "127.0.0.1", s.centerPort());
		return s;
	}

	/** Runs the main looper (50 ms of its clock a step) until done holds, for at most 20 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		// The deadline is wall-clock time, while each step advances the looper clock by 50 ms; the
		// 20 ms sleep gives the app's threads time to run. The condition is checked first, so one
		// that already holds returns without running the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The next activity the given one started, waited for. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the login screen, fills the tab (0 plate, 1 account) and taps 登录. */
	public static LoginActivity login(int page, String user, String password) {
		pointApp();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View tab = page(login, R.id.login_pager, page).getView();
		((TextView) tab.findViewById(R.id.login_view_edit_user)).setText(user);
		((TextView) tab.findViewById(R.id.login_view_edit_pass)).setText(password);
		tab.findViewById(R.id.login_view_btn).performClick();
		return login;
	}

	/** Logs in and opens the main screen that the login starts. */
	public static MainActivity loginToMain(int page, String user, String password) {
		Intent main = nextStarted(login(page, user, password));
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** A page of a FragmentPagerAdapter, by the tag the adapter gives it. */
	public static Fragment page(FragmentActivity activity, int pagerId, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, a colon and
		// the position; this is null until the pager has added that page.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}
}
