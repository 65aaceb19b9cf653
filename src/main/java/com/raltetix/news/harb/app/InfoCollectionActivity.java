/*
 * Shows the user's saved favourite items from the local database in a pull-to-refresh list,
 * reloading them each time the screen resumes. onCreate looks up the views and then wires them up,
 * and onResume fills mInfoList through getLocalData. The inner adapter renders rows straight from
 * that shared list. An edit toggle in the title bar reveals per-row delete buttons, which remove
 * the entry from both the database and the list. Tapping a row opens the detail screen with the
 * whole list and the tapped position.
 */
package com.raltetix.news.harb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.SquareInfo;
import com.raltetix.news.harb.db.dao.FavoriteInfoDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InfoCollectionActivity extends SlipRightActivity {

    private TitleBar mTitleBar;
    private MyRefreshListView mInfoListView;
    private MyInfoListAdapter mInfoAdapter;
    /**
     * Shared by the adapter, the click handlers and getLocalData. It is created as an ArrayList,
     * so the cast to ArrayList when starting the detail screen holds.
     */
    private List<SquareInfo> mInfoList = new ArrayList<SquareInfo>();
    private CacheImageLoader mImageLoader;
    private ImageView mNoData;
    /**
     * Edit-mode flag read by the adapter on every getView call. It is false until the title button
     * is pressed.
     */
    private Boolean mFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);
        // findViews must run first, because initViews uses the fields it assigns.
        findViews();
        initViews();
    }

    /**
     * Rebuilds the list from every stored favourite. If the query throws, the list stays empty and
     * the no-data image is shown.
     */
    private void getLocalData(){
        mInfoList.clear();
        try {
            FavoriteInfoDao favoriteInfoDao = new FavoriteInfoDao(getHelper());
            mInfoList.addAll(favoriteInfoDao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Ends any running header refresh and then turns pull-to-refresh off, so the list can only
        // be reloaded by resuming the screen.
        mInfoListView.onRefreshHeaderComplete();
        mInfoListView.setPullRefreshEnable(false);

        if (mInfoList.size() > 0) {
            mNoData.setVisibility(View.GONE);
        } else{
            mNoData.setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        mImageLoader = new CacheImageLoader(this);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mInfoListView = (MyRefreshListView) findViewById(R.id.news_list);
        mNoData = (ImageView) findViewById(R.id.no_data_2);
    }

    private void initViews() {
        mTitleBar.setTitle("分类信息");
        mTitleBar.setOnBackClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                finish();
            }
        });

        // The button label alternates between this text and the "done" text as edit mode is
        // toggled below.
        mTitleBar.setButtonText("编辑");

        // Toggles edit mode, which shows the delete button on each item
        mTitleBar.setOnButtonClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mFlg == false) {
                    mFlg = true;
                    // Notifying the adapter makes every visible row run getView again, which shows
                    // or hides its delete button from mFlg.
                    mInfoAdapter.notifyDataSetChanged();
                    mTitleBar.setButtonText("完成");

                } else {
                    mFlg = false;
                    mInfoAdapter.notifyDataSetChanged();
                    mTitleBar.setButtonText("编辑");
                }
            }
        });


        // This only fires if a header refresh is somehow started, since getLocalData disables pull
        // refresh.
        mInfoListView.setOnRefreshHeaderListener(new OnRefreshListener() {
            @Override
            public void onRefresh(boolean... isHeader) {
                getLocalData();
            }
        });


        mInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SquareInfo data = (SquareInfo) parent.getItemAtPosition(position);
                android.content.Intent intent = new Intent(InfoCollectionActivity.this, InfoDetailActivity.class);
                intent.putExtra("INTENT_INFO_ID", data.getIdx());
                intent.putExtra("INTENT_INFO_POSITION", position);
                // The detail screen gets the tapped item's id and position and the whole list, so
                // it can locate the item within the list.
                intent.putParcelableArrayListExtra("INTENT_INFO_DATA", (ArrayList<? extends Parcelable>) mInfoList);
                startActivity(intent);
            }
        });

        // The adapter is created here, before onResume runs, so the notifyDataSetChanged call
        // there has an adapter to notify.
        mInfoAdapter = new MyInfoListAdapter();
        mInfoListView.setAdapter(mInfoAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, so the list always reflects the
        // current database contents.
        getLocalData();
        mInfoAdapter.notifyDataSetChanged();
    }



    private class MyInfoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public SquareInfo getItem(int i) {
            return mInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id. Ids are not stable after a row is deleted.
            return i;
        }

        @Override
        public View getView(int positon, View view, ViewGroup viewGroup) {
            // Captures the position at bind time for the delete listener. After a removal,
            // notifyDataSetChanged rebinds the rows, so each listener gets its new position.
            final int id=positon;
            // Recycled rows keep their ViewHolder in the tag, so the child lookups only happen
            // when a row is first inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.news_item, viewGroup, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) view.findViewById(R.id.news_image);
                viewHolder.title = (TextView) view.findViewById(R.id.news_title);
                viewHolder.detail = (TextView) view.findViewById(R.id.news_description);
                viewHolder.delete = (Button) view.findViewById(R.id.news_item_delete);
                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            SquareInfo data = getItem(positon);
            viewHolder.title.setText(data.getTitle());
            viewHolder.detail.setText(data.getDetail());

            if (data.getImage() != null && data.getImage().length() > 0) {
                viewHolder.image.setVisibility(View.VISIBLE);
                // Placing the default picture first keeps a recycled row from showing its previous
                // bitmap while the new one loads.
                viewHolder.image.setImageResource(R.drawable.default_image);
                // Load the thumbnail variant of the image
                mImageLoader.loadImage(data.getImage().replace(".jpg", "_small.jpg"), viewHolder.image, true, new ImageLoader.OnLoadListener() {
                    @Override
                    public void onLoad(Bitmap bitmap, View view) {
                        ImageView imageView = (ImageView) view;
                        // The callback receives the target view, casts it back to an ImageView and
                        // puts the loaded bitmap on it.
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }

            if (mFlg == true){
                viewHolder.delete.setVisibility(View.VISIBLE);
            }else{
                viewHolder.delete.setVisibility(View.GONE);
            }

            // A fresh listener is attached on every bind, replacing the one from the row's
            // previous position.
            viewHolder.delete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View view) {
                    try {
                        FavoriteInfoDao favoriteInfoDao = new FavoriteInfoDao(getHelper());
                        // The DAO deletes by the item's idx converted to a string. The in-memory
                        // list is then trimmed at the same position, and the adapter refreshes the
                        // rows.
                        favoriteInfoDao.deleteById(String.valueOf(mInfoList.get(id).getIdx()));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    mInfoList.remove(id);
                    mInfoAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView title;
            public TextView detail;
            public Button delete;
        }
    }

    /**
     * Sends an action record through ActionTask, combining the current user id, the device
     * location and IP, and the telephony device id with the given article id, image flag and
     * title. The same id fills both the article and table fields.
     */
    private void action(String IsImage,String mId,String mShopName) {
        ActionParam actionParam = new ActionParam();
        actionParam.setUidx(AppContents.getUserInfo().getUserId());
        actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
        actionParam.setTokenId(getTelephonyDeviceId());
        actionParam.setActionType("01");
        actionParam.setArticleIdx(mId);
        actionParam.setIsImage(IsImage);
        actionParam.setTitle(mShopName);
        actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
        actionParam.setModelIdx("04");
        actionParam.setTableIdx(mId);

        new ActionTask(this).execute(actionParam);
    }

    // Returns the device id, or a zero-filled placeholder when none is available
    private String getTelephonyDeviceId() {
        String deviceId;
        // getDeviceId is called once for the null check and again to read the value.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm.getDeviceId() != null) {
            deviceId = tm.getDeviceId();
        } else {
            deviceId = "000000000000000";
        }
        return deviceId;
    }

}
