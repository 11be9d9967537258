// Stand-in for the Baidu map SDK's MKSearch: only init() is called, and no query is ever sent.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	public boolean init(BMapManager manager, MKSearchListener listener) {
		return true;
	}
}
