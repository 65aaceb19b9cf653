/*
 * Places start and end markers for a route on an AMap and remembers them so they can be removed
 * later.
 */
package com.raltetix.news.harb.app;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上标出路线的起点和终点
 */
public class RouteOverlay {

	private AMap mAMap;
	private Route mRoute;
	/**
	 * Each call to addMarkerLine adds two more markers; removeFormMap removes all of them.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();

	public RouteOverlay(Context context, AMap aMap, Route route) {
		mAMap = aMap;
		mRoute = route;
	}

	public void addMarkerLine() {
		for (LatLonPoint point : new LatLonPoint[] { mRoute.getStartPos(), mRoute.getTargetPos() }) {
			mMarkers.add(mAMap.addMarker(new MarkerOptions().position(
					new LatLng(point.getLatitude(), point.getLongitude()))));
		}
	}

	public void removeFormMap() {
		for (Marker marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
	}
}
