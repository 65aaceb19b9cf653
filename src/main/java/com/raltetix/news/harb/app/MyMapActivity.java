/*
 * Shows a shop on an AMap map at coordinates passed in the Intent, and can draw a route to it from
 * the device's current location. Network work runs on background threads, which report back
 * through handler. Message 3000 places a marker and moves the camera to mLat/mLon; 1001 and 9999
 * show geocoding error toasts. onCreate reads the extras, builds the views, map and progress
 * dialog, then sends 3000 so the first marker uses the passed coordinates. getLatlon can replace
 * those coordinates by geocoding a name, and showRoute computes a route and draws it with
 * RouteOverlay on the UI thread.
 */
package com.raltetix.news.harb.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.view.TitleBar;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.geocoder.Geocoder;
import com.amap.api.search.route.Route;
import com.obdedex.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyMapActivity extends Activity {

	private TitleBar mTitle;

	private MapView mMapView;

	private AMap mAMap;

	// 地理编码
	private Geocoder mGeocoder;

	private ProgressDialog mDialog = null;

    /**
     * Written by the route thread and read by the Runnable posted back to the UI thread.
     */
    List<Route> routeResult = new ArrayList<Route>();
    
    /**
     * Kept so the previous route can be removed from the map before a new one is drawn.
     */
    private RouteOverlay routeOverlay;

	// 传递过来的经纬度
	private double mLat, mLon;

	private LatLng mLatLng;

	private String mShopName;

	private String mShopAddress;

	/**
	 * Created in a field initializer, so it binds to the thread that constructs the activity and
	 * its callbacks run there. Every message first dismisses mDialog, so initViews must have
	 * created the dialog before any message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			mDialog.dismiss();

			if (msg.what == 3000) {

				mLatLng = new LatLng(mLat, mLon);
				mAMap.addMarker(new MarkerOptions().position(mLatLng));

				// Same point as the marker, at zoom 18, bearing 70 and tilt 0.
				CameraPosition camera = new CameraPosition.Builder()
						.target(new LatLng(mLat, mLon)).zoom(18).bearing(70)
						.tilt(0).build();

				mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

			}
			// 解析经纬度的异常处理
			else if (msg.what == 1001) {

				Toast.makeText(getApplicationContext(), "请检查网络连接是否正确?",
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 9999) {
				Toast.makeText(getApplicationContext(), "该地址无法定位",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_layout);

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Compares version strings lexicographically; for example, "4.4" sorts after "3.9.9"
		// because '4' > '3'. The VM policy's penaltyDeath kills the process on leaked SQLite or
		// closable objects.
		if (Build.VERSION.RELEASE.compareTo("3.9.9") > 0) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build());
		}

		// Both coordinates default to 0.0 when the extras are absent.
		mLat = getIntent().getDoubleExtra("INTENT_LATITUDE", 0.0);
		mLon = getIntent().getDoubleExtra("INTENT_LONGITUDE", 0.0);
		mShopName = getIntent().getStringExtra("INTENT_SHOP_NAME");
		mShopAddress = getIntent().getStringExtra("INTENT_SHOP_ADDRESS");

		findViews();

		initViews(savedInstanceState);

		// Sent after initViews so mDialog and mAMap exist when the handler runs. The message is
		// queued, so it is handled after onCreate returns.
		handler.sendMessage(Message.obtain(handler, 3000));

	}

	private void findViews() {

		mMapView = (MapView) findViewById(R.id.map);

		mTitle = (TitleBar) findViewById(R.id.title_bar);

	}

	private void initViews(Bundle savedInstanceState) {

		// MapView gets its own onCreate with the saved state before getMap is called below.
		mMapView.onCreate(savedInstanceState);

		mTitle.setTitle(mShopName);

		mTitle.setOnBackClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mTitle.setButtonText("导航");

		// The route's start is the device location string held in AppContents.
		mTitle.setOnButtonClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				showRoute(AppContents.getDeviceInfo().getLocation());
				
			}
		});

		if (mAMap == null) {
			mAMap = mMapView.getMap();
		}

		mGeocoder = new Geocoder(this);
		
		mDialog = new ProgressDialog(this);

	}

	/**
	 * 得到经纬度
	 * 
	 * @param name
	 *            店名
	 */
	public void getLatlon(final String name) {

		// Geocoding runs off the UI thread. The first of up to three matches replaces mLat and
		// mLon before 3000 is sent, so the marker and camera move there.
		Thread t = new Thread(new Runnable() {

			public void run() {

				Address address = null;
				try {

					List<Address> addressList = mGeocoder
							.getFromLocationName(name, 3);

					if (addressList != null && addressList.size() > 0) {
						address = addressList.get(0);
						mLat = address.getLatitude();
						mLon = address.getLongitude();
						handler.sendMessage(Message.obtain(handler, 3000));
					} else {
						handler.sendMessage(Message.obtain(handler, 9999));
					}

				} catch (AMapException e) {
					e.printStackTrace();
					handler.sendMessage(Message.obtain(handler, 1001));
				}
			}
		});

		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(true);
		mDialog.setMessage("正在定位");

		// The dialog is shown before the thread starts, so the handler's dismiss comes after the
		// show.
		mDialog.show();

		t.start();

	}
	
    @SuppressWarnings("rawtypes")
	public void showRoute(String start){
    	
        // Expects two comma-separated numbers, parsed as doubles in LatLonPoint's latitude,
        // longitude order. Any other number of parts shows a toast and returns, and a part that is
        // not a number throws NumberFormatException.
        String[] st = start.split(",");
        if (st.length != 2) {
            Toast.makeText(this, "未定位成功", Toast.LENGTH_SHORT).show();
            return;
        }
        LatLonPoint startPoint = new LatLonPoint(Double.parseDouble(st[0]), Double.parseDouble(st[1]));
        LatLonPoint endPoint = new LatLonPoint(mLat, mLon);
        final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint,
                endPoint);
        // 路线要联网计算，放在后台线程，画线回到界面线程
        new Thread(new Runnable() {
            public void run() {
                try {
                    routeResult = Route.calculateRoute(
                    		MyMapActivity.this,
                            fromAndTo,
                            12);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                // Drawing is posted back to the UI thread. Only the first route is drawn, and any
                // earlier overlay is removed first.
                handler.post(new Runnable() {
                    public void run() {
                        Route route = routeResult != null && !routeResult.isEmpty() ? routeResult.get(0) : null;
                        if (route != null) {
                            if (routeOverlay != null) {
                                routeOverlay.removeFormMap();
                            }
                            routeOverlay = new RouteOverlay(
                            		MyMapActivity.this, mAMap, route);
                            routeOverlay.addMarkerLine();
                        }
                    }
                });
            }
        }).start();
    }
}
