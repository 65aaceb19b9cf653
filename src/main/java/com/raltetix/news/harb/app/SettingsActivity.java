/*
 * Shows the settings screen and binds each row to an action. Two image toggles flip preferences in
 * AppContents: loading photos only on Wi-Fi, and the pull service. Each toggle's icon reflects the
 * stored value. A confirmed cache clear wipes cached files and the helper's database tables, sets
 * the news and photo "clear top" flags, and refreshes the shown cache size. The other rows open
 * the feedback, guide, about and share screens. Closing, whether by back or the close icon, plays
 * the same push-down animation.
 */
package com.raltetix.news.harb.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.util.CommonUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.math.BigDecimal;

public class SettingsActivity extends SlipRightActivity {

    private ImageView mImageNetwork, mImagePopelling, mImageClose;
    private RelativeLayout mTablePrompt, mTableIdea, mTableGuide, mTableAbout;
    private TextView mTextMag;
    private RelativeLayout mLinearLayoutShare;

    @Override
    public void onBackPressed() {

        // overridePendingTransition has to follow finish so the closing animation applies to this
        // exit.
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        find();
        EventHandling();
    }

    public void find() {
        mImageClose = (ImageView) findViewById(R.id.setting_delete);
        mImageNetwork = (ImageView) findViewById(R.id.setting_network);
        mImagePopelling = (ImageView) findViewById(R.id.setting_popelling);
        mTablePrompt = (RelativeLayout) findViewById(R.id.setting_prompt);
        mTableIdea = (RelativeLayout) findViewById(R.id.setting_idea);
        mTableGuide = (RelativeLayout) findViewById(R.id.setting_guide);
        mTableAbout = (RelativeLayout) findViewById(R.id.setting_about);
        mTextMag = (TextView) this.findViewById(R.id.setting_mesg);
        mLinearLayoutShare = (RelativeLayout) findViewById(R.id.setting_share);

    }

    public void EventHandling() {

        // Icons mirror stored preferences: setting_ider means enabled and setting_tdog means
        // disabled. operate keeps the same mapping when flipping.
        if (AppContents.getPreferences().isLoadPhotoOnlyWifi()) {
            mImageNetwork.setBackgroundResource(R.drawable.setting_ider);
        } else {
            mImageNetwork.setBackgroundResource(R.drawable.setting_tdog);
        }

        if (AppContents.getPreferences().isPullService()) {
            mImagePopelling.setBackgroundResource(R.drawable.setting_ider);
        } else {
            mImagePopelling.setBackgroundResource(R.drawable.setting_tdog);
        }
        // The label shows the cache size from fetch with an " M" suffix.
        mTextMag.setText(fetch() + " M");
        mImageClose.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        mImageNetwork.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                operate(v);
            }
        });
        mImagePopelling.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                operate(v);
            }
        });
        mTablePrompt.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // A cache clear needs confirmation; the negative button only dismisses.
                AlertDialog.Builder Adialog = new AlertDialog.Builder(SettingsActivity.this).
                        setTitle("是否清除缓存？").
                        setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).
                        setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the file cache and then the helper's tables. It sets both
                                // clear-top flags and recomputes the size, so the label updates at
                                // once.
                                CommonUtils.cleanCache();

                                getHelper().delTable(getHelper().getReadableDatabase(), getHelper().getConnectionSource());

                                AppContents.getPreferences().setClearNewsTop(true);
                                AppContents.getPreferences().setClearPhotoTop(true);

                                mTextMag.setText(fetch() + " M");
                                dialog.dismiss();

                            }
                        });
                Adialog.create().show();
            }
        });
        mTableIdea.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent it = new Intent(SettingsActivity.this, FeedBackActivity.class);
                startActivity(it);

            }
        });
        mTableGuide.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent(SettingsActivity.this, BeginnersGuideActivity.class);
                // Guide and about are started for a result with request code 0.
                startActivityForResult(it, 0);
            }
        });
        mTableAbout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivityForResult(it, 0);
            }
        });
        mLinearLayoutShare.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                Intent it = new Intent(SettingsActivity.this, ShareSettingActivity.class);
                startActivity(it);

            }
        });
    }

    /**
     * Dispatches on the identity of the clicked view. Each branch reads the preference, stores its
     * opposite and swaps the icon to match; any other view does nothing.
     */
    protected void operate(View v) {
        if (v == mImageNetwork) {
            if (AppContents.getPreferences().isLoadPhotoOnlyWifi()) {
                mImageNetwork.setBackgroundResource(R.drawable.setting_tdog);
                AppContents.getPreferences().setLoadPhotoOnlyWifi(false);
            } else {
                mImageNetwork.setBackgroundResource(R.drawable.setting_ider);
                AppContents.getPreferences().setLoadPhotoOnlyWifi(true);
            }
        } else if (v == mImagePopelling) {

            if (AppContents.getPreferences().isPullService()) {
                mImagePopelling.setBackgroundResource(R.drawable.setting_tdog);
                AppContents.getPreferences().setPullService(false);
            } else {
                AppContents.getPreferences().setPullService(true);
                mImagePopelling.setBackgroundResource(R.drawable.setting_ider);
            }

        }

    }

    // cache size in megabytes, rounded to two decimals
    private String fetch() {
        // Bytes are divided by 1024 twice and rounded half-up to two decimals. For example,
        // 1,500,000 bytes gives 1.4305… MB, shown as "1.43", and 3,670,016 bytes gives 3.5, shown
        // as "3.5" because trailing zeros are dropped. A zero or negative size gives "0".
        String s;
        if (CommonUtils.getCacheSize() > 0) {
            Double Value = Double.valueOf(String.valueOf(CommonUtils.getCacheSize())) / 1024 / 1024;
            double cache = new BigDecimal(Value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            s = String.valueOf(cache);
        } else {
            s = "0";
        }
        return s;
    }


}
