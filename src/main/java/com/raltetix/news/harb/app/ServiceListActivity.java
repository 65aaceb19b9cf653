/*
 * Hosts the screen opened from the service grid. It reads the service id and name from the
 * starting intent and places a NewsFragment in the front layout and a ColumnFragment in the right
 * layout, both marked with the service module id. Column changes from the right side are passed to
 * the front fragment, and then the front layout is shown.
 */
package com.raltetix.news.harb.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.ClassifyInfo;

public class ServiceListActivity extends SlidingActivity implements ColumnSwitch {
	private int mServiceId;
	private String mServiceName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.service_list_layout);

        // The id is -1 when the intent carries no service id.
        mServiceId = getIntent().getIntExtra("INTENT_SERVICE_ID", -1);
		mServiceName = getIntent().getStringExtra("INTENT_SERVICE_NAME");
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		Fragment leftFragment = new NewsFragment();
		Bundle argsNews = new Bundle();
		argsNews.putInt("EXTRA_MODULE_ID", R.id.service_module);
		argsNews.putString("INTENT_SERVICE_NAME", mServiceName);
		leftFragment.setArguments(argsNews);
		transaction.replace(R.id.front_layout, leftFragment);

		Fragment rightFragment = new ColumnFragment();
		Bundle args = new Bundle();
		args.putInt("EXTRA_MODULE_ID", R.id.service_module);
		args.putInt("INTENT_SERVICE_ID", mServiceId);
		rightFragment.setArguments(args);
		transaction.replace(R.id.right_layout, rightFragment);
		transaction.commit();
    }

	@Override
	public void onBackPressed() {
		// Back first returns to the front layout; the activity closes only when the front layout
		// is already showing.
		if (!isFrontShow()) {
			showFrontLayout();
		}
		else {
			finish();
		}
	}

	@Override
	public void switchColumn(ClassifyInfo newColumn, ClassifyInfo preColumn, int... data) {
		// A null column detaches the right fragment and falls back to a column whose id is the
		// service id. The data varargs are not passed on to the front fragment.
		if (newColumn == null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			transaction.detach(mFragmentManager.findFragmentById(R.id.right_layout));
			transaction.commit();
			newColumn = new ClassifyInfo();
			newColumn.setId(mServiceId);
		}
		Fragment fragment = mFragmentManager.findFragmentById(R.id.front_layout);
        if (fragment instanceof ColumnSwitch)
            ((ColumnSwitch)fragment).switchColumn(newColumn, preColumn);
		showFrontLayout();
	}
	
	public String getServiceName() {
		return mServiceName;
	}
}
