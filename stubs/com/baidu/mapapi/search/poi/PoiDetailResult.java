/* Stand-in for the Baidu map SDK's PoiDetailResult (search service, not available here): the answer to a place
 * detail search. PoiSearch here only searches by keyword, so none is made. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** 兴趣点详情结果。 */
public class PoiDetailResult extends SearchResult {
}
