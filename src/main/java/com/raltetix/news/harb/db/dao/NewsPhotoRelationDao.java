/*
 * Keeps the link table between news items and photos and ignores duplicate links on insert.
 * Removal runs in one transaction and drops a news item's links, its DisposeNewsContent row and
 * any photos left with no link.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.DisposeNewsContent;
import com.raltetix.news.harb.data.NewsPhoto;
import com.raltetix.news.harb.data.NewsPhotoRelation;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NewsPhotoRelationDao extends BaseDaoImpl<NewsPhotoRelation, Long> {
    public NewsPhotoRelationDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), NewsPhotoRelation.class);
    }
     
    public NewsPhotoRelationDao (ConnectionSource connectionSource,
    	      Class<NewsPhotoRelation> dataClass) throws SQLException {
        super(connectionSource,dataClass);
    }
    
    /**
     * Inserts only if no row already pairs this photo id with this news id. A duplicate returns 0
     * rows created instead of inserting or throwing.
     */
    @Override
    public int create(final NewsPhotoRelation npr) throws SQLException {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("PhotoEntityID", npr.getPhoto().getId());
        where.put("NewsId", npr.getNewsId());
        List<NewsPhotoRelation> newsPhotoRelations = this.queryForFieldValues(where);
        
        if (newsPhotoRelations.size() == 0) {
        	    return super.create(npr);
        } else {
        	    return 0;
        }
    }
    
    /**
     * All deletes run in one ORMLite transaction, so a failure part way rolls back the whole set.
     */
    public void delete(final String newsId) throws SQLException {
	    TransactionManager.callInTransaction(connectionSource,
		    new Callable<Void>() {
			    public Void call() throws Exception {
	    	    	    	    DisposeNewsDao disposeNewsDao = new DisposeNewsDao(connectionSource, DisposeNewsContent.class);
	    	    	    	    NewsPhotoDao newsPhotoDao = new NewsPhotoDao(connectionSource, NewsPhoto.class);
	    		    disposeNewsDao.deleteById(newsId);
	    		    List<NewsPhotoRelation> newsPhotoRelations = queryForEq("NewsId", newsId);
	    		    for (NewsPhotoRelation relation : newsPhotoRelations) {
	    			    delete(relation);
	    			    // Once this link is gone, a photo is deleted only if no other news still
	    			    // links to it, so a shared photo survives until its last link goes. The id
	    			    // is turned into a String to match NewsPhoto's key type.
	    			    if (queryForEq("PhotoEntityID", relation.getPhoto().getId()).size() == 0) {
	    				    newsPhotoDao.deleteById(String.valueOf(relation.getPhoto().getId()));
	    			    }
	    		    }
	    		    return null;
			    }
		    }
	    );
    }
}
