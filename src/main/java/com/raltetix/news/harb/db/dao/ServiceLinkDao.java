/*
 * ORMLite DAO for ServiceLink rows keyed by Long, adding one list query ordered by Idx.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.ServiceLink;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ServiceLinkDao extends BaseDaoImpl<ServiceLink, Long>{

    public ServiceLinkDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), ServiceLink.class);
    }
     
    public ServiceLinkDao(ConnectionSource connectionSource,Class<ServiceLink> dataClass) throws SQLException {
        super(connectionSource,dataClass);
    }
    
    /**
     * Builds the query on a second ServiceLinkDao over the same connection source and runs it
     * through this one. It returns every row sorted by Idx descending, or an empty list if the
     * table is empty.
     */
    public List<ServiceLink> queryServiceLinkList() throws SQLException {
		ServiceLinkDao serviceLinkDao = new ServiceLinkDao(connectionSource, ServiceLink.class);
		QueryBuilder<ServiceLink, Long> serviceLinkBuilder = serviceLinkDao.queryBuilder();
		serviceLinkBuilder.orderBy("Idx", false);
		return query(serviceLinkBuilder.prepare());
    }
}
