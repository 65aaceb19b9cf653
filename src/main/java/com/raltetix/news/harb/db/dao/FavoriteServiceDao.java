/*
 * Saves a News item as a FavoriteService row by copying its image URLs, description, HTML content
 * URL, ID, read flag, issue and update times, show type, news type, order number and title into a
 * new record.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.FavoriteService;
import com.raltetix.news.harb.data.News;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FavoriteServiceDao extends BaseDaoImpl<FavoriteService, String> {

    public FavoriteServiceDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), FavoriteService.class);
    }

    public FavoriteServiceDao(ConnectionSource conSrc, Class<FavoriteService> cls) throws SQLException {
        super(conSrc, cls);
    }

    public void create(News _news) throws SQLException {
        FavoriteService favoriteService = new FavoriteService();

        favoriteService.setDefaultImageUrl(_news.getDefaultImageUrl());
        favoriteService.setDescription(_news.getDescription());
        favoriteService.setFocusImageUrl(_news.getFocusImageUrl());
        favoriteService.setHtmlContentUrl(_news.getHtmlContentUrl());
        favoriteService.setId(_news.getId());
        favoriteService.setIsReaded(_news.getIsReaded());
        favoriteService.setIssueDateTime(_news.getIssueDateTime());
        favoriteService.setLastUpdateTime(_news.getLastUpdateTime());
        favoriteService.setNewsShowType(_news.getNewsShowType());
        favoriteService.setNewsType(_news.getNewsType());
        favoriteService.setOrderNo(_news.getOrderNo());
        favoriteService.setTitle(_news.getTitle());
        favoriteService.setTitleImageUrl(_news.getTitleImageUrl());
        // createOrUpdate inserts the copy or, if a row with the same ID exists, overwrites it, so
        // favouriting the same news again refreshes the stored fields instead of adding a second
        // row.
        createOrUpdate(favoriteService);
    }
}
