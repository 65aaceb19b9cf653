// Stand-in for the AMap 2D SDK's MarkerOptions: where a marker goes.
package com.amap.api.maps2d.model;

public class MarkerOptions {
	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
