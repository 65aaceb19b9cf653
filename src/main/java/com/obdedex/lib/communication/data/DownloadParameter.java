/*
 * Plain holder for the two paths that DownloadAccessor.download reads. The body is written to the
 * temp path, then renamed to the save path; neither path is checked here.
 */
package com.obdedex.lib.communication.data;

// 下载时的临时文件和保存文件路径
public class DownloadParameter {
	private String mTempFilePath;
	private String mSaveFilePath;

	public String getTempFilePath() {
		return mTempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		mTempFilePath = tempFilePath;
	}

	public String getSaveFilePath() {
		return mSaveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		mSaveFilePath = saveFilePath;
	}
}
