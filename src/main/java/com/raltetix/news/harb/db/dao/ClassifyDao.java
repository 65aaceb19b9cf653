/*
 * Reads ClassifyInfo rows and the ClassifyRelation rows that tie them to a classify type and,
 * optionally, a service ID. The count and list queries filter the relation table the same way. The
 * list then returns the ClassifyInfo rows whose Id appears in that filtered relation set.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.ClassifyRelation;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ClassifyDao extends BaseDaoImpl<ClassifyInfo, String> {

    public ClassifyDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), ClassifyInfo.class);
    }

    public ClassifyDao(ConnectionSource connectionSource, Class<ClassifyInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * 获取最大顺序
     * @return
     * @throws SQLException
     */
    public long queryMaxSortIndex() throws SQLException {
        // Gives the next free sort position, one past the current largest: with a largest
        // SortIndex of 4 the result is 5.
        String sql = "select max(SortIndex) + 1 from Classify";
        long maxIndex = queryRawValue(sql);
        return maxIndex;
    }

    /**
     * 获取该分类下的话题的数量
     * @param classifyType
     * @return
     * @throws SQLException
     */
    public long queryClassifyCount(long classifyType, long _serviceId) throws SQLException {
        // Builds a relation DAO on the same connection source on every call instead of keeping
        // one.
        ClassifyRelationDao dao = new ClassifyRelationDao(connectionSource, ClassifyRelation.class);
        QueryBuilder<ClassifyRelation, Long> classifyRelationQB = dao.queryBuilder();
        classifyRelationQB.setCountOf(true);
        Where<ClassifyRelation, Long> whereRelation = classifyRelationQB.where();
        whereRelation.eq("ClassifyType" ,classifyType);
        // A service ID of -1 means no service filter, so relations of every service with this
        // classify type are included.
        if (_serviceId != -1){
            whereRelation.and();
            whereRelation.eq("ServiceId",_serviceId);
        }
        // Counts relation rows, not distinct classify rows, so with no service filter a classify
        // linked under several services counts once per link.
        return dao.countOf(classifyRelationQB.prepare());
    }

    /**
     * 获取该查询条件下的话题列表
     * @param classifyType
     * @return
     * @throws SQLException
     */
    public List<ClassifyInfo> queryClassifyList(long classifyType, long _serviceId) throws SQLException {
        ClassifyRelationDao dao = new ClassifyRelationDao(connectionSource, ClassifyRelation.class);
        QueryBuilder<ClassifyRelation, Long> classifyRelationQB = dao.queryBuilder();
        classifyRelationQB.selectColumns("ClassifyId");
        Where<ClassifyRelation, Long> whereRelation = classifyRelationQB.where();
        whereRelation.eq("ClassifyType",classifyType);
        if (_serviceId != -1){
            whereRelation.and();
            whereRelation.eq("ServiceId",_serviceId);
        }
        QueryBuilder<ClassifyInfo, String> queryBuilder = queryBuilder();
        // The relation query selects only ClassifyId and serves as an IN subquery, so each
        // matching ClassifyInfo comes back once, ordered by SortIndex descending.
        queryBuilder.where().in("Id",classifyRelationQB);
        queryBuilder.orderBy("SortIndex", false);
        return query(queryBuilder.prepare());
    }
}
