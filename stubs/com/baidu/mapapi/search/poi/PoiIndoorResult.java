/* Stand-in for the Baidu map SDK's PoiIndoorResult (search service, not available here): the answer to an indoor
 * place search. PoiSearch here only searches by keyword, so none is made. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** 室内兴趣点检索结果。 */
public class PoiIndoorResult extends SearchResult {
}
