/*
 * One photo of a news item, holding the owning news id, image source, description and a photo uid.
 * ORMLite stores it in the NewsPhoto table, XStream aliases it MobilePhotoDto, and it can be
 * passed through a Parcel. writeToParcel and createFromParcel move the five fields in the same
 * order: NewsId, Id, ImageSrc, Description, PhotoUid.
 */
package com.raltetix.news.harb.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetix.news.harb.db.dao.NewsPhotoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

@DatabaseTable(daoClass = NewsPhotoDao.class, tableName = "NewsPhoto")
@XStreamAlias(value = "MobilePhotoDto")
public class NewsPhoto implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField
	private long NewsId;
	/**
	 * The database assigns this id on insert, so it is 0 on a new object until stored. It is
	 * written to the parcel too, so a parcelled copy keeps the stored id.
	 */
	@DatabaseField(generatedId = true)
	long Id;

	@DatabaseField
	private String ImageSrc;
	@DatabaseField
	private String Description;
	
	@DatabaseField
	private String PhotoUid;

	public String getPhotoUid() {
		return PhotoUid;
	}

	public void setPhotoUid(String photoUid) {
		PhotoUid = photoUid;
	}
	
	

	public long getNewsId() {
		return NewsId;
	}

	public void setNewsId(long newsId) {
		NewsId = newsId;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public String getImageSrc() {
		return ImageSrc;
	}

	public void setImageSrc(String strUrl) {
		ImageSrc = strUrl;
	}

	
	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public static Creator<NewsPhoto> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order long, long, String, String, String is the parcel format; change it here and in
	 * createFromParcel together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(NewsId);
		dest.writeLong(Id);
		dest.writeString(ImageSrc);
		dest.writeString(Description);
		dest.writeString(PhotoUid);
	}

	public static final Creator<NewsPhoto> CREATOR = new Creator<NewsPhoto>() {
		@Override
		public NewsPhoto createFromParcel(Parcel source) {
			NewsPhoto data = new NewsPhoto();
			data.NewsId = source.readLong();
			data.Id = source.readLong();
			data.ImageSrc = source.readString();
			data.Description = source.readString();
			data.PhotoUid = source.readString();
			return data;
		}

		@Override
		public NewsPhoto[] newArray(int size) {
			return new NewsPhoto[size];
		}
	};

}
