/*
 * Holds a list of City entries. The list starts as an empty ArrayList, so getData is not null
 * unless setData(null) replaces it.
 */
package com.raltetix.news.harb.net.data;

import java.util.ArrayList;
import java.util.List;

public class GetCityListResult {
	private List<City> Data = new ArrayList<City>();
	public List<City> getData() {
		return Data;
	}
	public void setData(List<City> data) {
		Data = data;
	}
	/**
	 * City is not static, so every City keeps a reference to an enclosing GetCityListResult and is
	 * built through one, for example result.new City(). RegionCode is a long, while RegionID,
	 * RegionType and parentId are ints; all start at 0, and RegionName starts null.
	 */
	public class City {
		private int RegionID;
		private long RegionCode;
		private String RegionName;
		private int RegionType;
		private int parentId;
		public int getRegionID() {
			return RegionID;
		}
		public void setRegionID(int regionID) {
			RegionID = regionID;
		}
		public long getRegionCode() {
			return RegionCode;
		}
		public void setRegionCode(long regionCode) {
			RegionCode = regionCode;
		}
		public String getRegionName() {
			return RegionName;
		}
		public void setRegionName(String regionName) {
			RegionName = regionName;
		}
		public int getRegionType() {
			return RegionType;
		}
		public void setRegionType(int regionType) {
			RegionType = regionType;
		}
		public int getParentId() {
			return parentId;
		}
		public void setParentId(int parentId) {
			this.parentId = parentId;
		}
	}
}
