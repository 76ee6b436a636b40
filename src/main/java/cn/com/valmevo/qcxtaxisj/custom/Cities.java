/*
 * Holds one city row as a record with public fields; nothing here reads or parses the raw file.
 */
package cn.com.valmevo.qcxtaxisj.custom;

/**
 * 城市列表的数据：raw/city 每行一座城市，"id,省份,城市名,纬度,经度,简称,类型"，
 * 经纬度为乘以1e6的整数。
 */
public class Cities {

	public static class City {
		public int id;
		public String provice;
		public String name;
		public int lat;
		public int lng;
		public String cityNameSimple;
		public int type;
	}
}
