/*
 * Stores links between classify rows, classify types and service IDs, refusing duplicate links and
 * removing linked classify rows together with their links.
 */
package com.raltetix.news.harb.db.dao;

import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.ClassifyRelation;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyRelationDao extends BaseDaoImpl<ClassifyRelation, Long> {

	public ClassifyRelationDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), ClassifyRelation.class);
	}
	
	public ClassifyRelationDao(ConnectionSource connectionSource, Class<ClassifyRelation> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	@Override
	public int create(ClassifyRelation data) throws SQLException {
		int result = 0;
        Map<String, Object> map = new HashMap<String, Object>();  
        map.put("ClassifyId", data.getClassifyInfo().getId());  
        map.put("ClassifyType", data.getClassifyType());  
        map.put("ServiceId", data.getServiceId());
        // Looks for an existing link with the same classify ID, type and service ID. The row is
        // inserted only when none exists, so a duplicate returns 0 instead of the inserted-row
        // count. getClassifyInfo() must not be null.
        List<ClassifyRelation> select = queryForFieldValues(map);  
        if (select.size() == 0) {  
            result = super.create(data);  
        }
        return result;
	}
	
	/**
	 * 删除该栏目要闻/专题表
	 * @param classifyType
	 * @throws SQLException
	 */
	public void delete(long classifyType) throws SQLException{
		ClassifyDao classifyDao = new ClassifyDao(connectionSource, ClassifyInfo.class);
		List<ClassifyRelation> lst = queryForEq("ClassifyType", classifyType);
		for (ClassifyRelation item: lst){
			delete(item);
			// For each relation of the type, the relation is removed first. Its ClassifyInfo is
			// then deleted if that row still exists, whether or not other relations point at it.
			if (classifyDao.queryForEq("Id", item.getClassifyInfo().getId()).size() > 0){
				classifyDao.delete(item.getClassifyInfo());
			}
		}
	}

}
