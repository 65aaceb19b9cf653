/*
 * Reads News rows linked to a column through the NewsColumnRelation table. Each query method
 * builds an inner query of NewsId values for the ColumnId. It then selects News whose Id is in
 * that set and whose NewsShowType matches, sorts by OrderNo descending and pages with offset and
 * limit. A fresh relation DAO is made on this DAO's connection source for each call, so no state
 * is kept between calls.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsColumnRelation;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class NewsDao extends BaseDaoImpl<News, String> {
	 
	    public NewsDao(DatabaseHelper helper) throws SQLException {
	        super(helper.getConnectionSource(), News.class);
	    }
	     
	    public NewsDao(ConnectionSource connectionSource,Class<News> dataClass) throws SQLException {
	        super(connectionSource,dataClass);
	    }
	    
	    /**
	     * Returns one page of show-type-2 news. pageIndex is zero-based, so page 2 with pageSize
	     * 10 skips 20 rows and returns up to 10. A page past the end yields an empty list.
	     */
	    public List<News> getCommonNewsByColumn(long columnId, long pageIndex, long pageSize) throws SQLException {
	    	    NewsColumnRelationDao newsColumnRelationDao = new NewsColumnRelationDao(connectionSource, NewsColumnRelation.class);
	    	    QueryBuilder<NewsColumnRelation, Long> newsColumnRelationBuilder = newsColumnRelationDao.queryBuilder();
	    	    newsColumnRelationBuilder.selectColumns("NewsId");
	    	    newsColumnRelationBuilder.where().eq("ColumnId", columnId);
	    	    
	    	    QueryBuilder<News, String> newsBuilder = this.queryBuilder();
		    newsBuilder.where().in("Id", newsColumnRelationBuilder).and().eq("NewsShowType", 2);
		    newsBuilder.orderBy("OrderNo", false);
		    newsBuilder.offset(pageIndex * pageSize);
		    newsBuilder.limit(pageSize);
		    return query(newsBuilder.prepare());
	    }
	    
	    /**
	     * Runs the same query as getCommonNewsByColumn, but when type is not 1 the offset is
	     * shifted back by newsCount.
	     */
	    public List<News> getCommonNewsByColumn1(long columnId, long pageIndex, int newsCount, long pageSize, long type) throws SQLException {
		    NewsColumnRelationDao newsColumnRelationDao = new NewsColumnRelationDao(connectionSource, NewsColumnRelation.class);
		    QueryBuilder<NewsColumnRelation, Long> newsColumnRelationBuilder = newsColumnRelationDao.queryBuilder();
		    newsColumnRelationBuilder.selectColumns("NewsId");
		    newsColumnRelationBuilder.where().eq("ColumnId", columnId);
		    QueryBuilder<News, String> newsBuilder = this.queryBuilder();
		    newsBuilder.where().in("Id", newsColumnRelationBuilder).and().eq("NewsShowType", 2);
		    newsBuilder.orderBy("OrderNo", false);
		    if (type == 1) {
			    newsBuilder.offset(pageIndex * pageSize);
		    } else {
			    // The absolute value keeps the offset non-negative: pageIndex 2, pageSize 10 and
			    // newsCount 5 give |20 - 5| = 15, while pageIndex 0 gives |0 - 5| = 5.
			    newsBuilder.offset(Math.abs(pageIndex * pageSize - newsCount));
		    }
		    newsBuilder.limit(pageSize);
		    return query(newsBuilder.prepare());
	    }
	    
	    /**
	     * Returns at most the first five show-type-1 news of the column, highest OrderNo first.
	     */
	    public List<News> getFocusNewsByColumn(long columnId) throws SQLException {
		    NewsColumnRelationDao newsColumnRelationDao = new NewsColumnRelationDao(connectionSource, NewsColumnRelation.class);
		    QueryBuilder<NewsColumnRelation, Long> newsColumnRelationBuilder = newsColumnRelationDao.queryBuilder();
		    newsColumnRelationBuilder.selectColumns("NewsId");
		    newsColumnRelationBuilder.where().eq("ColumnId", columnId);
	    	    
	    	    QueryBuilder<News, String> newsBuilder = this.queryBuilder();
		    newsBuilder.where().in("Id", newsColumnRelationBuilder).and().eq("NewsShowType", 1);
		    newsBuilder.orderBy("OrderNo", false);
		    newsBuilder.offset(0L);
		    newsBuilder.limit(5L);
		    return query(newsBuilder.prepare());
	    }
}
