/*
 * Links a category to a service id and a classify type in the ORMLite "ClassifyRelation" table,
 * handled by ClassifyRelationDao. The category is stored as a foreign key in the "ClassifyId"
 * column.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.ClassifyRelationDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ClassifyRelation", daoClass = ClassifyRelationDao.class)
public class ClassifyRelation {
	/**
	 * The database generates this key on insert. The field is package-private, unlike the others.
	 */
	@DatabaseField(generatedId=true)
	long Id;
	/**
	 * canBeNull = false makes the column NOT NULL. A Java long is never null anyway, so it always
	 * holds a value, 0 by default.
	 */
	@DatabaseField(canBeNull = false)
	private long ServiceId;
	@DatabaseField(canBeNull = false)
	private long ClassifyType;
	/**
	 * As a foreign field without auto-refresh, only the category's Id is saved. After a query,
	 * this object has its Id set and its other fields left unset until refreshed.
	 */
	@DatabaseField(columnName = "ClassifyId", foreign = true)
	private ClassifyInfo ClassifyInfo;
	
	public ClassifyRelation() {
	}

	public ClassifyRelation(ClassifyInfo _ClassifyInfo, long _ClassifyType,long _ServiceId) {
		this.ClassifyInfo = _ClassifyInfo;
		this.ClassifyType = _ClassifyType;
		this.ServiceId = _ServiceId;
	}
	
	public long getServiceId() {
		return ServiceId;
	}

	public void setServiceId(long serviceId) {
		ServiceId = serviceId;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public ClassifyInfo getClassifyInfo() {
		return ClassifyInfo;
	}

	public void setClassifyInfo(ClassifyInfo classifyInfo) {
		ClassifyInfo = classifyInfo;
	}

	public long getClassifyType() {
		return ClassifyType;
	}

	public void setClassifyType(long classifyType) {
		ClassifyType = classifyType;
	}

}
