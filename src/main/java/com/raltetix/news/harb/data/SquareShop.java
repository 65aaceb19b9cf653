/*
 * Holds one shop's listing data, from name, images and address to distance, average spend, grade
 * and sort position, with no logic beyond plain accessors.
 */
package com.raltetix.news.harb.data;

public class SquareShop {
	private int Idx;
	/**
	 * An int with no unit fixed here; nothing in this class computes it from coordinates.
	 */
	private int Distance;
	private String Name;
	private String Image;
	private String ImageIco;
	private String Address;
	private float AvgConsumption;
	private int Grade;
	/**
	 * Stored as given; nothing here sorts shops by it or keeps values unique, so duplicates are
	 * possible.
	 */
	private int SortIndex;

	public int getDistance() {
		return Distance;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setDistance(int distance) {
		Distance = distance;
	}

	public int getIdx() {
		return Idx;
	}

	public void setIdx(int idx) {
		Idx = idx;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getImageIco() {
		return ImageIco;
	}

	public void setImageIco(String imageIco) {
		ImageIco = imageIco;
	}

	public float getAvgConsumption() {
		return AvgConsumption;
	}

	public void setAvgConsumption(float avgConsumption) {
		AvgConsumption = avgConsumption;
	}

	public int getGrade() {
		return Grade;
	}

	public void setGrade(int grade) {
		Grade = grade;
	}

	public int getSortIndex() {
		return SortIndex;
	}

	public void setSortIndex(int sortIndex) {
		SortIndex = sortIndex;
	}
}
