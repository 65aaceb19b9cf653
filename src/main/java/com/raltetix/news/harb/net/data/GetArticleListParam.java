/*
 * A paging request for a list: a NewspaperIdx with a fixed default, a classify index, a page size
 * and page index, a type, and a classify type. Apart from ClassifyIdx, the numeric fields start at
 * 0. A caller that never sets PageSize therefore carries a size of 0.
 */
package com.raltetix.news.harb.net.data;

public class GetArticleListParam {
	private String NewspaperIdx = "1267";
	/**
	 * Defaults to -1 until setClassifyIdx is called, so an unset index reads as -1, not 0.
	 */
	private long ClassifyIdx = -1;
	private int PageSize;
	private int PageIndex;
	private int Type;
	private long ClassifyType;

	public long getClassifyType() {
		return ClassifyType;
	}

	public void setClassifyType(long classifyType) {
		ClassifyType = classifyType;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getNewspaperIdx() {
		return NewspaperIdx;
	}

	public void setNewspaperIdx(String newspaperIdx) {
		this.NewspaperIdx = newspaperIdx;
	}

	public long getClassifyIdx() {
		return ClassifyIdx;
	}

	public void setClassifyIdx(long classifyIdx) {
		this.ClassifyIdx = classifyIdx;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.PageIndex = pageIndex;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setPageSize(int pageSize) {
		this.PageSize = pageSize;
	}


}
