// Stand-in for the AMap search SDK's LatLonPoint: a point given to or returned by a search.
package com.amap.api.search.core;

public class LatLonPoint {
	private final double mLatitude;
	private final double mLongitude;

	public LatLonPoint(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
