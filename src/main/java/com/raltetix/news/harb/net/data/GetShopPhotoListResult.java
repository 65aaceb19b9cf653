/*
 * One page of ShopPhoto entries, with the record count, page count and message. ShopPhoto stores
 * ints for its own index, a merchant index, a view count, a user index and a classify index. It
 * stores Strings for the image, the post date and the detail text, all set and read through plain
 * accessors.
 */
package com.raltetix.news.harb.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取商户图片列表
 */
public class GetShopPhotoListResult {

	private int RecordsetCount;
	private int AllPage ;
	private String Message;
	/**
	 * Created empty at construction, so a page with no photos and a result that was never filled
	 * look the same: both have size 0.
	 */
	private List<ShopPhoto> Data=new ArrayList<ShopPhoto>();
	
	
	public int getRecordsetCount() {
		return RecordsetCount;
	}
	public void setRecordsetCount(int recordsetCount) {
		RecordsetCount = recordsetCount;
	}
	public int getAllPage() {
		return AllPage;
	}
	public void setAllPage(int allPage) {
		AllPage = allPage;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public List<ShopPhoto> getData() {
		return Data;
	}
	public void setData(List<ShopPhoto> data) {
		Data = data;
	}


	/**
	 * ShopPhoto is not static, so each entry needs an enclosing GetShopPhotoListResult to be
	 * created, for example result.new ShopPhoto(). The plain constructor cannot be called without
	 * an outer instance.
	 */
	public class ShopPhoto{
		
		private int  Idx;
		
    	private   int  Merchants_Idx ;
    	
    	private String Image ;

    	/**
    	 * Kept as a raw String; no date parsing happens here.
    	 */
    	private String PostDate ;
    	
    	/**
    	 * Held in an int, so the largest value it can store is 2147483647.
    	 */
    	private int ViewCount ;
    
    	private String Detail ;
    	
    	private int UserInfo_Idx;
    	
    	private int Classify_Idx;

		public int getIdx() {
			return Idx;
		}

		public void setIdx(int idx) {
			Idx = idx;
		}

		public int getMerchants_Idx() {
			return Merchants_Idx;
		}

		public void setMerchants_Idx(int merchants_Idx) {
			Merchants_Idx = merchants_Idx;
		}

		public String getImage() {
			return Image;
		}

		public void setImage(String image) {
			Image = image;
		}

		public String getPostDate() {
			return PostDate;
		}

		public void setPostDate(String postDate) {
			PostDate = postDate;
		}

		public int getViewCount() {
			return ViewCount;
		}

		public void setViewCount(int viewCount) {
			ViewCount = viewCount;
		}

		public String getDetail() {
			return Detail;
		}

		public void setDetail(String detail) {
			Detail = detail;
		}

		public int getUserInfo_Idx() {
			return UserInfo_Idx;
		}

		public void setUserInfo_Idx(int userInfo_Idx) {
			UserInfo_Idx = userInfo_Idx;
		}

		public int getClassify_Idx() {
			return Classify_Idx;
		}

		public void setClassify_Idx(int classify_Idx) {
			Classify_Idx = classify_Idx;
		}
    	
    	
    	
	}
	
	
	
}
