/*
 * Robolectric tests that run the app against the platform server and check alarm handling end to
 * end. One test logs in and opens the alarm list from the side menu. It waits for center pushes to
 * fill the list, then checks the sound played and the notification posted. The other test toggles
 * checkboxes on the alert-option screen, saves, and passes built 0x80 frames through
 * DBProtocol_Center to see which status bytes still count as alarms. The alert option lives in
 * static App fields, so closeLinks resets them after each test.
 */
package com.beldetec.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.CheckBox;
import android.widget.ListView;

import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.socket.CenterFrameTest;
import com.beldetec.main.model.socket.DBProtocol_Center;
import com.beldetec.main.unit.LoginSaveTools;
import com.soldario.util.SoundPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarms: the alarm list and the notification fed by center pushes, and the alarm switches. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	App app;

	/**
	 * Logs in and blocks until the center link reports ConneSuc, so pushes can arrive before the
	 * test starts looking at the screen.
	 */
	MainActivity openMain() {
		Platform.server();
		MainActivity main = Platform.loginToMain(1, "admin", "123");
		app = (App) RuntimeEnvironment.getApplication();
		Platform.waitFor("center login", () -> app.centerType == App.CenterType.ConneSuc);
		return main;
	}

	@After
	public void closeLinks() {
		// app is set only once a test reaches it, so a test that fails earlier skips terminating
		// the links.
		if (app != null)
			app.onTerminate();
		// These fields are static, so switches saved in one test would otherwise carry into the
		// next test.
		App.sAlertOption = LoginSaveTools.DEFAULT_ALERT_OPTION;
		App.isAlertOption = false;
	}

	/**
	 * Jobs 2 and 4 in one run, as both wait for the same pushes: the alarm list (menu row 车辆报警) fills from
	 * 0x82 pushes, and each alarm posts the notification with the sound its text names.
	 */
	@Test
	public void centerAlarmsFillTheAlarmListAndNotify() {
		// The pool is read by reflection through its field name. Its played log is cleared so that
		// only sounds from this test count.
		SoundPool pool = ReflectionHelpers.getField(SoundPlay.getInstance(), "soundPool");
		ShadowSoundPool sounds = shadowOf(pool);
		sounds.clearPlayed();
		// The media volume is raised to its top after the sounds were set up.
		AudioManager audio = ReflectionHelpers.getField(SoundPlay.getInstance(), "am");
		// The volume is set to the maximum, so the playback checked below is expected at a left
		// volume of exactly 1.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		MainActivity main = openMain();
		// Alarms left over in the app are removed so the list starts empty, as the assert after
		// opening it checks.
		app.RemoveWarn_Data();
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("LeftFragment").getView()
				.findViewById(R.id.menu_left_list);
		menu.performItemClick(null, 4, 4);
		Platform.waitFor("alarm list", () -> main.getSupportFragmentManager().findFragmentByTag("VehicleWarnFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("VehicleWarnFragment").getView() != null);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("VehicleWarnFragment").getView()
				.findViewById(R.id.vehicle_list_include).findViewById(R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		// Vehicle 1 has a speeding point and vehicle 2 an alarm point (0x82 pushes), vehicle 4 a power-cut point
		// (the status byte of a 0x80 push); 3 has none.
		Platform.waitFor("alarms of vehicles 1, 2 and 4",
				() -> ips(list).containsAll(Arrays.asList("013800000001", "013800000002", "013800000004")));
		List<String> ips = ips(list);
		// Vehicle 3 sends no alarm point, so its absence shows that pushes without an alarm stay
		// out of the list.
		assertFalse(ips.toString(), ips.contains("013800000003"));
		List<String> texts = CenterTest.texts(list);
		assertTrue(texts.toString(), texts.contains("报警状态：主电源断电 "));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertTrue(((CenterDataBean) list.getAdapter().getItem(i)).isWarn);
		// The list holds exactly the app's warn data, with one row per entry.
		assertEquals(app.getWarn_Data().size(), list.getAdapter().getCount());

		// The speeding alarm of vehicle 1 played the speeding sound, at the raised volume, with its notification.
		assertTrue(sounds.wasResourcePlayed(R.raw.alarm_speed));
		assertEquals(1f, sounds.getResourcePlaybacks(R.raw.alarm_speed).get(0).leftVolume, 0);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(R.drawable.icon);
		assertEquals("报警通知", shown.tickerText);
		// The notification text, after the list's label prefix, must match a row, which ties the
		// notification to a listed alarm.
		assertTrue(texts.toString(), texts.contains("报警状态：" + shadowOf(shown).getContentText()));
	}

	@Test
	public void alarmSwitchesTakeEffectAtOnce() {
		app = (App) RuntimeEnvironment.getApplication();
		AlertOptionSettingActivity settings = Robolectric.buildActivity(AlertOptionSettingActivity.class).setup().get();
		CheckBox antenna = settings.findViewById(R.id.chkantennaopen), power = settings.findViewById(R.id.chkpowererror);
		assertTrue(((CheckBox) settings.findViewById(R.id.chkoverspeed)).isChecked());
		assertTrue(antenna.isChecked() && power.isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.chkoverstop)).isChecked());

		antenna.setChecked(false);
		settings.findViewById(R.id.alert_option_setting_view_btn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Clearing antenna gives "1010" and clearing power gives "1100". Against the default
		// "1110", this shows the second character tracks antenna and the third tracks power.
		assertEquals("1010", App.sAlertOption);
		assertTrue(App.isAlertOption);
		// The same status byte is judged against the new option straight away, without reopening
		// anything.
		assertFalse(warns(0xB8));
		assertTrue(warns(0xF0));

		antenna.setChecked(true);
		power.setChecked(false);
		settings.findViewById(R.id.alert_option_setting_view_btn).performClick();
		assertEquals("1100", App.sAlertOption);
		assertTrue(warns(0xB8));
		assertFalse(warns(0xF0));

		// Reopened, the screen shows what was saved.
		settings = Robolectric.buildActivity(AlertOptionSettingActivity.class).setup().get();
		// A freshly built activity reads the saved option back, which shows the choice was stored
		// and not only held in the old checkboxes.
		assertTrue(((CheckBox) settings.findViewById(R.id.chkantennaopen)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.chkpowererror)).isChecked());
	}

	/** Whether a 0x80 push with this status byte (B8 antenna open, F0 power error) is an alarm. */
	boolean warns(int status) {
		byte[] body = CenterFrameTest.position();
		// Only this byte of the sample position body changes, so the result depends on the status
		// alone.
		body[18] = (byte) status;
		FieldSet_Center fs = new DBProtocol_Center(app).Analyze(CenterFrameTest.frame(0x80, body));
		return ((CenterDataBean) fs.FieldContext).isWarn;
	}

	/**
	 * Collects the ip of every row in adapter order.
	 */
	static List<String> ips(ListView list) {
		List<String> ips = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ips.add(((CenterDataBean) list.getAdapter().getItem(i)).ip);
		return ips;
	}
}
