/*
 * Sends a plain-text message over SMTP with the JavaMail API. Callers fill a MultiMailSenderInfo
 * through its setters and pass it to sendTextMail. That method turns the info into session
 * properties, an optional authenticator and a MimeMessage sent in one Transport.send call. Every
 * failure, including address parsing, connection and login errors, is logged and reported as false
 * rather than thrown.
 */
package com.beldetec.main.mail;

import android.util.Log;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 发送邮件(SMTP, 纯文本)
 */
public class MultiMailsender {
	private static final String TAG = "MultiMailsender";
	/** 连接和读写超时(毫秒)*/
	private static final String TIMEOUT = "20000";

	/**
	 * 以文本格式发送邮件
	 * @param mailInfo 待发送的邮件信息
	 * @return 是否发送成功, 出错时返回false
	 */
	public boolean sendTextMail(MultiMailSenderInfo mailInfo) {
		try {
			Properties pro = mailInfo.getProperties();
			// Stays null when validate is false, which matches the mail.smtp.auth value of false
			// set by getProperties.
			Authenticator authenticator = null;
			if (mailInfo.isValidate()) {
				// 需要身份验证
				authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
			}
			// getInstance builds a new session on every call, so changed properties always take
			// effect.
			Session sendMailSession = Session.getInstance(pro, authenticator);
			Message mailMessage = new MimeMessage(sendMailSession);
			mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			// parse splits a comma-separated list, so one call can address several recipients; two
			// addresses give a two-element array.
			Address[] to = InternetAddress.parse(mailInfo.getToAddress());
			mailMessage.setRecipients(Message.RecipientType.TO, to);
			((MimeMessage) mailMessage).setSubject(mailInfo.getSubject(), "UTF-8");
			mailMessage.setSentDate(new Date());
			((MimeMessage) mailMessage).setText(mailInfo.getContent() == null ? "" : mailInfo.getContent(), "UTF-8");
			Transport.send(mailMessage);
			return true;
		} catch (Throwable e) {
			Log.e(TAG, "send mail failed: " + e);
		}
		return false;
	}

	/**
	 * 邮箱用户名密码验证
	 */
	static class MyAuthenticator extends Authenticator {
		String userName;
		String password;

		MyAuthenticator(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// The session calls this when it needs to log in, and it returns the stored name and
			// password.
			return new PasswordAuthentication(userName, password);
		}
	}

	/**
	 * 邮件信息
	 */
	public static class MultiMailSenderInfo {
		/** 发送邮件的服务器的IP和端口*/
		private String mailServerHost;
		/**
		 * Defaults to the standard SMTP port when the setter is not called.
		 */
		private String mailServerPort = "25";
		/** 是否需要身份验证*/
		private boolean validate = false;
		/** 登陆邮件发送服务器的用户名和密码*/
		private String userName;
		private String password;
		/** 发送者地址*/
		private String fromAddress;
		/** 接收者地址, 多个用逗号分隔*/
		private String toAddress;
		/** 邮件主题*/
		private String subject;
		/** 邮件的文本内容*/
		private String content;

		/**
		 * 获得邮件会话属性
		 */
		Properties getProperties() {
			Properties p = new Properties();
			p.put("mail.smtp.host", mailServerHost);
			p.put("mail.smtp.port", mailServerPort);
			// Must agree with isValidate so that the session both asks for a login and has an
			// authenticator to supply it.
			p.put("mail.smtp.auth", validate ? "true" : "false");
			// The values are strings because the session reads them as string properties; the same
			// 20000 ms applies to connect, read and write.
			p.put("mail.smtp.connectiontimeout", TIMEOUT);
			p.put("mail.smtp.timeout", TIMEOUT);
			p.put("mail.smtp.writetimeout", TIMEOUT);
			return p;
		}

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}

		boolean isValidate() {
			return validate;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		String getFromAddress() {
			return fromAddress;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		String getToAddress() {
			return toAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
