/*
 * Keeps favourited news as FavoriteNews rows. create copies an Article into a new record, and the
 * other methods delete or look up favourites by their Id column.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.FavoriteNews;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FavoriteNewsDao extends BaseDaoImpl<FavoriteNews, String> {

    public FavoriteNewsDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), FavoriteNews.class);
    }

    public FavoriteNewsDao(ConnectionSource connectionSource, Class<FavoriteNews> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 收藏新建
     * @param _article
     * @param _ModuleId
     * @throws SQLException
     */
    public void create(Article _article, int _ModuleId) throws SQLException {
        // Copies the Article fields one by one; the favourite takes the article's ID, which is the
        // value delete and isExists later match.
        FavoriteNews favoriteNews = new FavoriteNews();
        favoriteNews.setClassifyId(_article.getClassifyId());
        favoriteNews.setDescription(_article.getDescription());
        favoriteNews.setId(_article.getId());
        favoriteNews.setImgSrc(_article.getImgSrc());
        favoriteNews.setIsReaded(_article.getIsReaded());
        favoriteNews.setIsTopStories(_article.getIsTopStories());
        favoriteNews.setTitle(_article.getTitle());
        favoriteNews.setType(_article.getType());
        favoriteNews.setUrl(_article.getUrl());
        // Only a module ID equal to R.id.service_module gets favourite type 7; every other module
        // ID gets 4.
        if(_ModuleId == R.id.service_module){
            favoriteNews.setFavoriteType(7);
        }else {
            favoriteNews.setFavoriteType(4);
        }
        // Inserts, or updates the row with the same ID, so favouriting an article twice leaves one
        // row holding the latest copied fields.
        createOrUpdate(favoriteNews);
    }

    /**
     * 根据Id删除收藏新闻
     * @param _Id
     * @return
     * @throws SQLException
     */
    public int delete(long _Id) throws SQLException {
        // Deletes by the Id column through a builder and returns the number of rows removed, which
        // is 0 when no favourite has that Id.
        DeleteBuilder<FavoriteNews, String> deleteBuilder = deleteBuilder();
        Where<FavoriteNews, String> where = deleteBuilder.where();
        where.eq("Id", _Id);
        return delete(deleteBuilder.prepare());
    }

    /**
     * 是否存在该收藏新闻
     * @param _id
     * @return
     * @throws SQLException
     */
    public boolean isExists(long _id) throws SQLException {
        QueryBuilder<FavoriteNews, String> queryBuilder = queryBuilder();
        Where<FavoriteNews, String> where = queryBuilder.where();
        queryBuilder.setCountOf(true);
        where.eq("Id", _id);
        // Counts the rows with this Id; any count above zero means the news is favourited.
        return countOf(queryBuilder.prepare()) > 0;
    }
}
