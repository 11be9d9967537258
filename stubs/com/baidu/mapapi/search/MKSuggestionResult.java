// Stand-in for the Baidu map SDK's MKSuggestionResult: used only as a parameter type of MKSearchListener.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
