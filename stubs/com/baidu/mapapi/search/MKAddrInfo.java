// Stand-in for the Baidu map SDK's MKAddrInfo: a (reverse) geocoding result; type 1 = reverse geocode.
package com.baidu.mapapi.search;

public class MKAddrInfo {

	public int type;
	public String strAddr;
}
