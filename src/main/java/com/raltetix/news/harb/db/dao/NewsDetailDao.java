/*
 * ORMLite DAO for NewsContent rows keyed by a String id, adding nothing beyond the inherited
 * create, query, update and delete operations.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.NewsContent;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class NewsDetailDao extends BaseDaoImpl<NewsContent, String>{
	
    /**
     * Takes its connection source from the shared DatabaseHelper.
     */
    public NewsDetailDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), NewsContent.class);
    }
     
    public NewsDetailDao(ConnectionSource connectionSource,Class<NewsContent> dataClass) throws SQLException {
        super(connectionSource,dataClass);
    }
}
