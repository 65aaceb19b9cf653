/*
 * Reads and removes cached Article rows for one classify ID, split by the isTopStories flag, using
 * ORMLite query and delete builders. Each method builds its own where clause, so calls share no
 * state beyond the connection source given at construction.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * 要闻列表信息
 *
 */
public class ArticleDao extends BaseDaoImpl<Article, String> {
    /**
     * Takes the connection source from the helper, so this DAO works on the helper's database.
     */
    public ArticleDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), Article.class);
    }

    public ArticleDao(ConnectionSource connectionSource,
                   Class<Article> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 是否存在ID
     * @param _Id
     * @param _classifyId
     * @param _isTop
     * @return
     * @throws SQLException
     */
    public boolean isExistsId(long _Id, long _classifyId, boolean _isTop) throws SQLException {
        QueryBuilder<Article, String> queryBuilder = queryBuilder();
        Where<Article, String> where = queryBuilder.where();
        // Turns the query into SELECT COUNT(*), so countOf returns a number without loading any
        // rows.
        queryBuilder.setCountOf(true);
        where.eq("ClassifyId", _classifyId);
        where.and();
        where.eq("Id", _Id);
        where.and();
        where.eq("isTopStories",_isTop? 1 : 0);
        // True only when a row matches all three of classify ID, Id and the flag, which is stored
        // as 1 or 0; the same Id under another classify or flag does not count.
        long count = countOf(queryBuilder.prepare());
        return count > 0;
    }

    /**
     * 获取该栏目下的要闻的数量
     * @param _classifyId
     * @param _isTop
     * @return
     * @throws SQLException
     */
    public long queryCount(long _classifyId, boolean _isTop) throws SQLException {
        QueryBuilder<Article, String> queryBuilder = queryBuilder();
        Where<Article, String> where = queryBuilder.where();
        queryBuilder.setCountOf(true);
        where.eq("ClassifyId", _classifyId);
        where.and();
        where.eq("isTopStories", _isTop? 1 : 0);
        return countOf(queryBuilder.prepare());
    }

    /**
     * 分页获取要闻列表
     * @param _classifyId
     * @param _isTop
     * @param _pageIndex
     * @param _pageSize
     * @return
     * @throws SQLException
     */
    public List<Article> queryList(long _classifyId, boolean _isTop, long _pageIndex, long _pageSize) throws SQLException {
        QueryBuilder<Article, String> queryBuilder = queryBuilder();
        Where<Article, String> where = queryBuilder.where();
        where.eq("ClassifyId", _classifyId);
        where.and();
        where.eq("isTopStories", _isTop? 1 : 0);
        // pageIndex counts from zero: pageIndex 2 with pageSize 10 skips 20 rows and, after the
        // limit, returns rows 21 to 30 in ascending SortIndex order.
        queryBuilder.offset(_pageIndex * _pageSize);
        queryBuilder.limit(_pageSize);
        queryBuilder.orderBy("SortIndex", true);
        return query(queryBuilder.prepare());
    }

    /**
     * 删除该栏目要闻
     * @param _classifyId
     * @return
     * @throws SQLException
     */
    public int deleteList(long _classifyId) throws SQLException {
        DeleteBuilder<Article, String> deleteBuilder = deleteBuilder();
        // Filters on classify ID alone, so both top-story and ordinary rows of that classify are
        // removed; the returned int is the number of rows deleted.
        Where<Article, String> where = deleteBuilder.where();
        where.eq("ClassifyId",_classifyId);
        return delete(deleteBuilder.prepare());
    }
}
