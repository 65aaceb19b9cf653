/*
 * Holds one column entry (name, id, navigation flag, order number and display style) with ORMLite
 * field annotations and Parcel support. writeToParcel and the protected Parcel constructor must
 * keep the same field order.
 */
package com.raltetix.news.harb.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class BaseColumn implements Parcelable{
	@DatabaseField
	private String ColumnName;
	/**
	 * Id is the primary key supplied by the caller, not generated.
	 */
	@DatabaseField(id = true)
	private long Id;
	@DatabaseField
	private boolean IsNavi;
	@DatabaseField
	private long OrderNo;
	@DatabaseField
	private int ShowStyle;
	
	public BaseColumn(){
		
	}

	public String getColumnName() {
		return ColumnName;
	}

	public void setColumnName(String columnName) {
		ColumnName = columnName;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public int getShowStyle() {
		return ShowStyle;
	}

	public void setShowStyle(int showStyle) {
		ShowStyle = showStyle;
	}

	public boolean isIsNavi() {
		return IsNavi;
	}

	public void setIsNavi(boolean isNavi) {
		IsNavi = isNavi;
	}

	public long getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(long orderNo) {
		OrderNo = orderNo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ColumnName);
		dest.writeLong(Id);
		// The boolean travels as an int, where 1 means true. The constructor treats any other
		// value as false.
		dest.writeInt(IsNavi ? 1 : 0);
		dest.writeLong(OrderNo);
		dest.writeInt(ShowStyle);
	}
	
	/**
	 * Reads ColumnName, Id, IsNavi, OrderNo and ShowStyle in the order writeToParcel wrote them.
	 */
	protected BaseColumn(Parcel in) {
		this.ColumnName = in.readString();
		this.Id = in.readLong();
		this.IsNavi = in.readInt() == 1;
		this.OrderNo = in.readLong();
		this.ShowStyle = in.readInt();
	}
}
