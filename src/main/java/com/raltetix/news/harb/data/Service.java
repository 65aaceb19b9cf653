/*
 * Read-only service entry; IsUrl is a string, not a boolean.
 */
package com.raltetix.news.harb.data;

/**
 * 服务入口
 */
public class Service {
	private int Id;
	private String Detail;// 名称
	private String Url;
	private String IsUrl;// "false": 服务列表 其他: 打开Url
	private String ImageFile;

	public int getId() {
		return Id;
	}

	public String getDetail() {
		return Detail;
	}

	public String getUrl() {
		return Url;
	}

	public String getIsUrl() {
		return IsUrl;
	}

	public String getImageFile() {
		return ImageFile;
	}
}
