/*
 * Represents one news item in three forms: an ORMLite row in the News table keyed by the string
 * Id, an XStream element aliased TSNews, and an Android Parcelable that also implements
 * Serializable with a fixed serialVersionUID. writeToParcel flattens all thirteen fields in a
 * fixed order, and CREATOR rebuilds a News by reading them back in that exact order. Apart from
 * the parcel code, the class only gets and sets fields.
 */
package com.raltetix.news.harb.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetix.news.harb.db.dao.NewsDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

@DatabaseTable(daoClass = NewsDao.class, tableName = "News") 
@XStreamAlias(value = "TSNews")
public class News implements Parcelable, Serializable {
	private static final long serialVersionUID = -9201783462847934887L;

	@DatabaseField
	private String DefaultImageUrl;
	
	@DatabaseField
	private String Description;
	
	@DatabaseField
	private int NewsShowType;
	
	@DatabaseField
	private String FocusImageUrl;
	
	@DatabaseField
	private String HtmlContentUrl;
	
	/**
	 * This primary key is supplied by the caller, not generated, so set it before the row is
	 * stored.
	 */
	@DatabaseField(id = true)
	private String Id;
	
	@DatabaseField
	private  String IssueDateTime;
	
	@DatabaseField
	private String LastUpdateTime;
	
	@DatabaseField
	private String Title;
	
	@DatabaseField
	private String TitleImageUrl;
	
	/**
	 * OrderNo is a long, so the parcel code uses writeLong and readLong for it; reading it with
	 * readInt would shift every later field.
	 */
	@DatabaseField
	private long OrderNo = 0;
	
	/**
	 * IsReaded is an int flag, not a boolean, and starts at 0 on a fresh object.
	 */
	@DatabaseField
	private int IsReaded = 0;
	
	@DatabaseField
	private int NewsType = 0;

	public String getDefaultImageUrl() {
		return DefaultImageUrl;
	}

	public void setDefaultImageUrl(String defaultImageUrl) {
		DefaultImageUrl = defaultImageUrl;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	

	
	public int getNewsShowType() {
		return NewsShowType;
	}

	public void setNewsShowType(int newsShowType) {
		NewsShowType = newsShowType;
	}

	public String getFocusImageUrl() {
		return FocusImageUrl;
	}

	public void setFocusImageUrl(String focusImageUrl) {
		FocusImageUrl = focusImageUrl;
	}
	
	public String getHtmlContentUrl() {
		return HtmlContentUrl;
	}

	public void setHtmlContentUrl(String htmlContentUrl) {
		HtmlContentUrl = htmlContentUrl;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getIssueDateTime() {
		return IssueDateTime;
	}

	public void setIssueDateTime(String issueDateTime) {
		IssueDateTime = issueDateTime;
	}

	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	
	
	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitleImageUrl() {
		return TitleImageUrl;
	}

	public void setTitleImageUrl(String titleImageUrl) {
		TitleImageUrl = titleImageUrl;
	}
	

	public long getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(long orderNo) {
		OrderNo = orderNo;
	}

	public int getNewsType() {
		return NewsType;
	}

	public void setNewsType(int newsType) {
		NewsType = newsType;
	}

	public int getIsReaded() {
		return IsReaded;
	}

	public void setIsReaded(int isReaded) {
		IsReaded = isReaded;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static Creator<News> getCreator() {
		return CREATOR;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order and types here are the parcel format: two Strings, an int, seven Strings, a
	 * long and two ints. Adding, removing or reordering a field needs the same change in
	 * createFromParcel, or every later read gets the wrong value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(DefaultImageUrl);
		dest.writeString(Description);
		dest.writeInt(NewsShowType);
		
		dest.writeString(FocusImageUrl);
		dest.writeString(HtmlContentUrl);
		
		dest.writeString(Id);
		dest.writeString(IssueDateTime);
		dest.writeString(LastUpdateTime);
		dest.writeString(Title);
		dest.writeString(TitleImageUrl);
		dest.writeLong(OrderNo);
		dest.writeInt(IsReaded);
		dest.writeInt(NewsType);
	}
	
	/**
	 * Rebuilds a News by reading the fields in exactly the order writeToParcel wrote them. It can
	 * set the private fields directly because it is nested in News.
	 */
	public static final Creator<News> CREATOR = new Creator<News>() {

		@Override
		public News createFromParcel(Parcel source) {
			News data = new News();
			data.DefaultImageUrl = source.readString();
			data.Description = source.readString();
			data.NewsShowType = source.readInt();
			data.FocusImageUrl = source.readString();
			data.HtmlContentUrl = source.readString();
			
			data.Id = source.readString();
			data.IssueDateTime = source.readString();
			data.LastUpdateTime = source.readString();
			data.Title = source.readString();
			data.TitleImageUrl = source.readString();
			
			data.OrderNo = source.readLong();
			data.IsReaded = source.readInt();
			data.NewsType = source.readInt();
			return data;
		}

		// Lets Android build typed News arrays when unparcelling arrays.
		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
}
