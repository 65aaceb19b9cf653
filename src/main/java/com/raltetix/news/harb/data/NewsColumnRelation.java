package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.NewsColumnRelationDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = NewsColumnRelationDao.class, tableName = "NewsColumnRelation") 
public class NewsColumnRelation {

	@DatabaseField(generatedId = true)
	long Id;
	
	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	/**
	 * Stored as the News item's Id in the NewsId column; after a plain query, this News carries
	 * only that Id unless it is refreshed.
	 */
	@DatabaseField(foreign = true, columnName="NewsId")  
	private News News;

	/**
	 * Required column; a long cannot hold null, so 0 is stored when it is unset.
	 */
	@DatabaseField(canBeNull = false)
	private long ColumnId;

	public NewsColumnRelation() {
	}

	public NewsColumnRelation(News News, long ColumnId) {
		this.News = News;
		this.ColumnId = ColumnId;
	}

	public News getNews() {
		return News;
	}

	public void setNews(News News) {
		this.News = News;
	}

	public long getColumnId() {
		return ColumnId;
	}

	public void setColumnId(long ColumnId) {
		this.ColumnId = ColumnId;
	}
}
