// Stand-in for the Baidu map SDK's MKOfflineMapListener: offline package events, e.g.
// (MKOfflineMap.TYPE_DOWNLOAD_UPDATE, cityID) on each download step.
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);
}
