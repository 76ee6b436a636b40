/* Stand-in for the Baidu map SDK's PoiInfo (search service, not available here): a named place and its
 * position, near a searched point or found by a keyword search. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** 兴趣点信息。 */
public class PoiInfo {
	public String name;
	public LatLng location;
}
