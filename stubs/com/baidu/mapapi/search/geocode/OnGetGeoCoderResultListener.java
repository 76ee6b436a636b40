/* Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener (search service, not available here): receives
 * GeoCoder's answers on the main thread. */
package com.baidu.mapapi.search.geocode;

/** 地理编码结果回调。 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
