package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.NewsPhotoRelationDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = NewsPhotoRelationDao.class, tableName = "NewsPhotoRelation") 
public class NewsPhotoRelation {

	@DatabaseField(generatedId = true)
	long Id;
	
	public NewsPhotoRelation() {
	}

	public NewsPhotoRelation(NewsPhoto Photo, String NewsId) {
		this.Photo = Photo;
		this.NewsId = NewsId;
	}
	
	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	/**
	 * Saved as the photo's generated Id in the PhotoEntityID column, so store the photo first;
	 * until then its Id is still 0.
	 */
	@DatabaseField(columnName = "PhotoEntityID", foreign = true)
	private NewsPhoto Photo;

	@DatabaseField(canBeNull = false)
	private String NewsId;


	public String getNewsId() {
		return NewsId;
	}

	public void setNewsId(String NewsId) {
		this.NewsId = NewsId;
	}

	public NewsPhoto getPhoto() {
		return Photo;
	}

	public void setPhoto(NewsPhoto photo) {
		Photo = photo;
	}
	
}
