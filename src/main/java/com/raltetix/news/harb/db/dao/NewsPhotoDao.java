/*
 * ORMLite DAO for NewsPhoto rows keyed by String, with one lookup that finds the photos of a news
 * item through the NewsPhotoRelation link table.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.NewsPhotoRelation;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class NewsPhotoDao extends BaseDaoImpl<NewsPhoto, String> {

    public NewsPhotoDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), NewsPhoto.class);
    }
     
    public NewsPhotoDao(ConnectionSource connectionSource, Class<NewsPhoto> dataClass) throws SQLException {
        super(connectionSource,dataClass);
    }
    
    /**
     * Builds an inner query of PhotoEntityID values from relations whose NewsId equals newsId. It
     * then returns the NewsPhoto rows whose Id is in that set, ascending by Id. A news id with no
     * relations yields an empty list.
     */
    public List<NewsPhoto> getNewsPhoto(String newsId) throws SQLException {
    	    NewsPhotoRelationDao newsPhotoRelationDao = new NewsPhotoRelationDao(connectionSource, NewsPhotoRelation.class);
    	    QueryBuilder<NewsPhotoRelation, Long> newsPhotoRelationBuilder = newsPhotoRelationDao.queryBuilder();
    	    newsPhotoRelationBuilder.selectColumns("PhotoEntityID");
    	    newsPhotoRelationBuilder.where().eq("NewsId", newsId);
    	    
    	    QueryBuilder<NewsPhoto, String> newsPhotoBuilder = this.queryBuilder();
    	    newsPhotoBuilder.where().in("Id", newsPhotoRelationBuilder);
    	    newsPhotoBuilder.orderBy("Id", true);
	    return query(newsPhotoBuilder.prepare());
    }
}
