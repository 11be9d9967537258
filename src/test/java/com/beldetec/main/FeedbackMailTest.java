/*
 * Drives the feedback screen from start to finish: it types a message, taps send and waits for the
 * success toast, then waits for a new mail to reach the platform's SMTP end and checks that mail's
 * subject and the start of its body.
 */
package com.beldetec.main;

import android.widget.TextView;

import com.beldetec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMailTest {

	@Test
	public void feedbackIsMailedWithVersionSubject() {
		PlatformServer server = Platform.server();
		// The mail count is taken before the tap, so the wait below passes only once a new mail
		// arrives; the server is shared, so earlier tests may have left mails on it.
		int before = server.mails().size();
		UserFeedBackActivity feedback = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
		((TextView) feedback.findViewById(R.id.freeback_text)).setText("地图加载太慢");
		feedback.findViewById(R.id.userfree_send_btn).performClick();

		Platform.waitFor("send result toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		Platform.waitFor("mail at the SMTP end", () -> server.mails().size() > before);
		List<PlatformServer.Mail> mails = server.mails();
		// The newest mail is taken to be the one this tap sent.
		PlatformServer.Mail mail = mails.get(mails.size() - 1);
		String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		assertEquals(app + "客户端_反馈_1.0", mail.subject);
		// SMTP carries the lines with CRLF.
		assertTrue(mail.body, mail.body.replace("\r\n", "\n").startsWith("正文：地图加载太慢\n手机型号："));
	}
}
