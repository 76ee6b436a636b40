/* Stand-in for the Baidu map SDK's reverse-geocode address parts (search service, not available here): the parts of
 * an address; unknown parts are null. */
package com.baidu.mapapi.search.geocode;

/** 地址的组成部分。 */
public class AddressComponent {
	public String street;
}
