/*
 * Catches uncaught exceptions for the whole process once init has registered the shared instance
 * as the default handler and stored the static context. Each crash becomes a report of the cause
 * and its stack frames, followed by device and app details from CheckAppInfo and a timestamp. The
 * report is appended to a per-day log file on external storage and handed to SendMailUnit. On the
 * main thread the process is then killed after a short pause; other threads only print the
 * exception. init must run before any crash, because both the report and saveFileError read the
 * static context.
 */
package com.beldetec.main.exception;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.beldetec.main.WelcomeActivity;
import com.beldetec.main.mail.SendMailUnit;
import com.beldetec.main.unit.CheckAppInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static CrashHandler mCatchHandler = new CrashHandler();
	/**
	 * Static and set only by init; CheckAppInfo and SendMailUnit both receive it, so it is null
	 * until init has run.
	 */
	static Context context;

	/**
	 * 需要一个应用程序上下文来启动记录 这个是单例模式 ，类似android中 获取系统服务
	 * getSystemService(ACTIVITY_SERVICE); 这种调用 只需要在application中初始化即可
	 */
	public static CrashHandler getInstance() {
		return mCatchHandler;
	}

	/**
	 * 将错误信息写入日志文件
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		if (true) {
			StringBuffer sb = new StringBuffer();
			// 没有cause时使用异常本身
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			sb.append(cause.toString());
			StackTraceElement[] elments = cause.getStackTrace();
			// Each frame goes on its own line below the cause's toString, so the log reads like a
			// normal stack trace.
			for (int x = 0; x < elments.length; x++) {
				sb.append("\n"); // 换行
				sb.append(elments[x].toString());
			}
			
			Log.v("JJ", "保存程序异常信息:" + sb.toString());
			CheckAppInfo checkApp = new CheckAppInfo(context);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Device and version details are appended after the Log.v call, so the logcat line
			// holds only the trace, while the file and the mail get the full report.
			sb.append("\n手机型号：" + checkApp.getMobileName());
			sb.append("\n系统版本编号：" + checkApp.getSdkCode());
			sb.append("\n系统版本：" + checkApp.getOsCode());
			sb.append("\n软件版本名称：" + checkApp.getVersionCode());
			sb.append("\n软件版本编号：" + checkApp.getVersionName());
			sb.append(("\n日期：" + formatter.format(new Date())));
			
			saveFileError(sb.toString());
			SendMailUnit.instance.sendEmail(context,0,sb.toString());
			// The thread is matched by its name "main", not by identity.
			if (thread.getName().equals("main")) { // main线程发生异常
				ToastException(thread, ex);
				try {
					// Pauses 1500 ms before the kill; an interrupt only ends the wait early.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
				Intent intent = new Intent();
				intent.setClass(context, WelcomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				System.exit(0);
			} else {
				handleException(thread, ex);
			}
		}

	}

	/**
	 * 初始化应用异常抓捕类
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Writes the static field through the instance, so the context from the most recent init
		// call is used for every later report.
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private void ToastException(Thread thread, Throwable ex) {
	}

	private void handleException(Thread t, Throwable ex) {
		System.out.println("qqqqqqqqqqqqqqqq" + ex);
	}

	/**
	 * Appends one report to a file named after the current day in yyyy-MM-dd form, under
	 * GPS监控系统/Log in the external storage root. All reports from the same day share one file.
	 */
	public static void saveFileError(String messages) {
		String sdDir = null;
		sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String Y_M_D = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date());
		File filesPath = new File(sdDir + File.separator + "GPS监控系统"
				+ File.separator + "Log");
		if (!filesPath.exists()) {
			try {
				filesPath.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File fDir = new File(sdDir + File.separator + "GPS监控系统"+ File.separator + "Log"+ File.separator + Y_M_D+".log");
		// Device and app details are prepended only when the day's file is first created, so they
		// appear once at the top of each file.
		if (!fDir.exists()) {
			try {
				fDir.createNewFile();
				StringBuffer sb = new StringBuffer();
				CheckAppInfo checkApp = new CheckAppInfo(context);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sb.append("\n手机型号：" + checkApp.getMobileName());
				sb.append("\n系统版本编号：" + checkApp.getSdkCode());
				sb.append("\n系统版本：" + checkApp.getOsCode());
				sb.append("\n软件版本名称：" + checkApp.getVersionCode());
				sb.append("\n软件版本编号：" + checkApp.getVersionName());
				sb.append(("\n日期：" + formatter.format(new Date())));
				messages = sb.toString() + "\r\n" + messages;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Opens the file in append mode, so earlier reports of the day are kept; each entry is
			// prefixed with its own "yyyy-MM-dd HH:mm:ss: " timestamp.
			BufferedWriter output = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(fDir, true)));
			SimpleDateFormat formatter0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timestr = formatter0.format(new Date());
			output.write(timestr + ": "+messages + "\r\n");
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fDir.exists()) {
			}
		}
	}
	
}
