/*
 * Checks that an uncaught exception in a background thread is written to a log file named by
 * today's date on external storage and mailed to the platform server, without ending the test
 * process. The message carries System.nanoTime, so neither the log check nor the mail check can
 * match an earlier crash.
 */
package com.beldetec.main;

import android.os.Environment;

import com.beldetec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void crashInAWorkerThreadIsLoggedAndMailed() throws Exception {
		PlatformServer server = Platform.server();
		// The mail count is taken before the crash, so the wait below needs a new mail to arrive.
		int before = server.mails().size();
		// App.onCreate installed the crash handler; a worker thread's crash must not end the process.
		String message = "boom in worker " + System.nanoTime();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		}, "crash-worker");
		worker.start();
		// The join is bounded, so a hung handler fails the test instead of blocking it.
		worker.join(30000);

		// Robolectric gives each test its own external storage directory.
		File log = new File(Environment.getExternalStorageDirectory(),
				"GPS监控系统/Log/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		assertTrue(log.getPath(), log.exists());
		String text = new String(Files.readAllBytes(log.toPath()), Charset.defaultCharset());
		assertTrue(text, text.contains("java.lang.IllegalStateException: " + message + "\n"));
		// The stack trace must name this test class, where the throwing lambda was defined.
		assertTrue(text, text.contains(CrashReportTest.class.getName()));

		Platform.waitFor("bug mail", () -> server.mails().size() > before);
		List<PlatformServer.Mail> mails = server.mails();
		PlatformServer.Mail mail = mails.get(mails.size() - 1);
		String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		assertEquals(app + "客户端_Bug_1.0", mail.subject);
		// SMTP carries the lines with CRLF.
		assertTrue(mail.body, mail.body.replace("\r\n", "\n").startsWith("java.lang.IllegalStateException: " + message + "\n"));
	}
}
