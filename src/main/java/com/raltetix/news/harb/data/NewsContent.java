/*
 * Full detail of one news item: BaseNewsContent's fields plus a favorite flag and a photo list.
 * ORMLite persists it in the NewsDetail table, and XStream aliases it MobileNewsContentDto.
 */
package com.raltetix.news.harb.data;

import com.raltetix.news.harb.db.dao.NewsDetailDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(daoClass = NewsDetailDao.class, tableName = "NewsDetail") 
@XStreamAlias(value = "MobileNewsContentDto")
public class NewsContent extends BaseNewsContent implements Serializable{
	private static final long serialVersionUID = 1922853532429924280L;
	private List<NewsPhoto> ListMobilePhoto;
	@DatabaseField
	private boolean IsFavorite;
	
	public boolean isIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		IsFavorite = isFavorite;
	}

	public List<NewsPhoto> getListMobilePhoto() {
		return ListMobilePhoto;
	}

	public void setListMobilePhoto(List<NewsPhoto> listMobilePhoto) {
		ListMobilePhoto = listMobilePhoto;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
