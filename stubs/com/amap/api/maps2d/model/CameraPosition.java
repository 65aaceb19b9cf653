// Stand-in for the AMap 2D SDK's CameraPosition: target, zoom, bearing and tilt of the map camera.
package com.amap.api.maps2d.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom, bearing, tilt;

	CameraPosition(LatLng target, float zoom, float bearing, float tilt) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
		this.tilt = tilt;
	}

	public static class Builder {
		private LatLng mTarget;
		private float mZoom, mBearing, mTilt;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			mBearing = bearing;
			return this;
		}

		public Builder tilt(float tilt) {
			mTilt = tilt;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom, mBearing, mTilt);
		}
	}
}
