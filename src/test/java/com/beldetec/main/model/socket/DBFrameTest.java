package com.beldetec.main.model.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Normal link: frames that DBProtocol builds, CDBSplit accepts and DBProtocol.Analyze reads back. */
@RunWith(RobolectricTestRunner.class)
public class DBFrameTest {

	private byte[] loginFrame() {
		return new DBProtocol().GetCMDBytes(1L, new String[] { "admin", "123", "7" },
				new int[] { 1, 1, 2 }, new int[] { 5, 3, 4 });
	}

	@Test
	public void builtFrameIsSplitAndReadBackFieldByField() {
		byte[] frame = loginFrame();
		CDBSplit split = new CDBSplit();
		assertTrue(split.SplitNewData(frame));
		assertArrayEquals(frame, split.pdata);

		FieldSet fs = new DBProtocol().Analyze(split.pdata);
		assertEquals(1L, fs.cmdKey);
		assertEquals(1, fs.Count);
		assertEquals("admin", fs.FieldContext[0]);
		assertEquals("123", fs.FieldContext[1]);
		assertEquals(7, fs.FieldContext[2]);
	}

	@Test
	public void frameWithWrongCheckByteIsRefused() {
		byte[] frame = loginFrame();
		frame[frame.length - 6] ^= 0x55;
		CDBSplit split = new CDBSplit();
		assertFalse(split.SplitNewData(frame));
		assertEquals(null, split.pdata);
	}

	@Test
	public void frameSplitAcrossReadsIsJoined() {
		byte[] frame = loginFrame();
		byte[] a = new byte[15], b = new byte[frame.length - 15];
		System.arraycopy(frame, 0, a, 0, a.length);
		System.arraycopy(frame, a.length, b, 0, b.length);
		CDBSplit split = new CDBSplit();
		assertFalse(split.SplitNewData(a));
		assertTrue(split.SplitNewData(b));
		assertArrayEquals(frame, split.pdata);
	}

	@Test
	public void chineseTextFieldIsSentWithItsGb2312Length() {
		// Alarm report (cmd 19): the alarm names are Chinese, so characters and bytes differ.
		SendData sendData = new SendData(RuntimeEnvironment.getApplication(), null, false);
		String names = "超速报警,断电报警";
		sendData.onSendData(19L, new String[] { "2024-05-01 00:00:01", "2024-05-01 23:59:59", "7", names });
		byte[] frame = sendData.socket.getSendData();
		CDBSplit split = new CDBSplit();
		assertTrue(split.SplitNewData(frame));
		FieldSet fs = new DBProtocol().Analyze(split.pdata);
		assertEquals(19L, fs.cmdKey);
		assertEquals("7", fs.FieldContext[2]);
		assertEquals(names, fs.FieldContext[3]);
	}

	@Test
	public void replyDoublesAndBoolsAreDecodedPerRecord() {
		// Two records of [double, bool, int] as a history reply carries them.
		byte[] frame = reply(0xFFFF0011L, 2, new int[] { 4, 5, 2 }, new int[] { 8, 4, 4 },
				le(113.51), new byte[] { 1, 0, 0, 0 }, new byte[] { -1, -1, -1, -1 },
				le(-22.5), new byte[] { 0, 0, 0, 0 }, new byte[] { 0, 0, 0, 7 });
		CDBSplit split = new CDBSplit();
		assertTrue(split.SplitNewData(frame));
		FieldSet fs = new DBProtocol().Analyze(split.pdata);
		// The key is read as a signed int, as NomalServerThreadTask compares it.
		assertEquals(-65519L, fs.cmdKey);
		assertEquals(2, fs.Count);
		assertEquals(113.51, fs.FieldContext[0]);
		assertEquals(true, fs.FieldContext[1]);
		assertEquals(-1, fs.FieldContext[2]);
		assertEquals(-22.5, fs.FieldContext[3]);
		assertEquals(false, fs.FieldContext[4]);
		assertEquals(7, fs.FieldContext[5]);
	}

	private static byte[] le(double d) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(d).array();
	}

	/** A server reply frame laid out as protocol.md 2.1 describes it. */
	private static byte[] reply(long key, int records, int[] types, int[] lengths, byte[]... content) {
		ByteBuffer b = ByteBuffer.allocate(4096);
		b.putInt(0x12345678).putInt(0).putInt((int) key).putInt(records).putInt(types.length);
		for (int t : types)
			b.putInt(t);
		for (int l : lengths)
			b.putInt(l);
		for (byte[] c : content)
			b.put(c);
		b.putInt(4, b.position() + 6);
		byte check = 0;
		for (int i = 0; i < b.position(); i++)
			check ^= b.get(i);
		b.put(check).put(new byte[] { 1, (byte) 0x87, 0x65, 0x43, 0x21 });
		return Arrays.copyOf(b.array(), b.position());
	}
}
