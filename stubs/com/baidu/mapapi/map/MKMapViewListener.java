// Stand-in for the Baidu map SDK's MKMapViewListener: map events. The stand-in MapView only calls
// onMapMoveFinish (after a drag).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onMapMoveFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
