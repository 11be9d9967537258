// Stand-in for the Baidu map SDK's MKBusLineResult: used only as a parameter type of MKSearchListener.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
