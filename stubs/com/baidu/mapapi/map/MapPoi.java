// Stand-in for the Baidu map SDK's MapPoi: a tapped base-map POI; only a parameter type here.
package com.baidu.mapapi.map;

public class MapPoi {
}
