// Stand-in for the Baidu map SDK's MKOLUpdateElement: the local download state of one offline
// package (ratio 0-100, status, server size in bytes, update = a newer version exists).
package com.baidu.mapapi.map;

public class MKOLUpdateElement {

	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public int serversize;
	public boolean update;

	MKOLUpdateElement copy() {
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = cityID;
		e.cityName = cityName;
		e.ratio = ratio;
		e.status = status;
		e.serversize = serversize;
		e.update = update;
		return e;
	}
}
