package com.beldetec.main.model.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Normal link: frames that DBProtocol builds, CDBSplit accepts and DBProtocol.Analyze reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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
}
