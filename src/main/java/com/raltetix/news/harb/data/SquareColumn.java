/*
 * Holds one square column entry on top of BaseColumn, with its own id, parent id, display fields
 * and owning newspaper references, all set and read through accessors that apply no checks.
 */
package com.raltetix.news.harb.data;

public class SquareColumn extends BaseColumn {
	/**
	 * A long, while the parent reference Pidx is an int; comparing the two works by widening Pidx
	 * to long.
	 */
	private long Idx;
	private String Name;
	private String Image;
	private String Url;
	private int Pidx;
	private int IndexValue;
	/**
	 * IsShow and TypeValue are ints rather than booleans or enums, and this class accepts any
	 * value for them.
	 */
	private int IsShow;
	private int TypeValue;
	private String Description;
	/**
	 * These references are strings, unlike the numeric Idx, so matching them against numeric ids
	 * needs a conversion first.
	 */
	private String Newspaper_Idx;// 所属报纸
	private String NewspaperGroup_Idx;// 所属报纸集

	public long getIdx() {
		return Idx;
	}

	public void setIdx(long idx) {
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

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public int getPidx() {
		return Pidx;
	}

	public void setPidx(int pidx) {
		Pidx = pidx;
	}

	public int getIndexValue() {
		return IndexValue;
	}

	public void setIndexValue(int indexValue) {
		IndexValue = indexValue;
	}

	public int getIsShow() {
		return IsShow;
	}

	public void setIsShow(int isShow) {
		IsShow = isShow;
	}

	public int getTypeValue() {
		return TypeValue;
	}

	public void setTypeValue(int typeValue) {
		TypeValue = typeValue;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getNewspaper_Idx() {
		return Newspaper_Idx;
	}

	public void setNewspaper_Idx(String newspaper_Idx) {
		Newspaper_Idx = newspaper_Idx;
	}

	public String getNewspaperGroup_Idx() {
		return NewspaperGroup_Idx;
	}

	public void setNewspaperGroup_Idx(String newspaperGroup_Idx) {
		NewspaperGroup_Idx = newspaperGroup_Idx;
	}

}
