/*
 * Plain flat holder joining merchant location and contact fields, coupon fields and published
 * content fields in one object. It has no annotations and no logic, so every field keeps Java's
 * default of null, 0 or false until a setter or a reflective parser fills it.
 */
package com.raltetix.news.harb.data;

public class ShopCouponResult {

	/**
	 * Kept as a pair of doubles; which axis each one holds is not fixed by this class.
	 */
	private double GPS_X;
	private double GPS_Y;
	private String Address;
	private String Tel;

	/**
	 * Idx and Merchants_Idx are separate ints; nothing here links this record to a merchant beyond
	 * that value.
	 */
	private int Idx;
	private String PostKeyString;
	private int Merchants_Idx;
	private String MerchantsTitle;
	private String SerialNumber;
	/**
	 * Primitive boolean, so an unset value reads as false through isIsExists.
	 */
	private boolean IsExists;
	private int GetCount;
	// 优惠券信息

	private int ClassifyID;
	private String ClassifyName;
	// 服务专题发布内容
	private String Title;
	private String Image;
	private String Detail;
	/**
	 * Prices are floats, so a value such as 19.9 is held only approximately; round before showing
	 * or comparing for equality.
	 */
	private float OriginalPrice;
	private float PresentPrice;
	/**
	 * Not derived from the two prices; a caller setting OriginalPrice 100 and PresentPrice 80 must
	 * also set Discount itself, or it stays 0.
	 */
	private int Discount;
	/**
	 * All three dates stay raw strings; nothing here parses them, so ordering PostDate against
	 * EndDate needs parsing first.
	 */
	private String PostDate;
	private String EndDate;
	private String ValidityDate;
	/**
	 * An int code whose values are not defined in this class.
	 */
	private int State;

	public String getMerchantsTitle() {
		return MerchantsTitle;
	}

	public void setMerchantsTitle(String merchantsTitle) {
		MerchantsTitle = merchantsTitle;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public double getGPS_X() {
		return GPS_X;
	}

	public void setGPS_X(double gPS_X) {
		GPS_X = gPS_X;
	}

	public double getGPS_Y() {
		return GPS_Y;
	}

	public void setGPS_Y(double gPS_Y) {
		GPS_Y = gPS_Y;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public int getClassifyID() {
		return ClassifyID;
	}

	public void setClassifyID(int classifyID) {
		ClassifyID = classifyID;
	}

	public String getClassifyName() {
		return ClassifyName;
	}

	public void setClassifyName(String classifyName) {
		ClassifyName = classifyName;
	}

	public int getIdx() {
		return Idx;
	}

	public void setIdx(int idx) {
		Idx = idx;
	}

	public int getMerchants_Idx() {
		return Merchants_Idx;
	}

	public void setMerchants_Idx(int merchants_Idx) {
		Merchants_Idx = merchants_Idx;
	}

	public boolean isIsExists() {
		return IsExists;
	}

	public void setIsExists(boolean isExists) {
		IsExists = isExists;
	}

	public int getGetCount() {
		return GetCount;
	}

	public void setGetCount(int getCount) {
		GetCount = getCount;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public float getOriginalPrice() {
		return OriginalPrice;
	}

	public void setOriginalPrice(float originalPrice) {
		OriginalPrice = originalPrice;
	}

	public float getPresentPrice() {
		return PresentPrice;
	}

	public void setPresentPrice(float presentPrice) {
		PresentPrice = presentPrice;
	}

	public int getDiscount() {
		return Discount;
	}

	public void setDiscount(int discount) {
		Discount = discount;
	}

	public String getPostDate() {
		return PostDate;
	}

	public void setPostDate(String postDate) {
		PostDate = postDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getValidityDate() {
		return ValidityDate;
	}

	public void setValidityDate(String validityDate) {
		ValidityDate = validityDate;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getPostKeyString() {
		return PostKeyString;
	}

	public void setPostKeyString(String postKeyString) {
		PostKeyString = postKeyString;
	}
}
