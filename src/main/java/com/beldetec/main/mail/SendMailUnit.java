/*
 * Builds a plain-text mail for an authenticated SMTP server on port 25 and sends it through
 * MultiMailsender, returning and logging whether it succeeded. The subject joins the app name, a
 * bug or feedback marker and the installed version name, and the body is the given text.
 */
package com.beldetec.main.mail;

import android.content.Context;
import android.util.Log;

import com.beldetec.main.R;
import com.beldetec.main.unit.CheckAppInfo;

public class SendMailUnit {
	public static SendMailUnit instance =new SendMailUnit();
	public boolean sendEmail(Context context, int type, String info) {
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
		mailInfo.setMailServerHost("smtp.126.com");
		mailInfo.setMailServerPort("25");
		mailInfo.setValidate(true);
		mailInfo.setUserName("sender"); // 发件人邮箱用户名
		mailInfo.setPassword("PASSWORD");// 发件人邮箱登录密码
		mailInfo.setFromAddress("sender@mail.example");
		mailInfo.setToAddress("receiver@mail.example");
		
		CheckAppInfo checkApp = new CheckAppInfo(context);
		String version = checkApp.getVersionName();

		// Only type 0 gives the Bug subject, and every other value gives the feedback subject;
		// with version 1.0 and type 0 the subject ends in 客户端_Bug_1.0.
		if (type == 0) {// bug问题
			mailInfo.setSubject(context.getString(R.string.app_name)
					+ "客户端_Bug_" + version);
		} else {// 反馈意见
			mailInfo.setSubject(context.getString(R.string.app_name)
					+ "客户端_反馈_" + version);

		}

		mailInfo.setContent(info);

		MultiMailsender sender = new MultiMailsender();
		boolean isSendSuc = sender.sendTextMail(mailInfo);
		if (isSendSuc) {
			Log.e("Email", "发送成功");
		} else {
			Log.e("Email", "发送失败");
		}
		return isSendSuc;
	}
}
