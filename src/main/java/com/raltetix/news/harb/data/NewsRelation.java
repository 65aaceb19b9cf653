package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.NewsRelationDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = NewsRelationDao.class, tableName = "NewsRelation") 
public class NewsRelation {

	@DatabaseField(generatedId = true)
	long Id;

	public NewsRelation() {
	}

	public NewsRelation(News News, String ParentNewsId) {
		this.News = News;
		this.ParentNewsId = ParentNewsId;
	}
	
	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	/**
	 * Stored as the News item's Id in the NewsId column.
	 */
	@DatabaseField(columnName = "NewsId", foreign = true)
	private News News;

	/**
	 * Required column; saving a row with a null ParentNewsId fails.
	 */
	@DatabaseField(canBeNull = false)
	private String ParentNewsId;


	public News getNews() {
		return News;
	}

	public void setNews(News news) {
		News = news;
	}

	public String getParentNewsId() {
		return ParentNewsId;
	}

	public void setParentNewsId(String parentNewsId) {
		ParentNewsId = parentNewsId;
	}
	
}
