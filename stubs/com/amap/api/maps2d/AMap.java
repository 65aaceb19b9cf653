// Stand-in for the AMap 2D SDK's AMap: keeps the markers on the map and the camera position, for a run to show.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options.getPosition());
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/**
	 * The SDK's moveCamera takes a CameraUpdate instead.
	 */
	public void moveCamera(CameraPosition position) {
		mCameraPosition = position;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
