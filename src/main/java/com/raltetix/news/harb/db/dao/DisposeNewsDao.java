/*
 * Provides ORMLite's standard create, read, update and delete for DisposeNewsContent rows keyed by
 * a String ID, with no extra queries; either constructor binds it to a connection source.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.DisposeNewsContent;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DisposeNewsDao extends BaseDaoImpl<DisposeNewsContent, String> {

	public DisposeNewsDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), DisposeNewsContent.class);
	}
	public DisposeNewsDao(ConnectionSource connectionSource, Class<DisposeNewsContent> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

}
