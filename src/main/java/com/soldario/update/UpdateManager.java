/*
 * Asks the data server whether a newer build exists, then either offers a download or updates a
 * version label on the main thread. checkUpdate reads the version code and the saved data-server
 * address on the calling thread. A worker thread then opens a socket, sends one request and reads
 * frames until the update reply arrives. The worker never touches views: it posts the reply fields
 * to mHandler, and the main looper shows the dialog or sets the text. Any failure ends the worker
 * quietly with nothing posted.
 */
package com.soldario.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.main.R;
import com.beldetec.main.custom.MyDialog;
import com.beldetec.main.model.socket.CDBSplit;
import com.beldetec.main.model.socket.DBCmdKey;
import com.beldetec.main.model.socket.DBProtocol;
import com.beldetec.main.model.socket.FieldSet;
import com.beldetec.main.unit.CheckAppInfo;
import com.beldetec.main.unit.LoginSaveTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 检查程序更新
 * <p>向数据服务器(LoginSaveTools 0号)发送 DB_APP_update(当前版本号), 返回 [是否有新版本 1/0, 版本名称, 下载地址]</p>
 * <p>有新版本时提示下载; 没有时只有"AboutActivity"在版本文字上提示已是最新版本; 通信失败不做任何处理</p>
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/** 连接和读取超时(毫秒)*/
	private static final int TIMEOUT = 8000;
	/** 有新版本*/
	private static final int MSG_NEW_VERSION = 1;
	/** 已是最新版本*/
	private static final int MSG_NO_NEW_VERSION = 2;

	private Context mContext;
	/** 调用者, "AboutActivity" 时提示已是最新版本*/
	private String caller;
	/** 显示版本信息的文字, 可为null*/
	private TextView versionView;
	private CheckAppInfo checkApp;

	/**
	 * The handler is bound to the main looper, so its UI work runs there whichever thread posts,
	 * and the object can be built on any thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEW_VERSION:
				String[] info = (String[]) msg.obj;
				showNoticeDialog(info[0], info[1]);
				break;
			case MSG_NO_NEW_VERSION:
				if ("AboutActivity".equals(caller) && versionView != null) {
					versionView.setText("当前已是最新版本 V" + checkApp.getVersionName());
				}
				break;
			}
		}
	};

	public UpdateManager(Context context, String caller, TextView versionView) {
		this.mContext = context;
		this.caller = caller;
		this.versionView = versionView;
		this.checkApp = new CheckAppInfo(context);
	}

	/**
	 * 检查更新(后台线程)
	 */
	public void checkUpdate() {
		final int versionCode;
		try {
			versionCode = checkApp.getVersionCode();
		} catch (Exception e) {
			// Without a version code there is nothing to send, so no thread is started.
			return;
		}
		// Read before the thread starts. It is null when no data-server address was saved, and
		// requestVersion then returns null.
		final List<String> ipPort = new LoginSaveTools(mContext).getIpPort(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				FieldSet fieldSet = requestVersion(ipPort, versionCode);
				// Failed requests and replies with fewer than three fields are dropped without
				// posting anything.
				if (fieldSet == null || fieldSet.FieldContext == null || fieldSet.FieldContext.length < 3) {
					return;
				}
				Object newer = fieldSet.FieldContext[0];
				String name = fieldSet.FieldContext[1] == null ? "" : fieldSet.FieldContext[1].toString();
				String url = fieldSet.FieldContext[2] == null ? "" : fieldSet.FieldContext[2].toString();
				if (isNewer(newer)) {
					mHandler.obtainMessage(MSG_NEW_VERSION, new String[] { name, url }).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(MSG_NO_NEW_VERSION);
				}
			}
		}, "UpdateManager").start();
	}

	/**
	 * Accepts the flag as Integer 1, Boolean true, or any value whose trimmed text is "1": " 1 "
	 * counts, while "2" and null do not.
	 */
	private boolean isNewer(Object value) {
		if (value instanceof Integer) {
			return ((Integer) value).intValue() == 1;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return value != null && "1".equals(value.toString().trim());
	}

	/**
	 * 向数据服务器查询版本, 失败返回null
	 */
	private FieldSet requestVersion(List<String> ipPort, int versionCode) {
		if (ipPort == null || ipPort.size() < 2) {
			return null;
		}
		Socket socket = null;
		try {
			String ip = ipPort.get(0).trim();
			int port = Integer.parseInt(ipPort.get(1).trim());
			DBProtocol protocol = new DBProtocol();
			byte[] request = protocol.GetCMDBytes(DBCmdKey.DB_APP_update, new String[] { String.valueOf(versionCode) },
					new int[] { 2 }, new int[] { 4 });
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
			// The connect and every later read each wait at most TIMEOUT. A silent server ends the
			// read loop with a timeout exception, which is caught below.
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			InputStream in = socket.getInputStream();
			CDBSplit split = new CDBSplit();
			byte[] buff = new byte[4096];
			int len;
			// Reads until the server closes or a read times out. Each chunk is copied to its exact
			// length before it goes to the splitter.
			while ((len = in.read(buff)) != -1) {
				byte[] data = new byte[len];
				System.arraycopy(buff, 0, data, 0, len);
				// The splitter keeps partial frames between chunks. After the first frame it is
				// fed an empty array, so frames already buffered are drained before the next read.
				while (split.SplitNewData(data)) {
					FieldSet fieldSet = protocol.Analyze(split.pdata);
					// Frames of other commands are skipped, and only the U_APP_update reply is
					// returned.
					if ((int) fieldSet.cmdKey == (int) DBCmdKey.U_APP_update) {
						return fieldSet;
					}
					// 其他数据包, 继续处理缓存里剩下的部分
					data = new byte[0];
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "check update failed: " + e);
		} finally {
			// The socket is closed on every path, including the return from inside the loop.
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * 提示有新版本
	 */
	private void showNoticeDialog(String versionName, final String url) {
		// The reply can arrive after the screen has started closing, and then no dialog is shown.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle("软件更新")
				.setMessage("发现新版本 " + versionName + "，是否下载更新？")
				.setPositiveButton(R.drawable.dialog_btn_bg, "下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openDownload(url);
					}
				})
				.setNegativeButton(R.drawable.dialog_btn_bg, "以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 打开下载地址
	 */
	private void openDownload(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Starting an activity from a context that is not an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A URL that no installed app can open ends in a toast rather than an exception.
			Toast.makeText(mContext, "无法打开下载地址", Toast.LENGTH_LONG).show();
		}
	}
}
