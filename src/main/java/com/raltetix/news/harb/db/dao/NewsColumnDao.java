/*
 * Reads and clears news column rows that sit under the root column ID returned by
 * AppContents.getParameters(). Navigation columns are those with IsNavi true, ordered by OrderNo
 * ascending; the others are the "more" columns. The root ID is read again on each call, so a
 * change to the parameters affects the next query.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.NewsColumn;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class NewsColumnDao extends BaseDaoImpl<NewsColumn, Long> {

    public NewsColumnDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), NewsColumn.class);
    }

    public NewsColumnDao(ConnectionSource connectionSource, Class<NewsColumn> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 获取主导航栏目
     * @return
     * @throws SQLException
     */
    public List<NewsColumn> queryNaviColumnList() throws SQLException {
        QueryBuilder<NewsColumn, Long> queryBuilder = queryBuilder();
        Where<NewsColumn,Long> where= queryBuilder.where();
        where.eq("ParentID", AppContents.getParameters().getNewsColumnId());
        where.and();
        where.eq("IsNavi",true);
        // Ascending OrderNo, so the column with the smallest order number comes first.
        queryBuilder.orderBy("OrderNo",true);
        return query(queryBuilder.prepare());
    }

    /**
     * 是否存在主导航栏目
     * @return
     * @throws SQLException
     */
    public boolean hasNaviColumns() throws SQLException{
        QueryBuilder<NewsColumn, Long> queryBuilder = queryBuilder();
        // A count query that is true when at least one navigation column exists under the root;
        // the ordering set below does not change the count.
        queryBuilder.setCountOf(true);

        Where<NewsColumn,Long> where= queryBuilder.where();
        where.eq("ParentID",  AppContents.getParameters().getNewsColumnId());
        where.and();
        where.eq("IsNavi",true);
        queryBuilder.orderBy("OrderNo",true);
        long count = countOf(queryBuilder.prepare());
        boolean flag = count > 0;

        return flag;
    }

    /**
     * 获取更多栏目
     * @return
     * @throws SQLException
     */
    public List<NewsColumn> queryMoreColumnList() throws SQLException {
        QueryBuilder<NewsColumn, Long> queryBuilder = queryBuilder();
        Where<NewsColumn,Long> where= queryBuilder.where();
        where.eq("ParentID",  AppContents.getParameters().getNewsColumnId());
        where.and();
        where.eq("IsNavi",false);
        // Same filter as the navigation list but with IsNavi false, giving the remaining columns
        // in OrderNo order.
        queryBuilder.orderBy("OrderNo",true);
        return query(queryBuilder.prepare());
    }

    /**
     * 获取全部栏目列表
     * @return
     * @throws SQLException
     */
    public List<NewsColumn> queryNewsColumnList() throws SQLException {
        QueryBuilder<NewsColumn, Long> queryBuilder = queryBuilder();
        Where<NewsColumn,Long> where= queryBuilder.where();
        where.eq("ParentID", AppContents.getParameters().getNewsColumnId());

        // Descending IsNavi puts navigation columns before the others, and ascending OrderNo is
        // the second key. For example, navigation columns with OrderNo 2 and 1 and others with 5
        // and 3 come back as 1, 2, 3, 5.
        queryBuilder.orderBy("IsNavi", false);
        queryBuilder.orderBy("OrderNo",true);
        return query(queryBuilder.prepare());
    }
    
    /**
     * 删除全部栏目
     * @return
     * @throws SQLException
     */
    public int deleteAll() throws SQLException {
        DeleteBuilder<NewsColumn, Long> deleteBuilder = deleteBuilder();
        // Deletes every column with any non-null ParentID, not only children of the current root,
        // and keeps rows whose ParentID is null; returns the number deleted.
        Where<NewsColumn, Long> where= deleteBuilder.where();
        where.isNotNull("ParentID");
        return delete(deleteBuilder.prepare());
    }
}
