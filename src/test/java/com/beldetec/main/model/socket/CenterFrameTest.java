/*
 * Builds center-link frames byte by byte and feeds them to DBProtocol_Center.Analyze and GPSSplit.
 * It checks the parsed CenterDataBean fields, the alarm text, and the notification and sound an
 * alarm triggers. frame wraps any body in header, length, the fixed id and an XOR check, and
 * position gives a normal positioned body that each test changes at single bytes to set one alarm.
 * Tests that put a vehicle into App.vehSet under the frame's id switch Analyze to that model's
 * parser, so the chosen model decides which bytes are read.
 */
package com.beldetec.main.model.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;

import com.beldetec.main.R;
import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.FieldSet_Center;
import com.beldetec.main.model.vehicle.Vehicle;
import com.soldario.util.SoundPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Center-link frames built by hand: the splitter, the position header and the alarm
 * fields of DBProtocol_Center.Analyze, and the alarm notification it posts. The id is no vehicle of the app,
 * so the generic parsers (spit80, spit82) read the body.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterFrameTest {
	/**
	 * The frame id; analyze expects it back as the text 013800000099.
	 */
	static final byte[] ID = { 0x01, 0x38, 0, 0, 0, (byte) 0x99 };

	/** "--" cmd L(2) id(6) body chk 0D, L = 8 + body length. */
	public static byte[] frame(int cmd, byte[] body) {
		// The frame is 5 bytes longer than L. An empty body gives L = 8 and a 13-byte frame, with
		// the check at index 11 and 0x0D at index 12.
		int len = 8 + body.length;
		byte[] f = new byte[len + 5];
		f[0] = f[1] = 0x2D;
		f[2] = (byte) cmd;
		// The length is big-endian in two bytes.
		f[3] = (byte) (len >> 8);
		f[4] = (byte) len;
		System.arraycopy(ID, 0, f, 5, 6);
		System.arraycopy(body, 0, f, 11, body.length);
		// The check XORs every byte before it, from the first dash through the body, into
		// f[len+3], which starts at zero.
		for (int i = 0; i < len + 3; i++)
			f[len + 3] ^= f[i];
		f[len + 4] = 0x0D;
		return f;
	}

	/**
	 * A position body of 40 bytes (body[k] = nb[k+9]): BCD time 24-05-01 12:30:00, the given latitude and
	 * longitude, speed 120, direction 315, status F8 (positioned, GPS and power normal), the rest zero.
	 */
	static byte[] position(int... latLon) {
		byte[] b = new byte[40];
		int[] head = { 0x24, 0x05, 0x01, 0x12, 0x30, 0x00 };
		for (int i = 0; i < 6; i++)
			b[i] = (byte) head[i];
		for (int i = 0; i < 8; i++)
			b[6 + i] = (byte) latLon[i];
		b[14] = 0x01;
		// Speed 120 and direction 315 are written as BCD digit pairs, 01 20 and 03 15.
		b[15] = 0x20;
		b[16] = 0x03;
		b[17] = 0x15;
		b[18] = (byte) 0xF8;
		return b;
	}

	public static byte[] position() {
		return position(0x02, 0x23, 0x30, 0x60, 0x11, 0x33, 0x06, 0x00);
	}

	static CenterDataBean analyze(int cmd, byte[] body) {
		// Each call parses with a new DBProtocol_Center and fails unless the six id bytes come
		// back as the text 013800000099.
		FieldSet_Center fs = new DBProtocol_Center(RuntimeEnvironment.getApplication()).Analyze(frame(cmd, body));
		assertEquals("013800000099", fs.ip);
		return (CenterDataBean) fs.FieldContext;
	}

	@Test
	public void positionHeaderIsBcdTimeAndDegreesWithTheSignBit() {
		// Longitude's first byte 0x91 is 0x11 with the top bit set, which makes the longitude
		// negative.
		CenterDataBean west = analyze(0x80, position(0x02, 0x23, 0x30, 0x60, 0x91, 0x33, 0x06, 0x00));
		assertEquals("24-05-01 12:30:00", west.time);
		assertEquals(22.551, west.lat, 1e-9);
		assertEquals(-113.51, west.lon, 1e-9);
		assertEquals(120, west.speed);
		assertEquals(315, west.dir);
		assertTrue(west.posi);
		assertFalse(west.warn_State, west.isWarn);

		// Here the top bit is on the latitude byte instead, so only latitude turns negative.
		CenterDataBean south = analyze(0x81, position(0x82, 0x23, 0x30, 0x60, 0x11, 0x33, 0x06, 0x00));
		assertEquals(-22.551, south.lat, 1e-9);
		assertEquals(113.51, south.lon, 1e-9);
	}

	@Test
	public void alarmIdsAndAlarmBitsBecomeWarnings() {
		// 0x80: the alarm id at nb[46] (body[37]), 01..06, 09 and 0a..0f.
		Object[][] ids = { { 0x01, "劫警报警" }, { 0x02, "断电报警" }, { 0x03, "震动报警" }, { 0x04, "进围栏报警" },
				{ 0x05, "出围栏报警" }, { 0x06, "超速报警" }, { 0x09, "位移报警" }, { 0x0a, "进GPS盲区报警" },
				{ 0x0b, "出GPS盲区报警" }, { 0x0c, "开机报警" }, { 0x0d, "GPS第一次定位报警" }, { 0x0e, "低电报警" },
				{ 0x0f, "外电低电保护报警" } };
		for (Object[] id : ids) {
			// A fresh body for each id, so every frame carries exactly one alarm id.
			byte[] body = position();
			body[37] = (byte) (int) (Integer) id[0];
			CenterDataBean bean = analyze(0x80, body);
			assertTrue(id[1].toString(), bean.isWarn);
			// Each alarm name is followed by one space, as names are joined into one text.
			assertEquals(id[1] + " ", bean.warn_State);
		}
		// 0x82: the three flag bytes nb[30..32], bit 7 first; an area alarm names its area nb[33].
		Object[][] bits = { { 0, 0x80, "进区域报警 [编号：00] " }, { 1, 0x80, "超速报警 " }, { 1, 0x11, "断电报警 非法开门报警 " },
				{ 2, 0x08, "疲劳驾驶报警 " } };
		for (Object[] bit : bits) {
			byte[] body = position();
			// Flag byte 0, 1 or 2 sits at body[21], body[22] or body[23]. 0x11 sets two bits of
			// byte 1 and yields both names in bit order.
			body[21 + (Integer) bit[0]] = (byte) (int) (Integer) bit[1];
			CenterDataBean bean = analyze(0x82, body);
			assertTrue(bean.isWarn);
			assertEquals(bit[2], bean.warn_State);
		}
		// With all flag bytes zero, no warning is set.
		assertFalse(analyze(0x82, position()).isWarn);
		// A GPRS_BD309 vehicle's 0x81 reads its alarm code from bits 5..3 of nb[Lnb-4] (body[38]).
		App app = (App) RuntimeEnvironment.getApplication();
		// Registering the id as a GPRS_BD309型 vehicle routes 0x81 to that model's parser.
		app.vehSet.put("013800000099", new Vehicle("", "013800000099", "", "", "", 0, 99, 0, "GPRS_BD309型", ""));
		Object[][] codes = { { 0x30, "出电子围栏" }, { 0x38, "关机报警 " } };
		for (Object[] code : codes) {
			byte[] body = position();
			// 0x30 and 0x38 differ only in bit 3, which moves the code in bits 5..3 from 6 to 7.
			body[38] = (byte) (int) (Integer) code[0];
			assertEquals(code[1], analyze(0x81, body).warn_State);
		}
	}

	@Test
	public void statusAlarmsOfBothPositionParsersNameTheirText() {
		// Status byte nb[27] (body[18]): bits 6..5 01 = antenna open, bits 4..3 10 = power cut, 01 = low power.
		Object[][] states = { { 0xB8, "GPS天线开路 " }, { 0xF0, "主电源断电 " }, { 0xE8, "主电源低电 " } };
		App app = (App) RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A GPRS_BD vehicle's 0x80 goes to spit0x80, any other model's to spit80.
		for (String model : new String[] { "GPRS_BD", "GPRS_GB型" }) {
			// Replacing the vehicle entry for each model switches the parser for the frames that
			// follow.
			app.vehSet.put("013800000099", new Vehicle("", "013800000099", "", "", "", 0, 99, 0, model, ""));
			for (Object[] state : states) {
				byte[] body = position();
				// 0xB8 is position()'s normal 0xF8 with bit 6 cleared, so bits 6..5 read 01.
				body[18] = (byte) (int) (Integer) state[0];
				CenterDataBean bean = analyze(0x80, body);
				assertTrue(model, bean.isWarn);
				assertEquals(model, state[1], bean.warn_State);
				// The alarm is posted as a notification under id R.drawable.icon, with text equal
				// to warn_State.
				assertEquals(state[1], shadowOf(shadowOf(manager).getNotification(R.drawable.icon)).getContentText());
			}
			// An alarm id adds to the status alarm.
			byte[] body = position();
			body[18] = (byte) 0xE8;
			body[37] = 0x06;
			// The status text comes first, then the alarm id's name.
			assertEquals(model, "主电源低电 超速报警 ", analyze(0x80, body).warn_State);
		}
	}

	@Test
	public void alarmNotificationPlaysTheSoundItsTextNames() {
		// SoundPlay's order: 1 speeding, 2 border, 3 vibration, 4 power cut, 5 robbery, 6 displacement,
		// 7 oil level, 8 temperature, 9 overtime parking. 0x82 flag byte (0..2) and bit, or (-1) the 0x80 id.
		Object[][] alarms = { { 1, 0x80, R.raw.alarm_speed }, { 1, 0x20, R.raw.vibration_alarm },
				{ 1, 0x10, R.raw.power_failure_alarm }, { 1, 0x40, R.raw.robbery_alarm },
				{ 1, 0x04, R.raw.displacement_alarm }, { 2, 0x80, R.raw.oil_level_anomalies },
				{ 2, 0x20, R.raw.temperature_anomaly }, { 2, 0x10, R.raw.overtime_parking_alarm },
				{ -1, 0x04, R.raw.cross_border_alarm } };
		// SoundPlay keeps its pool in a private field; reading that field lets the shadow report
		// which sounds played.
		SoundPool pool = ReflectionHelpers.getField(SoundPlay.getInstance(), "soundPool");
		ShadowSoundPool sounds = shadowOf(pool);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Object[] alarm : alarms) {
			byte[] body = position();
			int at = (Integer) alarm[0];
			// A negative slot puts the value into the 0x80 alarm-id byte; any other slot puts it
			// into 0x82 flag byte 21 + slot.
			body[at < 0 ? 37 : 21 + at] = (byte) (int) (Integer) alarm[1];
			// Clears earlier plays so that wasResourcePlayed sees only this frame's sound.
			sounds.clearPlayed();
			CenterDataBean bean = analyze(at < 0 ? 0x80 : 0x82, body);
			Notification shown = shadowOf(manager).getNotification(R.drawable.icon);
			assertEquals("报警通知", shown.tickerText);
			assertEquals(bean.warn_State, shadowOf(shown).getContentText());
			assertTrue(bean.warn_State, sounds.wasResourcePlayed((Integer) alarm[2]));
			// A named sound replaces the system default, so DEFAULT_SOUND must be off.
			assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
		}
		// An alarm that names none of them gets the system sound.
		byte[] body = position();
		// Flag byte 0, bit 7 is the area alarm, which maps to none of the listed sounds.
		body[21] = (byte) 0x80;
		sounds.clearPlayed();
		assertEquals("进区域报警 [编号：00] ", analyze(0x82, body).warn_State);
		Notification shown = shadowOf(manager).getNotification(R.drawable.icon);
		assertEquals("进区域报警 [编号：00] ", shadowOf(shown).getContentText());
		assertEquals(Notification.DEFAULT_SOUND, shown.defaults & Notification.DEFAULT_SOUND);
		for (Object[] alarm : alarms)
			assertFalse(sounds.wasResourcePlayed((Integer) alarm[2]));
	}

	@Test
	public void splitterJoinsReadsAndReadsLengthBytesUnsigned() {
		// L = 0x0080: its low length byte has the top bit set.
		byte[] body = new byte[0x80 - 8];
		body[0] = 0x42;
		byte[] big = frame(0xBB, body);
		GPSSplit split = new GPSSplit();
		// true means a whole frame was found and added to list.
		assertTrue(split.SplitNewData(big));
		assertArrayEquals(big, split.list.get(0));

		// The same frame in two reads, then a short one on its own.
		split = new GPSSplit();
		// Splits after 50 of the 133 bytes, so the first read alone holds no whole frame.
		byte[] a = java.util.Arrays.copyOf(big, 50), b = java.util.Arrays.copyOfRange(big, 50, big.length);
		assertFalse(split.SplitNewData(a));
		assertTrue(split.SplitNewData(b));
		assertEquals(1, split.list.size());
		assertArrayEquals(big, split.list.get(0));
		// An empty-body frame of 13 bytes, sent after the joined one, must split out on its own
		// and be appended at index 1.
		byte[] small = frame(0xA9, new byte[0]);
		assertTrue(split.SplitNewData(small));
		assertEquals(2, split.list.size());
		assertArrayEquals(small, split.list.get(1));
	}
}
