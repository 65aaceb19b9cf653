/*
 * ORMLite row marking a news item as read; NewsId is the primary key, so each id is stored at most
 * once.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.NewsReadDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已读新闻
 */
@DatabaseTable(daoClass = NewsReadDao.class, tableName = "NewsRead")
public class NewsRead {
	@DatabaseField(id = true)
	private String NewsId;

	/**
	 * ORMLite needs this no-arg constructor to build rows when reading.
	 */
	public NewsRead() {
	}

	public NewsRead(String newsId) {
		NewsId = newsId;
	}
}
