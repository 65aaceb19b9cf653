/*
 * Base for the app's fragment activities. It registers each activity in the application's list for
 * its whole lifetime and hands out one lazily opened ORMLite helper per activity. The helper is
 * released once in onDestroy. checkUid reacts to a server flag showing that the session was taken
 * over elsewhere.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * 【概要】 Activity的基类：数据库、Fragment管理、Activity列表
 */
public class BaseActivity extends FragmentActivity {

	protected AheadNews2Application mApplication;
	protected FragmentManager mFragmentManager;
	/**
	 * Non-null only after getHelper, so onDestroy releases exactly once and only when it was
	 * acquired.
	 */
	private DatabaseHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (AheadNews2Application) getApplication();
		// Removed again in onDestroy; the list stays in step with the live activities.
		mApplication.mActivityList.add(this);
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.mActivityList.remove(this);
		if (mHelper != null) {
			OpenHelperManager.releaseHelper();
			mHelper = null;
		}
	}

	public DatabaseHelper getHelper() {
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mHelper;
	}

	/**
	 * Only the exact string "false" clears the stored login and offers a jump to LoginActivity;
	 * any other value does nothing.
	 */
	public void checkUid(String flg) {
		if (flg.equals("false")) {
			AppContents.getUserInfo().clearLoginInfo();
			new AlertDialog.Builder(this).setTitle("你的账号已在别处登入，是否要重新登入？")
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(BaseActivity.this, LoginActivity.class));
							dialog.dismiss();
						}
					}).create().show();
		}
	}
}
