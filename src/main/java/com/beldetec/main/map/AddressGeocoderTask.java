/*
 * Looks up an address and business-area text for a map point from the Baidu geocoder web service
 * and caches each answer per point. GetAddress always returns null. It delivers a GeocoderBean, or
 * null on any failure, to the callback through a Handler made on the calling thread. That thread
 * therefore needs a Looper, and even a cache hit reaches the callback only after GetAddress
 * returns.
 */
package com.beldetec.main.map;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beldetec.main.model.App;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddressGeocoderTask {
	public interface GeocoderImpl {
		void GetGeoCoderBack(GeocoderBean geocoder);
	}

	/**
	 * Cache of finished lookups, keyed by latitudeE6 text followed by longitudeE6 text. For
	 * example, 39942057 and 116402096 give "39942057116402096". It is static and shared by every
	 * caller, and a Hashtable because lookups fill it from their worker threads.
	 */
	public static Hashtable<String, GeocoderBean> geocoderCache = new Hashtable<String, GeocoderBean>();

	public static GeocoderBean GetAddress(final GeoPoint geopoint,
			final GeocoderImpl geocoderImpl) {

		// The E6 integers are divided back into degrees, latitude first, so 39942057 becomes
		// 39.942057.
		final String url = String
				.format("http://api.map.baidu.com/geocoder?location=%s,%s&output=json&key=%s",
						geopoint.getLatitudeE6() / 1E6,
						geopoint.getLongitudeE6() / 1E6, App.apikey);

		// A message with no obj becomes a null answer; with no callback the message is simply
		// dropped.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (geocoderImpl != null) {
					if (msg.obj != null) {
						GeocoderBean gb = (GeocoderBean) msg.obj;
						geocoderImpl.GetGeoCoderBack(gb);
					} else {
						geocoderImpl.GetGeoCoderBack(null);
					}
				}
				super.handleMessage(msg);
			}
		};

		if (geocoderCache.containsKey(String.valueOf(geopoint.getLatitudeE6())
				+ String.valueOf(geopoint.getLongitudeE6()))) {
			if (handler != null) {
				handler.sendMessage(handler
						.obtainMessage(
								0,
								geocoderCache.get(String.valueOf(geopoint.getLatitudeE6())
										+ String.valueOf(geopoint.getLongitudeE6()))));
			}

		} else {
			// The request runs on a new thread for each miss so it does not block the Looper that
			// delivers the answer.
			new Thread() {
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					try {
						HttpGet httpRequest = new HttpGet(url);

						HttpResponse httpResponse = httpclient
								.execute(httpRequest);

						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils
									.toString(httpResponse.getEntity());
							JSONObject jsonObject = new JSONObject(strResult);
							// JSONObject.get throws when the status key is absent, and the catch
							// below turns that into a null answer; only a status of OK is parsed
							// and cached.
							if (jsonObject.get("status") != null
									&& jsonObject.get("status").equals("OK")) {
								JSONObject resultJSON = jsonObject
										.getJSONObject("result");
								// getString throws if either field is missing, so such a reply is
								// neither cached nor delivered except as null.
								String address = resultJSON.getString(
										"formatted_address");
								String business = resultJSON
										.getString("business");

								GeocoderBean geocoder = new GeocoderBean(address,
										business);
								geocoderCache.put(String
										.valueOf(geopoint.getLatitudeE6())
										+ String.valueOf(geopoint
												.getLongitudeE6()), geocoder);
								if (handler != null) {
									handler.sendMessage(handler.obtainMessage(
											0, geocoder));
								}
							} else {
								handler.sendMessage(handler.obtainMessage(0));
							}
						} else {
							Log.v("JJ", "adrees-请求错误!");
							handler.sendMessage(handler.obtainMessage(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0));
					} finally {
						// Runs on success and failure alike, releasing the client built for this
						// single request.
						httpclient.getConnectionManager().shutdown();
					}
					super.run();
				}
			}.start();

		}
		return null;

	}
}
