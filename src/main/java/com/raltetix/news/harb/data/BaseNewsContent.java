/*
 * Carries one news item's text, metadata and related items, and is Serializable. Its annotated
 * fields let ORMLite map it to columns. The String Id serves as the key, and the remaining columns
 * hold source, publish time, type, title, description, content and last update time.
 */
package com.raltetix.news.harb.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class BaseNewsContent implements Serializable {

	private static final long serialVersionUID = -1629253269251856911L;
	/**
	 * The key is a String, so ids are compared as text.
	 */
	@DatabaseField(id = true)
	private String Id;
	@DatabaseField
	private String NewsSource;
	/**
	 * No DatabaseField annotation, so ORMLite neither stores nor loads this list. It survives only
	 * through setRelativeNews or Java serialization.
	 */
	private List<News> RelativeNews;
	/**
	 * Times are kept as raw strings. No date parsing happens here.
	 */
	@DatabaseField
	private String PublishDateTime;
	@DatabaseField
	private int NewsType;
	@DatabaseField
	private String Title;
	@DatabaseField
	private String Description;
	@DatabaseField
	private String Content;
	@DatabaseField
	private String LastUpdateTime;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getNewsSource() {
		return NewsSource;
	}

	public void setNewsSource(String newsSource) {
		NewsSource = newsSource;
	}

	public String getPublishDateTime() {
		return PublishDateTime;
	}

	public void setPublishDateTime(String publishDateTime) {
		PublishDateTime = publishDateTime;
	}

	public int getNewsType() {
		return NewsType;
	}

	public void setNewsType(int newsType) {
		NewsType = newsType;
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

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	public List<News> getRelativeNews() {
		return RelativeNews;
	}

	public void setRelativeNews(List<News> relativeNews) {
		RelativeNews = relativeNews;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
