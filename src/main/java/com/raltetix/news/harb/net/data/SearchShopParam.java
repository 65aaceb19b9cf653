/*
 * Paged keyword search for shops, filtered by city, classify id and newspaper code, with the
 * caller's coordinates as text in GPS_X and GPS_Y; unlike GetNearbyShopParam it spells CityId
 * differently and has no Range.
 */
package com.raltetix.news.harb.net.data;

public class SearchShopParam {
	private long CityId;
	private long ClassifyID;
	private String GPS_X;
	private String GPS_Y;
	private String Key;// 关键字
	private String NewsPaperCodeIdx;
	private int Page;
	private int PageSize;

	public void setCityId(long cityId) {
		CityId = cityId;
	}

	public void setClassifyID(long classifyID) {
		ClassifyID = classifyID;
	}

	public void setGPS_X(String gPS_X) {
		GPS_X = gPS_X;
	}

	public void setGPS_Y(String gPS_Y) {
		GPS_Y = gPS_Y;
	}

	public void setKey(String key) {
		Key = key;
	}

	public void setNewsPaperCodeIdx(String newsPaperCodeIdx) {
		NewsPaperCodeIdx = newsPaperCodeIdx;
	}

	public void setPage(int page) {
		Page = page;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
