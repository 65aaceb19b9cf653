/*
 * Holds the app-wide objects: user info, user settings, runtime parameters and device info. init
 * builds all four and must run before any getter, because each getter returns null until then; a
 * later call replaces them. Preferences and Parameters share one SharedPreferences file through
 * Store, which reads with a default and writes each value with a synchronous commit. DeviceInfo
 * keeps no state and reads location, city and IP from the application instance on each call.
 */
package com.raltetix.news.harb.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltetix.news.harb.AheadNews2Application;

import java.net.InetAddress;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 应用全局内容：用户信息、设置、参数、设备信息
 */
public class AppContents {

	private static UserInfo sUserInfo;
	private static Preferences sPreferences;
	private static Parameters sParameters;
	private static DeviceInfo sDeviceInfo;

	public static void init(Context context) {
		// The application context is preferred so the stored objects do not hold an activity; the
		// passed context is the fallback when it is null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Preferences and Parameters read and write this same file, so their keys must not
		// collide.
		SharedPreferences prefs = app.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		sUserInfo = new UserInfo(app);
		sPreferences = new Preferences(prefs);
		sParameters = new Parameters(prefs);
		sDeviceInfo = new DeviceInfo();
	}

	public static UserInfo getUserInfo() {
		return sUserInfo;
	}

	public static Preferences getPreferences() {
		return sPreferences;
	}

	public static Parameters getParameters() {
		return sParameters;
	}

	public static DeviceInfo getDeviceInfo() {
		return sDeviceInfo;
	}

	/** SharedPreferences的读写 */
	private static class Store {
		protected final SharedPreferences mPrefs;

		Store(SharedPreferences prefs) {
			mPrefs = prefs;
		}

		protected boolean get(String key, boolean def) {
			return mPrefs.getBoolean(key, def);
		}

		protected void put(String key, boolean value) {
			// commit writes on the calling thread, and its boolean result is ignored; the same
			// holds for the other put methods.
			mPrefs.edit().putBoolean(key, value).commit();
		}

		protected String get(String key, String def) {
			return mPrefs.getString(key, def);
		}

		protected void put(String key, String value) {
			mPrefs.edit().putString(key, value).commit();
		}

		protected long get(String key, long def) {
			return mPrefs.getLong(key, def);
		}

		protected void put(String key, long value) {
			mPrefs.edit().putLong(key, value).commit();
		}
	}

	/**
	 * 用户设置
	 */
	public static class Preferences extends Store {

		Preferences(SharedPreferences prefs) {
			super(prefs);
		}

		/**
		 * Read-only here; returns "" when nothing is stored.
		 */
		public String getmBaiduUid() {
			return get("PREF_KEY_BAIDU_UID", "");
		}

		/**
		 * On by default until a value is stored.
		 */
		public boolean isPullService() {
			return get("PREF_KEY_PULL_SERVICE", true);
		}

		public void setPullService(boolean pullService) {
			put("PREF_KEY_PULL_SERVICE", pullService);
		}

		public boolean isLoadPhotoOnlyWifi() {
			return get("PREF_KEY_PHOTO_ONLY_WIFI", false);
		}

		public void setLoadPhotoOnlyWifi(boolean onlyWifi) {
			put("PREF_KEY_PHOTO_ONLY_WIFI", onlyWifi);
		}

		/** 正文字体缩放："1.2" 大，"1" 中，"0.8" 小 */
		public String getmFont() {
			// Stored as text, defaulting to the middle size.
			return get("PREF_KEY_FONT", "1");
		}

		public void setmFont(String font) {
			put("PREF_KEY_FONT", font);
		}

		/**
		 * Only setters exist here for the two clear flags.
		 */
		public void setClearNewsTop(boolean clear) {
			put("PREF_KEY_CLEAR_NEWS_TOP", clear);
		}

		public void setClearPhotoTop(boolean clear) {
			put("PREF_KEY_CLEAR_PHOTO_TOP", clear);
		}

		// 引导图是否还要显示
		public boolean ismGuideHomeLeftFlg() {
			// Each guide flag defaults to true, meaning the guide is still due, until a setter
			// stores false.
			return get("PREF_KEY_GUIDE_HOME_LEFT", true);
		}

		public boolean ismGuideInteraAddFlg() {
			return get("PREF_KEY_GUIDE_INTERA_ADD", true);
		}

		public void setmGuideInteraAddFlg(boolean flg) {
			put("PREF_KEY_GUIDE_INTERA_ADD", flg);
		}

		public boolean ismGuideSquareFlg() {
			return get("PREF_KEY_GUIDE_SQUARE", true);
		}

		public void setmGuideSquareFlg(boolean flg) {
			put("PREF_KEY_GUIDE_SQUARE", flg);
		}

		public boolean ismGuideSquareTableFlg() {
			return get("PREF_KEY_GUIDE_SQUARE_TABLE", true);
		}

		public void setmGuideSquareTableFlg(boolean flg) {
			put("PREF_KEY_GUIDE_SQUARE_TABLE", flg);
		}

		public boolean ismGuideWebNewsAddFlg() {
			return get("PREF_KEY_GUIDE_WEB_NEWS_ADD", true);
		}

		public void setmGuideWebNewsAddFlg(boolean flg) {
			put("PREF_KEY_GUIDE_WEB_NEWS_ADD", flg);
		}

		public boolean ismGuideWebNewsFlg() {
			return get("PREF_KEY_GUIDE_WEB_NEWS", true);
		}

		public void setmGuideWebNewsFlg(boolean flg) {
			put("PREF_KEY_GUIDE_WEB_NEWS", flg);
		}
	}

	/**
	 * 运行参数
	 */
	public static class Parameters extends Store {

		Parameters(SharedPreferences prefs) {
			super(prefs);
		}

		public long getNewsColumnId() {
			// -1 means no column id has been saved yet.
			return get("PREF_KEY_NEWS_COLUMN_ID", -1L);
		}

		public void setNewsColumnId(long id) {
			put("PREF_KEY_NEWS_COLUMN_ID", id);
		}

		public long getPictureColumnId() {
			return get("PREF_KEY_PICTURE_COLUMN_ID", -1L);
		}

		public void setPictureColumnId(long id) {
			put("PREF_KEY_PICTURE_COLUMN_ID", id);
		}

		public String getWeatherCity() {
			// Falls back to 海安 when no city has been saved.
			return get("PREF_KEY_WEATHER_CITY", "海安");
		}

		public void setWeatherCity(String city) {
			put("PREF_KEY_WEATHER_CITY", city);
		}

		public String getLastUpdateTime() {
			// Empty until first saved.
			return get("PREF_KEY_LAST_UPDATE_TIME", "");
		}

		public void setLastUpdateTime(String time) {
			put("PREF_KEY_LAST_UPDATE_TIME", time);
		}
	}

	/**
	 * 设备信息(位置、城市、IP取自AheadNews2Application)
	 */
	public static class DeviceInfo {

		public String getLocation() {
			AheadNews2Application app = AheadNews2Application.getInstance();
			// Each getter returns "" when the application instance is null.
			return app == null ? "" : app.mLocation;
		}

		public String getCity() {
			AheadNews2Application app = AheadNews2Application.getInstance();
			return app == null ? "" : app.mCity;
		}

		public String getIPAddress() {
			AheadNews2Application app = AheadNews2Application.getInstance();
			return app == null ? "" : app.mIP;
		}

		/** 本机网卡的IPv4地址 */
		public String getLocalIPAddress() {
			// Returns the first non-loopback IPv4 address in enumeration order, or "" if there is
			// none or enumeration throws.
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					for (InetAddress address : Collections.list(ni.getInetAddresses())) {
						if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
			}
			return "";
		}
	}
}
