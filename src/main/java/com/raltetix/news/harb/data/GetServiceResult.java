/*
 * Pairs a list of Article items with a list of Service links; both lists stay null until set.
 */
package com.raltetix.news.harb.data;

import java.util.List;

public class GetServiceResult {
	
	/**
	 * The field named Article holds Article items; in expressions the bare name means this field.
	 */
	private List<Article> Article;
    private List<Service> ServiceLink;
    
    
	public List<com.raltetix.news.harb.data.Article> getArticle() {
		return Article;
	}
	public void setArticle(List<com.raltetix.news.harb.data.Article> article) {
		Article = article;
	}
	public List<Service> getServiceLink() {
		return ServiceLink;
	}
	public void setServiceLink(List<Service> serviceLink) {
		ServiceLink = serviceLink;
	}
	
}
