/* Stand-in for the Baidu map SDK's MKOLSearchRecord (offline map data, not available here): a city found by
 * MKOfflineMap.searchCity, with its id. */
package com.baidu.mapapi.map.offline;

/** 离线地图城市检索结果。 */
public class MKOLSearchRecord {
	public int cityID;
}
