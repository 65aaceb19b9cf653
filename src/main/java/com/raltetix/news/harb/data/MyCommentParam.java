/*
 * Request parameters for listing a user's comments: credentials, item id, comment type and paging,
 * set only through setters. Unset numbers stay 0 and unset strings stay null.
 */
package com.raltetix.news.harb.data;

public class MyCommentParam {
	private String Uid;
	private String Token;
	private long Idx;
	private long CommentType;// 4: 新闻评论
	private int Page;
	private int PageIndex;
	private int PageSize;

	public void setUid(String uid) {
		Uid = uid;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setIdx(long idx) {
		Idx = idx;
	}

	public void setCommentType(long commentType) {
		CommentType = commentType;
	}

	public void setPage(int page) {
		Page = page;
	}

	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
}
