// Stand-in for the AMap search SDK's Route: route search without a server gives the straight line from start to target.
package com.amap.api.search.route;

import android.content.Context;
import android.location.Location;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {
	public static class FromAndTo {
		public final LatLonPoint mFrom;
		public final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}
	}

	private final LatLonPoint mStartPos;
	private final LatLonPoint mTargetPos;
	private final int mMode;

	private Route(LatLonPoint start, LatLonPoint target, int mode) {
		mStartPos = start;
		mTargetPos = target;
		mMode = mode;
	}

	/**
	 * Context is ignored and the list always holds exactly one route, where the SDK asks its route
	 * service.
	 */
	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) throws AMapException {
		if (fromAndTo == null || fromAndTo.mFrom == null || fromAndTo.mTo == null) {
			throw new AMapException("no start or target");
		}
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo.mFrom, fromAndTo.mTo, mode));
		return routes;
	}

	public LatLonPoint getStartPos() {
		return mStartPos;
	}

	public LatLonPoint getTargetPos() {
		return mTargetPos;
	}

	public int getMode() {
		return mMode;
	}

	// 直线距离 (米)
	public float getLength() {
		float[] result = new float[1];
		Location.distanceBetween(mStartPos.getLatitude(), mStartPos.getLongitude(), mTargetPos.getLatitude(),
				mTargetPos.getLongitude(), result);
		return result[0];
	}
}
