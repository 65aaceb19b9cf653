/*
 * Maps News's fields to a separate ORMLite table, FavoriteService, handled by its own DAO, and
 * adds no fields.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.FavoriteServiceDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass =  FavoriteServiceDao.class, tableName = "FavoriteService")
public class FavoriteService extends News {

}
