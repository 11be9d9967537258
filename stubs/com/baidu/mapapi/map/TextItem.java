// Stand-in for the Baidu map SDK's TextItem: a label of a TextOverlay. align: 0 centred on pt,
// 1 top edge at pt, 2 bottom edge at pt; fontSize in px.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TextItem {

	public GeoPoint pt;
	public String text;
	public int fontSize;
	public int align;
	public Symbol.Color fontColor;
	public Symbol.Color bgColor;
}
