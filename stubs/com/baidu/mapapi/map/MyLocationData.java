/* Stand-in for the Baidu map SDK's MyLocationData (a renderer, not available here): the position, accuracy and
 * heading the my-location layer would be drawn at. */
package com.baidu.mapapi.map;

/** 定位图层的数据：位置、精度（米）和方向（度）。 */
public class MyLocationData {
	final double latitude;
	final double longitude;
	final float accuracy;
	final float direction;

	MyLocationData(double latitude, double longitude, float accuracy, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.direction = direction;
	}

	public static class Builder {
		private double latitude;
		private double longitude;
		private float accuracy;
		private float direction;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		/** Heading, clockwise from north, 0-360. */
		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, accuracy, direction);
		}
	}
}
