/*
 * Paging parameters for a comment list; TypeValue is text, so it is passed as "4" or "7".
 */
package com.raltetix.news.harb.data;

public class NewsCommentListParam {
	private String TypeValue;// 4: 新闻 7: 服务
	private int Page;
	private int PageSize;

	public void setTypeValue(String typeValue) {
		TypeValue = typeValue;
	}

	public void setPage(int page) {
		Page = page;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
