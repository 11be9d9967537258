// Stand-in for the Baidu map SDK's MKTransitRouteResult: used only as a parameter type of MKSearchListener.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
