/*
 * A paging request filtered by a classify id and a city id, with NewsPaperCodeIdx defaulting to
 * the package's fixed code. ClassifyID, CityId, Page and PageSize all start at 0 until set, so an
 * unset page size is carried as 0.
 */
package com.raltetix.news.harb.net.data;

public class GetSquareListParam {

	private String NewsPaperCodeIdx = "1267";
	
	/**
	 * ClassifyID and CityId are longs, while Page and PageSize are ints, so only the two ids can
	 * hold values above 2147483647.
	 */
	private long ClassifyID;
	
	/**
	 * 用户所在城市编号
	 */
	private long CityId;
	
	private int Page;

	private int PageSize;

	
	public long getClassifyID() {
		return ClassifyID;
	}

	public void setClassifyID(long classifyID) {
		ClassifyID = classifyID;
	}

	public long getCityId() {
		return CityId;
	}

	public void setCityId(long cityId) {
		CityId = cityId;
	}

	public String getNewsPaperCodeIdx() {
		return NewsPaperCodeIdx;
	}

	public void setNewsPaperCodeIdx(String newsPaperCodeIdx) {
		NewsPaperCodeIdx = newsPaperCodeIdx;
	}
	public int getPage() {
		return Page;
	}

	public void setPage(int page) {
		Page = page;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}


}
