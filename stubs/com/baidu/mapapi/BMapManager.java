// Stand-in for the Baidu map SDK's BMapManager: the map engine. There is no key to check, so
// init() always succeeds and reports permission state 0 (key OK) on the main thread.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(final MKGeneralListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetPermissionState(0);
				}
			});
		}
		return true;
	}

	/**
	 * In the Baidu SDK, start() starts the map engine. Here it does nothing and always returns
	 * true.
	 */
	public boolean start() {
		return true;
	}
}
