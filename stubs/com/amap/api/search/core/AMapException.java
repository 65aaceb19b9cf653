// Stand-in for the AMap search SDK's AMapException: a failed search (geocoding, route).
package com.amap.api.search.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
