// Stand-in for the Baidu map SDK's MKOLSearchRecord: one entry of the offline city catalogue
// (cityType 0 national package, 1 province with childCities, 2 city; size in bytes).
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class MKOLSearchRecord {

	public int cityID;
	public String cityName;
	public int size;
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;

	MKOLSearchRecord copy() {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = cityID;
		r.cityName = cityName;
		r.size = size;
		r.cityType = cityType;
		if (childCities != null) {
			r.childCities = new ArrayList<MKOLSearchRecord>();
			for (MKOLSearchRecord child : childCities) {
				r.childCities.add(child.copy());
			}
		}
		return r;
	}
}
