// Stand-in for the AMap 2D SDK's Marker: a marker on an AMap, which remove() takes off again.
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
	private final List<Marker> mOnMap;
	private final LatLng mPosition;

	public Marker(List<Marker> onMap, LatLng position) {
		mOnMap = onMap;
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void remove() {
		mOnMap.remove(this);
	}
}
