/*
 * Stores parent-to-child news links in NewsRelation, skipping duplicate pairs on insert and
 * removing all links of a parent in one transaction.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.NewsRelation;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NewsRelationDao extends BaseDaoImpl<NewsRelation, String> {

	public NewsRelationDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), NewsRelation.class);
	}

	public NewsRelationDao (ConnectionSource connectionSource, Class<NewsRelation> dataClass) throws SQLException {
		super(connectionSource,dataClass);
	}

	/**
	 * Looks for a row with the same NewsId and ParentNewsId first. If one exists it returns 0 and
	 * nothing is written; otherwise it returns the inherited create's count.
	 */
	@Override
	public int create(final NewsRelation newsRelation) throws SQLException {
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("NewsId", newsRelation.getNews().getId());
		where.put("ParentNewsId", newsRelation.getParentNewsId());
		List<NewsRelation> newsRelations = this.queryForFieldValues(where);

		if (newsRelations.size() == 0) {
			return super.create(newsRelation);
		} else {
			return 0;
		}
	}

	/**
	 * Deletes each NewsRelation whose ParentNewsId matches, one by one inside a transaction, so
	 * either all go or none. A parent with no links does nothing.
	 */
	public void delete(final long parentNewsId) throws SQLException {
		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					public Void call() throws Exception {
						List<NewsRelation> newsRelations = queryForEq("ParentNewsId", parentNewsId);
						for (NewsRelation relation : newsRelations) {
							delete(relation);
						}
						return null;
					}
				}
		);
	}
}
