// Stand-in for the AMap search SDK's Geocoder: asks the phone's own android.location.Geocoder.
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.search.core.AMapException;

import java.io.IOException;
import java.util.List;

public class Geocoder {
	private final android.location.Geocoder mGeocoder;

	public Geocoder(Context context) {
		mGeocoder = new android.location.Geocoder(context);
	}

	public List<Address> getFromLocationName(String name, int maxResults) throws AMapException {
		try {
			return mGeocoder.getFromLocationName(name, maxResults);
		} catch (IOException e) {
			throw new AMapException(e.getMessage());
		}
	}
}
