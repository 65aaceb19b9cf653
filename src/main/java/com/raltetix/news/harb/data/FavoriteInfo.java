/*
 * Reuses SquareInfo's fields, mapped by ORMLite to a separate FavoriteInfo table with its own DAO.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.FavoriteInfoDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = FavoriteInfoDao.class, tableName = "FavoriteInfo") 
public class FavoriteInfo extends SquareInfo {


}
