/*
 * Boots the app under Robolectric with both server addresses pointed at this machine, lets the
 * welcome screen hand over to the login screen, and prints every visible text of that screen. The
 * server settings are saved before any activity is built, so every screen starts with them already
 * in place.
 */
package com.beldetec.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetec.main.unit.LoginSaveTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric from the manifest's launcher and prints what the login screen shows:
 * mvn -B -q test -Dtest=StartApp [-Dplatform.data.port=4518 -Dplatform.center.port=4519]
 * The server settings first point at the stand-in platform on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LoginSaveTools settings = new LoginSaveTools(RuntimeEnvironment.getApplication());
		// Slot 0 gets the data port and slot 1 the center port. Integer.getInteger falls back to
		// 4518 or 4519 when the property is unset or is not a number.
		settings.saveIpPort(0, "127.0.0.1", Integer.getInteger("platform.data.port", 4518));
		settings.saveIpPort(1, "127.0.0.1", Integer.getInteger("platform.center.port", 4519));

		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs the main-looper tasks that fall due within three seconds, so a delayed start of the
		// next screen fires and can be read as the next started intent.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private void print(View view) {
		// A hidden or gone view ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, so input boxes still show what they ask for.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				System.out.println(shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
