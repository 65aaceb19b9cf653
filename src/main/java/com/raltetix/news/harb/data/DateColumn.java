/*
 * Plain mutable holder for one promotion-style record: ids, an original and a present price, a
 * discount, a title, a status, a merchant title and several dates. All dates are kept as raw
 * strings, and nothing here parses or compares them. Nothing here checks that Discount agrees with
 * the two prices either. Unset fields stay 0, 0.0f or null.
 */
package com.raltetix.news.harb.data;

public class DateColumn {

	private int SalesPromotion_Idx;//促销ID
	private int Idx;
	private int Merchants_Idx;
	/**
	 * Prices are floats, so a value such as 0.1 is stored approximately; round before showing or
	 * comparing them.
	 */
	private float OriginalPrice;
	private float PresentPrice;

	private int Discount;
	private String Title;
    private String PostDate;
    /**
     * EndDate and ValidityDate are separate strings, and no code here ties one to the other or to
     * PostDate.
     */
    private String EndDate;

	private String SerialNumber;
	private String Status;
	private String ValidityDate;
	private String MerchantsTitle;
	
	public int getSalesPromotion_Idx() {
		return SalesPromotion_Idx;
	}

	public void setSalesPromotion_Idx(int salesPromotion_Idx) {
		SalesPromotion_Idx = salesPromotion_Idx;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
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

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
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

	public String getMerchantsTitle() {
		return MerchantsTitle;
	}

	public void setMerchantsTitle(String merchantsTitle) {
		MerchantsTitle = merchantsTitle;
	}
	
}
