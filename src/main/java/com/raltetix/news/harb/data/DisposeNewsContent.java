/*
 * Stores BaseNewsContent's inherited fields in their own ORMLite table, DisposeNews, and adds no
 * fields.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.DisposeNewsDao;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = DisposeNewsDao.class, tableName = "DisposeNews") 
public class DisposeNewsContent extends BaseNewsContent{
}
