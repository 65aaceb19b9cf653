// Stand-in for the AMap 2D SDK's CameraUpdateFactory: the camera update is the position itself.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdateFactory {
	public static CameraPosition newCameraPosition(CameraPosition position) {
		return position;
	}
}
