/* Stand-in for the Baidu map SDK's PoiCitySearchOption (search service, not available here): the city, keyword and
 * result page of a keyword search. */
package com.baidu.mapapi.search.poi;

/** 城市内检索参数。 */
public class PoiCitySearchOption {
	String city;
	String keyword;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** 页码，从 0 起。 */
	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
