/*
 * Paged comment query keyed by an item Id and a TypeValue; Page and PageSize stay 0 until their
 * setters are called.
 */
package com.raltetix.news.harb.net.data;

public class CommentParam {
	private int Id;
	private long TypeValue;
	private int Page;
	private int PageSize;

	public void setId(int id) {
		Id = id;
	}

	public void setTypeValue(long typeValue) {
		TypeValue = typeValue;
	}

	public void setPage(int page) {
		Page = page;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
