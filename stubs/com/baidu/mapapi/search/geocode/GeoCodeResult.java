/* Stand-in for the Baidu map SDK's GeoCodeResult (search service, not available here): the answer to an address
 * search. GeoCoder here only reverse-geocodes, so none is made yet. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** 地理编码结果。 */
public class GeoCodeResult extends SearchResult {
	public String getAddress() {
		return null;
	}
}
