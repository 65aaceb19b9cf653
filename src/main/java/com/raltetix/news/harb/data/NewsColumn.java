/*
 * Describes one news column node: BaseColumn's data plus heading and leaf flags, a last-update
 * string, a parent id and a type. ORMLite stores it in the NewsColumn table, and XStream aliases
 * it TSNewsColumn. Child columns are held in ListTSNewsColumn only in memory. Parceling writes
 * BaseColumn's part first and then this class's five fields, and the Parcel constructor reads them
 * back in that same order.
 */
package com.raltetix.news.harb.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetix.news.harb.db.dao.NewsColumnDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@DatabaseTable(daoClass = NewsColumnDao.class, tableName = "NewsColumn") 
@XStreamAlias(value = "TSNewsColumn")
public class NewsColumn extends BaseColumn {

	@DatabaseField
	private boolean IsHeading;
	
	@DatabaseField
	private boolean IsLeafNode;

	@DatabaseField
	private String LastUpdateTime;

	// 子栏目列表，不存入数据库
	private List<NewsColumn> ListTSNewsColumn;
	
	@DatabaseField
	private long ParentID;
	
	@DatabaseField
	private int Type;

	public boolean isIsHeading() {
		return IsHeading;
	}

	public void setIsHeading(boolean isHeading) {
		IsHeading = isHeading;
	}


	public boolean isIsLeafNode() {
		return IsLeafNode;
	}

	public void setIsLeafNode(boolean isLeafNode) {
		IsLeafNode = isLeafNode;
	}


	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}


	public List<NewsColumn> getListTSNewsColumn() {
		return ListTSNewsColumn;
	}

	public void setListTSNewsColumn(List<NewsColumn> listTSNewsColumn) {
		ListTSNewsColumn = listTSNewsColumn;
	}

	public long getParentID() {
		return ParentID;
	}

	public void setParentID(long parentID) {
		ParentID = parentID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public static Creator<NewsColumn> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans are written as the ints 1 or 0, and the reader treats only 1 as true.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(IsHeading?1:0);
		dest.writeInt(IsLeafNode?1:0);
		dest.writeString(LastUpdateTime);
		dest.writeLong(ParentID);
		dest.writeInt(Type);
	}
	
	/**
	 * No-argument constructor that ORMLite needs to build objects from database rows.
	 */
	public NewsColumn() {}
	
	/**
	 * super(in) must run first so BaseColumn reads its own fields before this class reads its
	 * five.
	 */
	protected NewsColumn(Parcel in) {
	    super(in);
	    IsHeading = in.readInt() == 1;
	    IsLeafNode = in.readInt() == 1;
	    LastUpdateTime = in.readString();
	    ParentID = in.readLong();
	    Type = in.readInt();
	  }
	
	public static final Creator<NewsColumn> CREATOR = new Creator<NewsColumn>() {
		@Override
		public NewsColumn createFromParcel(Parcel source) {
			return new NewsColumn(source);
		}

		@Override
		public NewsColumn[] newArray(int size) {
			return new NewsColumn[size];
		}
	};
}
