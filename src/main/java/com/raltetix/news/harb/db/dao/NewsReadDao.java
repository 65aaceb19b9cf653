/*
 * ORMLite DAO for NewsRead rows keyed by String, with a shortcut that inserts a NewsRead built
 * from just a news id.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.NewsRead;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class NewsReadDao extends BaseDaoImpl<NewsRead, String>{
	
    public NewsReadDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), NewsRead.class);
    }
     
    public NewsReadDao(ConnectionSource connectionSource,Class<NewsRead> dataClass) throws SQLException {
        super(connectionSource,dataClass);
    }
    
    /**
     * Wraps newsId in a new NewsRead and returns the inherited create's row count. No duplicate
     * check is made here.
     */
    public int create(String newsId) throws SQLException {
    		NewsRead read = new NewsRead(newsId);
	    return super.create(read);
    }
}
