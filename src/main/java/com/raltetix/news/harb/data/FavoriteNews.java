/*
 * Maps Article's fields to a separate ORMLite table, FavoriteNews, with its own DAO, and adds only
 * a serialVersionUID.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.FavoriteNewsDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = FavoriteNewsDao.class, tableName = "FavoriteNews") 
public class FavoriteNews extends Article {
	private static final long serialVersionUID = 1L;
}
