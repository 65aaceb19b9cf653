/*
 * Maps an image link both to XML and to the ServiceLink table through OrmLite, which hands
 * database work to ServiceLinkDao. In XML the four text fields are written as attributes of an
 * Image element rather than as child elements.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.ServiceLinkDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@DatabaseTable(tableName = "ServiceLink", daoClass = ServiceLinkDao.class)
@XStreamAlias("Image")
public class ServiceLink {
	/**
	 * Assigned by the database on insert, so a new object holds 0 until it is created through the
	 * DAO.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	@XStreamAsAttribute
	private String File; // 图片
	@DatabaseField
	@XStreamAsAttribute
	private String Url; // 图片地址
	@DatabaseField
	@XStreamAsAttribute
	private String Detail;// 图片描述
	@DatabaseField
	@XStreamAsAttribute
	private String Idx;// 唯一性

	public String getFile() {
		return File;
	}

	public void setFile(String file) {
		File = file;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getIdx() {
		return Idx;
	}

	public void setIdx(String idx) {
		Idx = idx;
	}

}
