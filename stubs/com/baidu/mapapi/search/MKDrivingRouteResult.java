// Stand-in for the Baidu map SDK's MKDrivingRouteResult: used only as a parameter type of MKSearchListener.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
