/* Stand-in for the Baidu map SDK's SearchResult (search service, not available here): the base of the search
 * results, carrying the error code. */
package com.baidu.mapapi.search.core;

/** 检索结果基类。 */
public class SearchResult {
	/** 检索错误码 */
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND,
		AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
