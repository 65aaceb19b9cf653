/*
 * Category item that can be stored with ORMLite, keyed by Idx, and passed between components as a
 * Parcelable.
 */
package com.raltetix.news.harb.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * 分类讯息(收藏时存为 FavoriteInfo)
 */
public class SquareInfo implements Parcelable {
	@DatabaseField(id = true)
	private String Idx;
	@DatabaseField
	private String Title;
	@DatabaseField
	private String Detail;
	@DatabaseField
	private String Image;

	public String getIdx() {
		return Idx;
	}

	public void setIdx(String idx) {
		Idx = idx;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	/**
	 * No file descriptors are written, so no content flags are set.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in the order Idx, Title, Detail, Image, and createFromParcel must read
	 * them in that same order; adding a field means changing both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Idx);
		dest.writeString(Title);
		dest.writeString(Detail);
		dest.writeString(Image);
	}

	public static final Parcelable.Creator<SquareInfo> CREATOR = new Creator<SquareInfo>() {
		@Override
		public SquareInfo createFromParcel(Parcel source) {
			SquareInfo data = new SquareInfo();
			data.Idx = source.readString();
			data.Title = source.readString();
			data.Detail = source.readString();
			data.Image = source.readString();
			return data;
		}

		@Override
		public SquareInfo[] newArray(int size) {
			return new SquareInfo[size];
		}
	};
}
