/*
 * Holds one column's news list as parsed from XML by XStream. When XStream processes its
 * annotations, the root element "TSColumnNewsList" maps to this class, and each field name must
 * match a child element name exactly, including "ClolumnId" and "ListTSNews".
 */
package com.raltetix.news.harb.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("TSColumnNewsList")
public class ColumnNewsList {

	/**
	 * Left null unless a setter or the XML fills it.
	 */
	private List<News> ListTSNews;
	private long ClolumnId;
	private String ColumnName;
	private String LastUpdateTime;
	/**
	 * A total count that arrives separately from the list, so it may differ from the size of
	 * ListTSNews.
	 */
	private long TotalCount;

	public long getClolumnId() {
		return ClolumnId;
	}

	public void setClolumnId(long clolumnId) {
		ClolumnId = clolumnId;
	}

	public String getColumnName() {
		return ColumnName;
	}

	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}

	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	public long getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(long totalCount) {
		TotalCount = totalCount;
	}

	public List<News> getListTSNews() {
		return ListTSNews;
	}

	public void setListTSNews(List<News> listTSNews) {
		ListTSNews = listTSNews;
	}

}
