/*
 * Triggers SendData_Center.sendData with one id after another and reads back the frame it queued
 * on a SocketHelper. sent checks the framing, then the test checks the body bytes each trigger
 * must produce. The roll-call cases change app.node's model between calls because the frame chosen
 * depends on it. Login reads the user and password from App fields that must be set beforehand.
 */
package com.beldetec.main.model.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.model.vehicle.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Center link: the "--" frames SendData_Center queues for each trigger id. */
@RunWith(RobolectricTestRunner.class)
public class CenterRequestFrameTest {

	private static final byte[] ID = { 0x01, 0x38, 0x00, 0x00, 0x00, 0x01 };

	@Test
	public void framesCarryCommandLengthIdAndCheck() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		SendData_Center center = new SendData_Center(app, null);
		// The helper serves here only as the queue that getSendData takes the frames from.
		center.socket = new SocketHelper(app, "127.0.0.1", 1, 1);

		// Plate login (171) still logs in with 0xA3: user and password space-padded to 20 bytes.
		app.userByLoginVeh = "admin";
		app.passByLoginVeh = "123";
		byte[] login = sent(center, 171L, 0xA3, 48, new byte[6]);
		// Bytes 11 to 50 are the body: admin and 123, each padded with spaces to 20 bytes.
		assertEquals("admin               123                 ", new String(login, 11, 40, "GB2312"));
		// Index 51 is length + 3, the check byte, so this pins the exact XOR of the login frame.
		assertEquals((byte) 0xCC, login[51]);

		String before = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		byte[] heart = sent(center, 177L, 0xB1, 14, new byte[6]);
		String after = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		// The heartbeat body holds the time as BCD, so its hex text reads as yyMMddHHmmss digits.
		String time = hex(Arrays.copyOfRange(heart, 11, 17));
		// Strings of equal length in this fixed format compare in time order, so the stamp must
		// fall between the two clock reads.
		assertTrue(time, before.compareTo(time) <= 0 && time.compareTo(after) <= 0);

		// Triggers 2 and 3 both use 0xFD, with a one-byte body holding the trigger value.
		assertEquals(0x02, sent(center, 2L, 0xFD, 9, new byte[6])[11]);
		assertEquals(0x03, sent(center, 3L, 0xFD, 9, new byte[6])[11]);

		// Roll call: the frame depends on the vehicle model.
		app.node = new TreeNode(new Vehicle("", "013800000001", "", "", "13800000001", 0, 0, 0, "GPRS_A01G型", ""));
		sent(center, 0x81, '0', 8, ID);
		app.node.getVehcile().TaxiNo = "GPRS_GB型";
		byte[] gb = sent(center, 0x81, 0xAA, 24, ID);
		assertEquals("057e820100000138000000010000", hex(Arrays.copyOfRange(gb, 11, 25)));
		byte inner = 0;
		// The inner packet spans bytes 12 to 26, and XOR over that span must cancel to zero.
		for (int i = 12; i < 27; i++)
			inner ^= gb[i];
		assertEquals(0, inner);
		assertEquals(0x7E, gb[26]);
		app.node.getVehcile().TaxiNo = "GPRS_DB44";
		byte[] db44 = sent(center, 0x81, 0xA6, 34, ID);
		assertEquals("7e4700001001380000000100000000000000000002440100007f", hex(Arrays.copyOfRange(db44, 11, 37)));

		// Motor forward, reverse, stop.
		sent(center, 0x77, 0x87, 8, ID);
		sent(center, 0x78, 0x88, 8, ID);
		sent(center, 0x79, 0x89, 8, ID);
	}

	/** Sends the trigger, takes the queued frame and checks its framing. */
	private static byte[] sent(SendData_Center center, long trigger, int cmd, int length, byte[] id) {
		center.sendData(trigger);
		byte[] f = center.socket.getSendData();
		String what = "trigger " + trigger + ": " + hex(f);
		assertEquals(what, '-', f[0]);
		assertEquals(what, '-', f[1]);
		assertEquals(what, (byte) cmd, f[2]);
		// The length bytes are masked to read them unsigned, so 0x80 counts as 128, not -128.
		assertEquals(what, length, (f[3] & 0xFF) << 8 | (f[4] & 0xFF));
		assertEquals(what, length + 5, f.length);
		assertArrayEquals(what, id, Arrays.copyOfRange(f, 5, 11));
		byte check = 0;
		// XOR of every byte before the check, the same rule frame uses in CenterFrameTest.
		for (int i = 0; i < length + 3; i++)
			check ^= f[i];
		assertEquals(what, check, f[length + 3]);
		assertEquals(what, 0x0D, f[length + 4]);
		return f;
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xFF));
		return s.toString();
	}
}
