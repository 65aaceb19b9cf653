/*
 * Holds one record's fields: a title, an image, a detail, two prices, a discount, three dates, a
 * state and a post key. Every field is a String, so numbers and dates arrive unparsed, and sorting
 * or doing maths on them needs parsing first. Each field starts null, and each setter stores what
 * it is given without checks.
 */
package com.raltetix.news.harb.net.data;

public class DollarResult {

	private String Title;
	private String Image;
	private String Detail;
	/**
	 * The prices and the discount are text. Comparing them as Strings puts "10" before "9", so
	 * convert them to numbers before ordering or subtracting.
	 */
	private String OriginalPrice;
	private String PresentPrice;
	private String Discount;
	/**
	 * The three dates keep whatever format the setter received; nothing here checks or converts
	 * that format.
	 */
	private String PostDate;
	private String EndDate;
	private String ValidityDate;
	private String State;
	private String PostKeyString;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		this.Image = image;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		this.Detail = detail;
	}
	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		OriginalPrice = originalPrice;
	}

	public String getPresentPrice() {
		return PresentPrice;
	}

	public void setPresentPrice(String presentPrice) {
		PresentPrice = presentPrice;
	}

	public String getDiscount() {
		return Discount;
	}

	public void setDiscount(String discount) {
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

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getPostKeyString() {
		return PostKeyString;
	}

	public void setPostKeyString(String postKeyString) {
		PostKeyString = postKeyString;
	}
}
