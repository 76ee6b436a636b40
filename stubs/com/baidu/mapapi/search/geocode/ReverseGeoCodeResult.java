/* Stand-in for the Baidu map SDK's ReverseGeoCodeResult (search service, not available here): the point asked about,
 * with the nearby places known for it (see GeoCoder). No street data is shipped, so the address and street are null;
 * a result without a point is RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** 逆地理编码结果。 */
public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng location;
	private final AddressComponent addressDetail = new AddressComponent();
	private final List<PoiInfo> poiList = new ArrayList<PoiInfo>();

	ReverseGeoCodeResult(LatLng location, PoiInfo nearest) {
		this.location = location;
		error = location == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		if (nearest != null) {
			poiList.add(nearest);
		}
	}

	public LatLng getLocation() {
		return location;
	}

	/** 格式化地址；没有街道数据，为 null。 */
	public String getAddress() {
		return null;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
