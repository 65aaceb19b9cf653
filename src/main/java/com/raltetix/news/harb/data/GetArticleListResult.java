/*
 * Article list result holding regular and top articles; both lists start empty rather than null.
 */
package com.raltetix.news.harb.data;

import java.util.ArrayList;
import java.util.List;

public class GetArticleListResult {
	private List<Article> ArticleList = new ArrayList<Article>();
	private List<Article> TopArticle = new ArrayList<Article>();// 头条

	public List<Article> getArticleList() {
		return ArticleList;
	}

	public List<Article> getTopArticle() {
		return TopArticle;
	}
}
