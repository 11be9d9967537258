// Stand-in for the Getui push SDK's PushManager: no push service; the client id is a random id
// made once for the install and kept in the app's SharedPreferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String PREFS = "igexin_push";
	private static final String KEY_CLIENT_ID = "clientid";

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Makes sure the client id exists.
	 */
	public void initialize(Context context) {
		getClientid(context);
	}

	/**
	 * The id of this install: 32 hex digits, the same on every call.
	 */
	public synchronized String getClientid(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_CLIENT_ID, null);
		if (id == null) {
			// This stub makes the id locally and only on first use; in Getui's SDK the client id
			// comes from its push service and can be null until registration completes.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_CLIENT_ID, id).commit();
		}
		return id;
	}
}
