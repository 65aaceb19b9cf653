/*
 * Defines a news article row that ORMLite stores in the "Article" table through ArticleDao. The
 * same object can travel between Android components as a Parcelable or be written as a
 * Serializable. writeToParcel and CREATOR must list the twelve fields in the same order and with
 * the same types.
 */
package com.raltetix.news.harb.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetix.news.harb.db.dao.ArticleDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Fields without an explicit columnName become columns named after the Java field, for example
 * "ImgSrc" and "Title".
 */
@DatabaseTable(tableName = "Article", daoClass = ArticleDao.class)
public class Article implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The default of "0" applies at the database level. The Java field starts at 0 anyway.
	 */
	@DatabaseField(defaultValue = "0")
	private int isReaded;
	@DatabaseField
	private String ImgSrc;
	@DatabaseField
	private String Title;
	@DatabaseField
	private String Description;
	@DatabaseField
	private int Type;
	@DatabaseField
	private String Url;
	@DatabaseField
	private long ClassifyId;
	/**
	 * Id is an ordinary column, not the table key, so several rows may hold the same Id.
	 */
	@DatabaseField
	private long Id;
	/**
	 * The database assigns SortIndex as the primary key on insert, so its value before insertion
	 * is ignored.
	 */
	@DatabaseField(generatedId = true)
	private long SortIndex;
	@DatabaseField(defaultValue = "0")
	private int isTopStories;
	@DatabaseField(defaultValue = "0")
	private int FavoriteType;
	@DatabaseField
	private String Tag;

	public Article() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel order is Id, SortIndex, ImgSrc, Title, Description, Type, Url, ClassifyId,
		// isTopStories, isReaded, FavoriteType, Tag. Adding a field means appending it both here
		// and in createFromParcel.
		dest.writeLong(Id);
		dest.writeLong(SortIndex);
		dest.writeString(ImgSrc);
		dest.writeString(Title);
		dest.writeString(Description);
		dest.writeInt(Type);
		dest.writeString(Url);
		dest.writeLong(ClassifyId);
		dest.writeInt(isTopStories);
		dest.writeInt(isReaded);
		dest.writeInt(FavoriteType);
		dest.writeString(Tag);
	}
	
	public static final Parcelable.Creator<Article> CREATOR = new Creator<Article>() {  
        public Article[] newArray(int size) {  
            return new Article[size];  
        }  

        // Reads fields back in exactly the order writeToParcel wrote them. A mismatch would shift
        // every later value.
        public Article createFromParcel(Parcel source) {  
        	Article data=new Article();  
            data.Id=source.readLong();
            data.SortIndex=source.readLong();
            data.ImgSrc=source.readString();
            data.Title=source.readString();  
            data.Description=source.readString();
            data.Type=source.readInt();
            data.Url=source.readString();
            data.ClassifyId=source.readLong();
            data.isTopStories=source.readInt();
            data.isReaded=source.readInt();
            data.FavoriteType = source.readInt();
            data.Tag = source.readString();
            return data;  
        }  
	};  
	
	public static Creator<Article> getCreator() {
		return CREATOR;
	}

	public String getImgSrc() {
		return ImgSrc;
	}

	public void setImgSrc(String imgSrc) {
		ImgSrc = imgSrc;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getClassifyId() {
		return ClassifyId;
	}

	public void setClassifyId(long classifyId) {
		ClassifyId = classifyId;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public int getIsTopStories() {
		return isTopStories;
	}

	public void setIsTopStories(int isTopStories) {
		this.isTopStories = isTopStories;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public long getSortIndex() {
		return SortIndex;
	}

	public void setSortIndex(long sortIndex) {
		SortIndex = sortIndex;
	}
	
	public int getFavoriteType() {
		return FavoriteType;
	}

	public void setFavoriteType(int favoriteType) {
		FavoriteType = favoriteType;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

}
