/*
 * Shop detail reply made of two nested objects, Merchants for the shop itself and Comment for one
 * review, plus the review count, sale prices and a favourite flag on the outer object. Everything
 * is read through getters and nothing here sets values, so any field never filled in keeps its
 * Java default of null, 0 or false.
 */
package com.raltetix.news.harb.net.data;

/**
 * 商户详情
 */
public class ShopDetailResult {
	/**
	 * Null when no shop object was filled in; check it before reading the name or address.
	 */
	private Merchants Merchants;
	private Comment Comment;// 最新一条点评
	/**
	 * Total review count, separate from the single Comment held here.
	 */
	private int CommentsCount;
	private String Sales_Title;// 优惠
	/**
	 * Sale prices are kept as text, unlike AvgConsumption, which is a float.
	 */
	private String Sales_Now;
	private String Sales_Old;
	private boolean IsExsits;// 已收藏
	private String MerchantsImage;

	public Merchants getMerchants() {
		return Merchants;
	}

	public Comment getComment() {
		return Comment;
	}

	public int getCommentsCount() {
		return CommentsCount;
	}

	public String getSales_Title() {
		return Sales_Title;
	}

	public String getSales_Now() {
		return Sales_Now;
	}

	public String getSales_Old() {
		return Sales_Old;
	}

	public boolean isIsExsits() {
		return IsExsits;
	}

	public String getMerchantsImage() {
		return MerchantsImage;
	}

	public static class Merchants {
		private String Name;
		private String Image;
		private int Grade;
		private float AvgConsumption;
		private String Address;
		private String Tel;
		private String Detail;
		private String TrafficInformation;
		private String BusinessHours;
		/**
		 * Coordinates are doubles here, whereas the request params carry GPS values as Strings.
		 */
		private double GPS_X;
		private double GPS_Y;

		public String getName() {
			return Name;
		}

		public String getImage() {
			return Image;
		}

		public int getGrade() {
			return Grade;
		}

		public float getAvgConsumption() {
			return AvgConsumption;
		}

		public String getAddress() {
			return Address;
		}

		public String getTel() {
			return Tel;
		}

		public String getDetail() {
			return Detail;
		}

		public String getTrafficInformation() {
			return TrafficInformation;
		}

		public String getBusinessHours() {
			return BusinessHours;
		}

		public double getGPS_X() {
			return GPS_X;
		}

		public double getGPS_Y() {
			return GPS_Y;
		}
	}

	public static class Comment {
		private int TypeValue;
		private int TableIndex;
		private int FlowIdx;
		private int Value;// 评分
		private String Uid;
		/**
		 * Spend as a float, whereas PublishCommentParam sends Expense as a String.
		 */
		private float Expense;
		private String PostDate;
		private String Detail;

		public int getTypeValue() {
			return TypeValue;
		}

		public int getTableIndex() {
			return TableIndex;
		}

		public int getFlowIdx() {
			return FlowIdx;
		}

		public int getValue() {
			return Value;
		}

		public String getUid() {
			return Uid;
		}

		public float getExpense() {
			return Expense;
		}

		public String getPostDate() {
			return PostDate;
		}

		public String getDetail() {
			return Detail;
		}
	}
}
