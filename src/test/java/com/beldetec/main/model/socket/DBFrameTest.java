/*
 * Tests the normal-link wire format from both ends. Frames come either from DBProtocol.GetCMDBytes
 * and SendData or from reply(), which lays out a server reply byte by byte using dword() for
 * big-endian ints and le() for little-endian doubles. Each frame is fed through CDBSplit or
 * GPSSplit, and whatever the splitter hands out in pdata or list is decoded with
 * DBProtocol.Analyze and checked field by field. The last two tests open a loopback ServerSocket
 * from server() and drive NomalServerThreadTask and SocketHelper over real sockets, so they depend
 * on timing that five-second timeouts keep bounded.
 */
package com.beldetec.main.model.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldetec.main.Platform;
import com.beldetec.main.model.App;
import com.beldetec.main.model.CenterDataBean;
import com.beldetec.main.model.socket.thread.NomalServerThreadTask;
import com.beldetec.main.unit.LoginSaveTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Normal link: frames that DBProtocol builds, CDBSplit accepts and DBProtocol.Analyze reads back, the reply
 * rows NomalServerThreadTask takes from them, and the SocketHelper reader. Also the center splitter GPSSplit.
 */
@RunWith(RobolectricTestRunner.class)
public class DBFrameTest {

	/**
	 * Command 1 with three fields: two text fields whose lengths 5 and 3 match "admin" and "123",
	 * and a type 2 field of length 4 that Analyze gives back as the Integer 7.
	 */
	private byte[] loginFrame() {
		return new DBProtocol().GetCMDBytes(1L, new String[] { "admin", "123", "7" },
				new int[] { 1, 1, 2 }, new int[] { 5, 3, 4 });
	}

	@Test
	public void builtFrameIsSplitAndReadBackFieldByField() {
		byte[] frame = loginFrame();
		CDBSplit split = new CDBSplit();
		// A complete frame that arrives in one read is accepted whole, and pdata holds exactly
		// those bytes.
		assertTrue(split.SplitNewData(frame));
		assertArrayEquals(frame, split.pdata);

		FieldSet fs = new DBProtocol().Analyze(split.pdata);
		assertEquals(1L, fs.cmdKey);
		assertEquals(1, fs.Count);
		assertEquals("admin", fs.FieldContext[0]);
		assertEquals("123", fs.FieldContext[1]);
		// The third field was sent as the text "7" with type 2, and it comes back as a number, not
		// a string.
		assertEquals(7, fs.FieldContext[2]);
	}

	@Test
	public void frameWithWrongCheckByteIsRefused() {
		byte[] frame = loginFrame();
		// In the layout reply() builds, the byte six from the end is the XOR check, which sits
		// before the five trailing bytes. XOR with 0x55 changes that byte but keeps the length, so
		// only the check can reject the frame.
		frame[frame.length - 6] ^= 0x55;
		CDBSplit split = new CDBSplit();
		assertFalse(split.SplitNewData(frame));
		// A refused frame leaves pdata null rather than holding the bad bytes.
		assertEquals(null, split.pdata);
	}

	@Test
	public void frameSplitAcrossReadsIsJoined() {
		// Three reads, the first two shorter than the 11 bytes the header scan needs.
		byte[] frame = loginFrame();
		// The cuts fall at 6 and 15. After the second read the splitter holds 15 bytes, enough for
		// the 11-byte header scan but short of the whole frame, so only the third read completes
		// it.
		byte[] a = Arrays.copyOf(frame, 6), b = Arrays.copyOfRange(frame, 6, 15), c = Arrays.copyOfRange(frame, 15, frame.length);
		CDBSplit split = new CDBSplit();
		assertFalse(split.SplitNewData(a));
		assertFalse(split.SplitNewData(b));
		assertTrue(split.SplitNewData(c));
		assertArrayEquals(frame, split.pdata);
	}

	@Test
	public void centerFramesOfOneReadAreEachTakenOnce() {
		byte[] a = CenterFrameTest.frame(0xA9, new byte[0]), b = CenterFrameTest.frame(0xBB, new byte[0]);
		byte[] c = CenterFrameTest.frame(0xE3, new byte[0]);
		// a and b are joined into one buffer so that both frames arrive in a single read.
		byte[] ab = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, ab, a.length, b.length);
		GPSSplit split = new GPSSplit();
		assertTrue(split.SplitNewData(ab));
		assertTrue(split.SplitNewData(c));
		// list keeps frames across calls in arrival order. Exactly three entries means neither
		// frame of the first read was added again when the second read came in.
		assertEquals(3, split.list.size());
		assertArrayEquals(a, split.list.get(0));
		assertArrayEquals(b, split.list.get(1));
		assertArrayEquals(c, split.list.get(2));
	}

	@Test
	public void chineseTextFieldIsSentWithItsGb2312Length() {
		// Alarm report (cmd 19): the alarm names are Chinese, so characters and bytes differ.
		SendData sendData = new SendData(RuntimeEnvironment.getApplication(), null, false);
		// This is 9 characters but 17 bytes in GB2312: eight Chinese characters at two bytes each
		// plus a one-byte comma. The round trip passes only if the field length counts the 17
		// bytes.
		String names = "超速报警,断电报警";
		sendData.onSendData(19L, new String[] { "2024-05-01 00:00:01", "2024-05-01 23:59:59", "7", names });
		assertTrue(sendData.BaoBiaoDataHandler());
		byte[] frame = sendData.socket.getSendData();
		CDBSplit split = new CDBSplit();
		assertTrue(split.SplitNewData(frame));
		FieldSet fs = new DBProtocol().Analyze(split.pdata);
		assertEquals(19L, fs.cmdKey);
		// Unlike in loginFrame, field 2 comes back here as the String "7", not an Integer.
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
		// Count is the record count from the header, 2. FieldContext holds all 2 × 3 values, one
		// record after another.
		assertEquals(2, fs.Count);
		assertEquals(113.51, fs.FieldContext[0]);
		assertEquals(true, fs.FieldContext[1]);
		// Four 0xFF bytes read as -1 and {0,0,0,7} reads as 7. So ints are read big-endian, as
		// dword() writes them, while doubles use le()'s little-endian order.
		assertEquals(-1, fs.FieldContext[2]);
		assertEquals(-22.5, fs.FieldContext[3]);
		assertEquals(false, fs.FieldContext[4]);
		assertEquals(7, fs.FieldContext[5]);
	}

	@Test
	public void alarmReportRowsOfEightFieldsAreReadEightWide() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		ServerSocket server = server();
		// Points the app's saved server at this loopback socket's ephemeral port, so the task
		// connects to the test.
		new LoginSaveTools(app).saveIpPort(0, "127.0.0.1", server.getLocalPort());
		app.sUserName = "admin";
		app.sUserPassWord = "123";
		final List<Object> rows = new CopyOnWriteArrayList<Object>();
		NomalServerThreadTask task = new NomalServerThreadTask(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 3 are kept. Each alarm row is expected to arrive as one
				// such message carrying a CenterDataBean.
				if (msg.what == 3)
					rows.add(msg.obj);
			}
		}, false);
		task.start();
		Socket link = server.accept();
		// Reads whatever the task sends first, up to 4096 bytes, so the reply below comes after
		// it. These bytes are not checked.
		link.getInputStream().read(new byte[4096]);
		link.getOutputStream().write(reply(0xFFFF0001L, 1, new int[] { 2, 2, 1, 2, 2 }, new int[] { 4, 4, 9, 4, 4 },
				dword(1), dword(1001), "127.0.0.1".getBytes(), dword(4519), dword(0)));
		// The splitter takes one frame a read.
		Thread.sleep(300);
		byte[] speeding = "超速".getBytes("GB2312");
		// The header gives the lengths once, and they apply to every record. 19 is the length of
		// the time text, 4 is the GB2312 size of "超速", and the eighth field has length 0, so each
		// record carries only seven pieces of content.
		link.getOutputStream().write(reply(0xFFFF0013L, 2, new int[] { 2, 1, 1, 4, 4, 2, 2, 1 },
				new int[] { 4, 19, 4, 8, 8, 4, 4, 0 },
				dword(1), "2024-05-01 08:20:00".getBytes(), speeding, le(113.5), le(22.5), dword(95), dword(90),
				dword(2), "2024-05-01 08:25:00".getBytes(), speeding, le(114.5), le(23.5), dword(88), dword(180)));
		Platform.waitFor("two alarm rows", () -> rows.size() == 2);
		// Checking the second record catches a wrong row width, since any shift in the field
		// stride would move its values.
		CenterDataBean second = (CenterDataBean) rows.get(1);
		assertEquals(2, second.vehId);
		assertEquals("2024-05-01 08:25:00", second.time);
		assertEquals("超速", second.warn_State);
		assertEquals(114.5, second.lon, 0);
		assertEquals(23.5, second.lat, 0);
		assertEquals(88, second.speed);
		assertEquals(180, second.dir);
		task.cancel();
		link.close();
		server.close();
	}

	@Test
	public void endOfStreamIsReportedAndAReconnectLeavesNoOldThreads() throws Exception {
		ServerSocket server = server();
		final List<Boolean> reports = new CopyOnWriteArrayList<Boolean>();
		final SocketHelper helper = new SocketHelper(RuntimeEnvironment.getApplication(), "127.0.0.1",
				server.getLocalPort(), 0);
		helper.RegistSocketHandler(new SocketHandler() {
			public void ConnectionHnadler(ConnectEnum connectEnum) {
			}

			public void WriteDataError(byte[] data) {
			}

			// Expected once, with false, for the normal close below. The first call reconnects
			// through helper.start() from inside the reader thread, and the size check keeps any
			// later report from reconnecting again.
			public void ReadTimeOut(boolean isByLogin) {
				reports.add(isByLogin);
				// A handler that reconnects from the callback, on the reader thread.
				if (reports.size() == 1)
					helper.start();
			}
		});
		helper.start();
		helper.startSendThread();
		// These are taken before the server closes, so they refer to the first connection's
		// threads. After the reconnect, the helper's fields point at new threads.
		Thread reader = helper.nomalDataHandlerThread, sender = helper.nomalSendThread;
		// The server ends the first connection normally.
		server.accept().close();
		// Waits for the connection that the callback opens. accept throws after the five-second
		// timeout if none comes.
		Socket second = server.accept();
		// The joins are bounded: a thread still running after 5 s fails the isAlive checks below
		// instead of hanging the test.
		reader.join(5000);
		sender.join(5000);
		assertEquals(Arrays.asList(false), reports);
		assertFalse(reader.isAlive());
		assertFalse(sender.isAlive());
		// The reader started by the reconnect is the one still running.
		assertTrue(helper.nomalDataHandlerThread.isAlive());
		helper.dismissConn();
		second.close();
		server.close();
	}

	/**
	 * Bound to loopback on an ephemeral port (0) with a backlog of 5. The 5000 ms timeout makes
	 * accept() throw rather than block forever when no client comes.
	 */
	private static ServerSocket server() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		return server;
	}

	/**
	 * Four bytes in ByteBuffer's default big-endian order; for example, 7 gives {0,0,0,7}.
	 */
	private static byte[] dword(int v) {
		return ByteBuffer.allocate(4).putInt(v).array();
	}

	/**
	 * Eight bytes, little-endian, the order the reply frames use for doubles.
	 */
	private static byte[] le(double d) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(d).array();
	}

	/** A server reply frame as the data link lays it out. */
	private static byte[] reply(long key, int records, int[] types, int[] lengths, byte[]... content) {
		// The buffer is a fixed 4096 bytes, so a reply whose content does not fit throws
		// BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(4096);
		// Header words in order: a start word, the length (filled in below), the key cut to its
		// low 32 bits, the record count and the field count. Then come one type word per field,
		// one length word per field, and all content record after record.
		b.putInt(0x12345678).putInt(0).putInt((int) key).putInt(records).putInt(types.length);
		for (int t : types)
			b.putInt(t);
		for (int l : lengths)
			b.putInt(l);
		for (byte[] c : content)
			b.put(c);
		// The length word at offset 4 becomes the final frame size: the bytes so far plus one
		// check byte and five trailing bytes. It is written before the XOR so that the check
		// covers it.
		b.putInt(4, b.position() + 6);
		byte check = 0;
		// XOR of every byte so far. For example, if the bytes were only 0x12 and 0x34, the check
		// would be 0x26.
		for (int i = 0; i < b.position(); i++)
			check ^= b.get(i);
		b.put(check).put(new byte[] { 1, (byte) 0x87, 0x65, 0x43, 0x21 });
		// Trims the buffer to the bytes actually written.
		return Arrays.copyOf(b.array(), b.position());
	}
}
