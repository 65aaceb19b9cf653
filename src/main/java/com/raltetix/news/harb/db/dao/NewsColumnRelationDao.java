/*
 * Links news rows to columns and removes a column's news, deleting a news row only once no column
 * still refers to it.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.data.NewsColumnRelation;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 栏目与新闻关系类
 *
 */
public class NewsColumnRelationDao extends BaseDaoImpl<NewsColumnRelation, Long> {

    public NewsColumnRelationDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), NewsColumnRelation.class);
    }

    public NewsColumnRelationDao(ConnectionSource connectionSource, Class<NewsColumnRelation> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public int create(NewsColumnRelation data) throws SQLException {
        int result = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("NewsId", data.getNews().getId());
        map.put("ColumnId", data.getColumnId());
        // Matches on news ID and column ID. The relation is inserted only if that pair is absent,
        // and a duplicate returns 0 instead of the inserted-row count.
        List<NewsColumnRelation> select = queryForFieldValues(map);
        if (select.size() == 0) {
            result = super.create(data);
        }
        return result;
    }

    /**
     * 删除该栏目新闻表
     *
     * @param columnId
     * @throws SQLException
     */
    public void delete(long columnId) throws SQLException {
        // Runs in one transaction, so if any delete throws, the removed relations and news rows
        // are all rolled back together.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                NewsDao newsDao = new NewsDao(connectionSource, News.class);
                List<NewsColumnRelation> lst = queryForEq("ColumnId", columnId);
                for (NewsColumnRelation item : lst) {
                    delete(item);
                    // Checked after this relation is removed: a news item still listed under
                    // another column keeps its row, while one with no relation left is deleted
                    // from the News table.
                    if (queryForEq("NewsId", item.getNews().getId()).size() == 0) {
                        newsDao.deleteById(item.getNews().getId());
                    }
                }
                return null;
            }
        });
    }
}
