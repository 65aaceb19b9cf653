/*
 * Holds one web image: its source address in ImageSrc and its alt or title text in
 * ImageAltOrTitle. Both stay null until set.
 */
package com.raltetix.news.harb.data;

public class GetWebNewsPhotoResult {
	
	private String ImageSrc;
	
	private String ImageAltOrTitle;

	public String getImageSrc() {
		return ImageSrc;
	}

	public void setImageSrc(String imageSrc) {
		ImageSrc = imageSrc;
	}

	public String getImageAltOrTitle() {
		return ImageAltOrTitle;
	}

	public void setImageAltOrTitle(String imageAltOrTitle) {
		ImageAltOrTitle = imageAltOrTitle;
	}
}
