/*
 * Describes one category stored by ORMLite in the "Classify" table through ClassifyDao, with
 * Parcelable and Serializable support. writeToParcel and CREATOR share a six-field order: Id,
 * Name, SortIndex, Type, ShowStyle, updataFlg. pidx sits outside both the table and the parcel.
 */
package com.raltetix.news.harb.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltetix.news.harb.db.dao.ClassifyDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Classify", daoClass = ClassifyDao.class)
public class ClassifyInfo implements Parcelable, Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Id is the primary key supplied by the caller. Saving an object with an existing Id targets
	 * that same row.
	 */
	@DatabaseField(id = true)
	private long Id;
	@DatabaseField
	private String Name;
	@DatabaseField
	private long SortIndex;
	@DatabaseField
	private String Type;
	@DatabaseField
	private int ShowStyle;
	/**
	 * Defaults to 0 both in the database column and in a new Java object.
	 */
	@DatabaseField(defaultValue = "0")
	private int updataFlg = 0;
	
	/**
	 * It has no annotation and is not parcelled, so any copy loaded from the table or rebuilt from
	 * a Parcel starts at -1.
	 */
	private int pidx = -1;

	public int getUpdataFlg() {
		return updataFlg;
	}

	public void setUpdataFlg(int updataFlg) {
		this.updataFlg = updataFlg;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public long getSortIndex() {
		return SortIndex;
	}

	public void setSortIndex(long sortIndex) {
		SortIndex = sortIndex;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public int getShowStyle() {
		return ShowStyle;
	}

	public void setShowStyle(int showStyle) {
		ShowStyle = showStyle;
	}

	public ClassifyInfo() {
	}
	
	public static Parcelable.Creator<ClassifyInfo> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(Id);
		dest.writeString(Name);
		dest.writeLong(SortIndex);
		dest.writeString(Type);
		dest.writeInt(ShowStyle);
		dest.writeInt(updataFlg);
	}
	
	/**
	 * createFromParcel reads the fields in the order writeToParcel wrote them. A changed order or
	 * type on either side would corrupt every following field.
	 */
	public static final Parcelable.Creator<ClassifyInfo> CREATOR = new Creator<ClassifyInfo>() {  
        public ClassifyInfo[] newArray(int size) {  
            return new ClassifyInfo[size];  
        }  

        public ClassifyInfo createFromParcel(Parcel source) {  
        	ClassifyInfo data=new ClassifyInfo();  
            data.Id=source.readLong();
            data.Name=source.readString();  
            data.SortIndex=source.readLong();
            data.Type=source.readString();
            data.ShowStyle=source.readInt(); 
            data.updataFlg = source.readInt();
            return data;  
        }  
	};  
	
}
