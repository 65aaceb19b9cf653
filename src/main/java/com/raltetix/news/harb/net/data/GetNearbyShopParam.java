/*
 * Paged query for shops near a point: the coordinates are text in GPS_X and GPS_Y, narrowed by
 * city, classify id and newspaper group, with Range bounding the distance. Every int and long
 * field stays 0 until its setter is called.
 */
package com.raltetix.news.harb.net.data;

public class GetNearbyShopParam {
	private long CityID;
	private String NewspaperGroup_Idx;
	private String GPS_X;
	private String GPS_Y;
	private long ClassifyID;
	private int Page;
	private int PageSize;
	private int Range;// 米

	public void setCityID(long cityID) {
		CityID = cityID;
	}

	public void setNewspaperGroup_Idx(String newspaperGroup_Idx) {
		NewspaperGroup_Idx = newspaperGroup_Idx;
	}

	public void setGPS_X(String gPS_X) {
		GPS_X = gPS_X;
	}

	public void setGPS_Y(String gPS_Y) {
		GPS_Y = gPS_Y;
	}

	public void setClassifyID(long classifyID) {
		ClassifyID = classifyID;
	}

	public void setPage(int page) {
		Page = page;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public void setRange(int range) {
		Range = range;
	}
}
