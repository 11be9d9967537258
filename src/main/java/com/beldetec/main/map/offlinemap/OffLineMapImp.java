/*
 * Callback contract for offline-map download events: an implementer receives an item id, one of
 * the state codes below, and an untyped payload.
 */
package com.beldetec.main.map.offlinemap;

public interface OffLineMapImp {
	public static final int OFFLINEMAP_DOWADLOAD_SUC = 0;
	public static final int OFFLINEMAP_DOWADLOADING = 1;
	public static final int OFFLINEMAP_DOWADLOAD_ERROR = 2;
	public static final int OFFLINEMAP_DOWADLOAD_PAUSE = 3;
	public static final int OFFLINEMAP_DOWADLOAD_DELETE = 4;
	public static final int OFFLINEMAP_DOWADLOAD_UPDATE = 5;
	public static final int OFFLINEMAP_EXIST = -1;
	public void onOffLineMapDownLoad(int id,int state,Object obj);
}
