/*
 * Hosts three panes: navigation on the left, the module content in front, and an optional column
 * list on the right. switchModule builds the front and right fragments for a module and swaps both
 * in one transaction. Column choices are forwarded to the front fragment. Back first reveals the
 * front pane and only then exits.
 */
package com.raltetix.news.harb.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.task.UpdateApkProc;

/**
 * 主画面：左侧导航、中间模块、右侧栏目
 */
public class MainActivity extends SlidingActivity implements ModuleSwitch, ColumnSwitch {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Added here so that toNewsActivity can later find a NaviFragment in left_layout.
		mFragmentManager.beginTransaction().replace(R.id.left_layout, new NaviFragment()).commit();
		if (getIntent().getBooleanExtra("INTENT_CHECK_UPDATE", false)) {
			// Runs only when the launching intent asks for an update check.
			new UpdateApkProc(mApplication).execute();
		}
	}

	@Override
	public void switchModule(int currModule, int switchModule) {
		Fragment front;
		Fragment right = null;
		if (currModule == R.id.service_module) {
			front = new ServiceFragment();
		} else if (currModule == R.id.square_module) {
			front = new SquareFragment();
			right = newColumnFragment(currModule, R.id.data_get_shop, 0, 0);
		} else if (currModule == R.id.mine_module) {
			front = new MineFragment();
		} else {
			// 新闻、视频、投票
			front = new NewsFragment();
			Bundle args = new Bundle();
			args.putInt("EXTRA_MODULE_ID", currModule);
			front.setArguments(args);
			// Vote uses the news fragment but has no column list.
			if (currModule != R.id.vote_module) {
				right = newColumnFragment(currModule, R.id.data_get_shop, 0, 0);
			}
		}
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.front_layout, front);
		Fragment oldRight = mFragmentManager.findFragmentById(R.id.right_layout);
		if (right != null) {
			transaction.replace(R.id.right_layout, right);
		} else if (oldRight != null) {
			transaction.remove(oldRight);
		}
		transaction.commit();
		// Every module switch brings the front pane into view.
		showFrontLayout();
	}

	/**
	 * 广场的栏目：商家或信息、城市
	 */
	public void switchSquareModule(int moduleId, int dataId, int cityId, int nid) {
		mFragmentManager.beginTransaction()
				.replace(R.id.right_layout, newColumnFragment(moduleId, dataId, cityId, nid)).commit();
	}

	/**
	 * The city and nid arguments are 0 for the default column lists built in switchModule.
	 */
	private Fragment newColumnFragment(int moduleId, int dataId, int cityId, int nid) {
		Fragment fragment = new ColumnFragment();
		Bundle args = new Bundle();
		args.putInt("EXTRA_MODULE_ID", moduleId);
		args.putInt("EXTRA_DATA_ID", dataId);
		args.putInt("INTENT_CITY_ID", cityId);
		args.putInt("INTENT_NID", nid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void switchColumn(ClassifyInfo current, ClassifyInfo previous, int... nid) {
		Fragment fragment = mFragmentManager.findFragmentById(R.id.front_layout);
		// A null current category or a front fragment that is not a ColumnSwitch is ignored, but
		// the front pane is still shown.
		if (current != null && fragment instanceof ColumnSwitch) {
			((ColumnSwitch) fragment).switchColumn(current, previous, nid);
		}
		showFrontLayout();
	}

	/**
	 * 注销后回到新闻
	 */
	public void toNewsActivity() {
		// Selecting news in the navigation is done separately so the left pane matches the front
		// pane.
		switchModule(R.id.news_module, R.id.mine_module);
		((NaviFragment) mFragmentManager.findFragmentById(R.id.left_layout)).setSelectedModule(R.id.news_module);
	}

	@Override
	public void onBackPressed() {
		if (!isFrontShow()) {
			showFrontLayout();
		} else {
			finish();
		}
	}
}
