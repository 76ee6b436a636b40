/* Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener (search service, not available here): receives
 * PoiSearch's answers on the main thread. */
package com.baidu.mapapi.search.poi;

/** 兴趣点检索结果回调。 */
public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);

	void onGetPoiIndoorResult(PoiIndoorResult result);
}
