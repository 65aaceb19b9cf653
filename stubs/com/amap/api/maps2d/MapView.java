// Stand-in for the AMap 2D SDK's MapView: a plain View (draws no tiles) that owns the AMap the app puts markers on.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final AMap mMap = new AMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Empty; the SDK creates its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return mMap;
	}
}
