/*
 * Bundles String fields about a device and its user: a key and key type, a device token, a
 * platform, a phone number, GPS, a screen point, a user id, an OS version, a model and a group
 * index. Only NewspaperGroupIdx has a default; every other field stays null until its setter runs.
 * No setter validates its input.
 */
package com.raltetix.news.harb.net.data;

public class FacilityParam {
	private String Key;
	private String DeviceToken;
	private String Mobileplat;
	private String telNumber;
	/**
	 * GPS and ScreenPoint are single Strings each, so any coordinates must already be formatted
	 * into one value by the caller.
	 */
	private String GPS;
	private String ScreenPoint;
	private String KeyType;
	private String Uid;// 可以保存当前用户的ID
	private String osVer;
	/**
	 * Starts at the same fixed default used by the other parameter classes in this package;
	 * setNewspaperGroupIdx overrides it.
	 */
	private String NewspaperGroupIdx = "1267";
	private String MobileType;// 手机型号

	public String getKeyType() {
		return KeyType;
	}

	public void setKeyType(String keyType) {
		this.KeyType = keyType;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		this.Uid = uid;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		this.Key = key;
	}

	public String getDeviceToken() {
		return DeviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.DeviceToken = deviceToken;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getMobileplat() {
		return Mobileplat;
	}

	public void setMobileplat(String mobileplat) {
		Mobileplat = mobileplat;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getGPS() {
		return GPS;
	}

	public void setGPS(String gPS) {
		GPS = gPS;
	}

	public String getScreenPoint() {
		return ScreenPoint;
	}

	public void setScreenPoint(String screenPoint) {
		ScreenPoint = screenPoint;
	}

	public String getNewspaperGroupIdx() {
		return NewspaperGroupIdx;
	}

	public void setNewspaperGroupIdx(String newspaperGroupIdx) {
		NewspaperGroupIdx = newspaperGroupIdx;
	}

	public String getMobileType() {
		return MobileType;
	}

	public void setMobileType(String mobileType) {
		MobileType = mobileType;
	}
}
