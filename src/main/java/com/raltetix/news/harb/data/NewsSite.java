/*
 * Holds site-wide settings parsed from XML, where XStream maps the element aliased
 * MobileNewsSiteDto onto these fields by their exact capitalised names. XStream reads and writes
 * the fields directly, so the accessors take no part in that mapping and renaming a field changes
 * the element it binds to.
 */
package com.raltetix.news.harb.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("MobileNewsSiteDto")
public class NewsSite {
	private String LastUpdateTime;
	private String AboutInfo;
	private String AppName;
	private String RentCode;
	/**
	 * A primitive, so a document without this element leaves it false rather than null.
	 */
	private boolean IsAllowRegUser;
	private String FileServiceUrl;
	private String DataServiceUrl;
	/**
	 * Defaults to 0 when the element is absent; nothing here limits its range.
	 */
	private int SiteType;
	private String UploadPicType;
	/**
	 * Kept as a raw string; nothing here parses or compares versions.
	 */
	private String Version;

	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	public String getAboutInfo() {
		return AboutInfo;
	}

	public void setAboutInfo(String aboutInfo) {
		AboutInfo = aboutInfo;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getRentCode() {
		return RentCode;
	}

	public void setRentCode(String rentCode) {
		RentCode = rentCode;
	}

	public boolean isIsAllowRegUser() {
		return IsAllowRegUser;
	}

	public void setIsAllowRegUser(boolean isAllowRegUser) {
		IsAllowRegUser = isAllowRegUser;
	}

	public String getFileServiceUrl() {
		return FileServiceUrl;
	}

	public void setFileServiceUrl(String fileServiceUrl) {
		FileServiceUrl = fileServiceUrl;
	}

	public String getDataServiceUrl() {
		return DataServiceUrl;
	}

	public void setDataServiceUrl(String dataServiceUrl) {
		DataServiceUrl = dataServiceUrl;
	}

	public int getSiteType() {
		return SiteType;
	}

	public void setSiteType(int siteType) {
		SiteType = siteType;
	}

	public String getUploadPicType() {
		return UploadPicType;
	}

	public void setUploadPicType(String uploadPicType) {
		UploadPicType = uploadPicType;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
