/*
 * Same pages as GuideActivity, but the last page just closes this screen.
 */
package com.raltetix.news.harb.app;

/**
 * 设置中的新手引导：再看一遍引导画面，看完后回到设置
 */
public class BeginnersGuideActivity extends GuideActivity {

	@Override
	protected void onGuideEnd() {
		finish();
	}
}
