/*
 * Saves a SquareInfo as a FavoriteInfo row by copying its index, title, detail and image into a
 * new record.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.FavoriteInfo;
import com.raltetix.news.harb.data.SquareInfo;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FavoriteInfoDao extends BaseDaoImpl<FavoriteInfo, String> {

    public FavoriteInfoDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), FavoriteInfo.class);
    }

    public FavoriteInfoDao(ConnectionSource connectionSource, Class<FavoriteInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void create(SquareInfo _item)throws SQLException {
        FavoriteInfo item = new FavoriteInfo();
        item.setIdx(_item.getIdx());
        item.setTitle(_item.getTitle());
        item.setDetail(_item.getDetail());
        item.setImage(_item.getImage());
        // createOrUpdate inserts the record or, when a row with the same ID already exists,
        // overwrites it, so saving the same item twice leaves one row.
        createOrUpdate(item);
    }

}
