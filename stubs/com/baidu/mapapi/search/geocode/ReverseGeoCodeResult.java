/* Stand-in for the Baidu map SDK's ReverseGeoCodeResult (search service, not available here): the point asked about,
 * with the address and nearby places known for it. No address data is shipped yet, so the address is null and the
 * place list empty; a result without a point is RESULT_NOT_FOUND. */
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

	ReverseGeoCodeResult(LatLng location) {
		this.location = location;
		error = location == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public LatLng getLocation() {
		return location;
	}

	/** 格式化地址；尚无地址数据，为 null。 */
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
