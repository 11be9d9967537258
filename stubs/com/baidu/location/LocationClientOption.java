// Stand-in for the Baidu location SDK's LocationClientOption: request options. Only the scan span
// matters to the stand-in; the coordinate type is not converted (see CoordinateConvert).
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
