/*
 * Shows a square screen whose one refreshable list holds either shop entries or classified info
 * entries for the current city, rent code and column, fetched from a web API 20 rows per page.
 * switchData picks the mode and styles the two toggle buttons. switchColumn and rebuildListView
 * attach the matching adapter and start a load. GetSquareListTask fetches a page in the
 * background, then on the UI thread replaces or appends rows and adds or removes the "more"
 * footer. mCurrentResId, mCurrentColumn, mCityId and mRentCode are shared by the task, the
 * adapters, the click handlers and the tracking call, so switchColumn must set a column before any
 * load or item click runs.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.SquareInfo;
import com.raltetix.news.harb.data.SquareShop;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.GetSquareInfoListResult;
import com.raltetix.news.harb.net.data.GetSquareListParam;
import com.raltetix.news.harb.net.data.GetSquareShopListResult;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader.OnLoadListener;
import com.raltetix.news.harb.view.MoreFooter;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements ColumnSwitch through switchColumn. The host must be a MainActivity, because onAttach
 * casts to it and many handlers call its methods.
 */
public class SquareFragment extends BaseFragment implements ColumnSwitch {
    protected AheadNews2Application mApplication;
    private MyRefreshListView mListView;
    private TitleBar mTitleBar;
    private Button mShowShopListBtn;
    private Button mShowInfoListBtn;
    private CacheImageLoader mImageLoader;
    private MyShopListAdapter mShopListAdapter;
    private MyInfoListAdapter mInfoAdapter;
    private MainActivity mMainActivity;
    private MoreFooter mFooter;
    /**
     * Holds R.id.data_get_shop or R.id.data_get_info. The starting value of -1 matches neither, so
     * the first switchData call always applies its styling.
     */
    private int mCurrentResId = -1;
    /**
     * Page count reported by the last successful response. onPostExecute compares it with
     * mCurrentPageIndex to decide whether the footer stays.
     */
    private long mTotalPage;
    /**
     * Number of pages loaded so far in the current list. A header task resets it to 0, and each
     * request asks for this value plus one.
     */
    private int mCurrentPageIndex;
    /**
     * Backing data for MyShopListAdapter. Rows are added only in onPostExecute, so adapter
     * notifications stay on the UI thread.
     */
    private List<SquareShop> mShopList = new ArrayList<SquareShop>();
    /**
     * Backing data for MyInfoListAdapter. The item click handler also passes this list whole to
     * the detail screen.
     */
    private List<SquareInfo> mInfoList = new ArrayList<SquareInfo>();
    /**
     * Sent as the newspaper code idx of each request. It is replaced by the first vararg of
     * switchColumn or by a city activity result.
     */
    private String mRentCode = "0";
    /**
     * Sent as the city id of each request. It stays 0 until onActivityResult accepts a chosen
     * city.
     */
    private long mCityId = 0;
    /**
     * Passed to switchSquareModule. onActivityResult overwrites it whenever a result arrives, with
     * -1 if the extra is absent.
     */
    private int mClassifyNid = 0;
    /**
     * Null until switchColumn runs. The list task, the item click handler and action all
     * dereference it without a check.
     */
    private ClassifyInfo mCurrentColumn;
    private LinearLayout square_foot_bar;
    private ImageButton menuBtn;
    private ImageButton cancelBtn;
    private ImageButton nearbyBtn;
    private ImageButton searchBtn;
    /**
     * The activity's content frame, not a view of this fragment. Guide overlays are added here so
     * they cover the whole content area.
     */
    private FrameLayout mwWindowLayout;
    /**
     * The most recently constructed task. onPostExecute drops results from any older task, and the
     * scroll listener reads its status so only one page request runs at a time.
     */
    private GetSquareListTask mTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.square_layout, container, false);

        mApplication = new AheadNews2Application();

        findViews(view);

        initViews();

        return view;
    }

    private void findViews(View view) {
        mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
        mListView = (MyRefreshListView) view.findViewById(R.id.square_list);
        mShowShopListBtn = (Button) view.findViewById(R.id.show_shoplist);
        mShowInfoListBtn = (Button) view.findViewById(R.id.show_infolist);

        // The footer is only created here. onPostExecute adds it to the list when more pages
        // remain.
        mFooter = new MoreFooter(mMainActivity);
        square_foot_bar = (LinearLayout) view
                .findViewById(R.id.square_foot_bar);
        menuBtn = (ImageButton) view.findViewById(R.id.menu_btn);
        cancelBtn = (ImageButton) view.findViewById(R.id.cancel_btn);
        nearbyBtn = (ImageButton) view.findViewById(R.id.nearby_btn);
        searchBtn = (ImageButton) view.findViewById(R.id.serch_btn);
        // Looked up on the activity window so that showGuide can lay an overlay over the entire
        // content.
        mwWindowLayout = (FrameLayout) mMainActivity.getWindow().findViewById(
                android.R.id.content);

    }

    private void initViews() {
        mImageLoader = new CacheImageLoader(mMainActivity);

        // The classify id starts at a fixed value until a result from the city screen replaces it.
        mClassifyNid = Integer.valueOf("1267");

        // Started from the fragment with request code 0, so the chosen city comes back through
        // this fragment's onActivityResult.
        mTitleBar.setClickableTitle("海安", new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(mMainActivity,
                        SwitchSquareCityActivity.class);
                startActivityForResult(intent, 0);
                mMainActivity.overridePendingTransition(R.anim.push_up_in,
                        R.anim.push_up_out);
            }
        });

        mTitleBar.setOnButtonClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View view) {
                // Toggles the main activity between its right panel and its front layout.
                if (mMainActivity.isRightShow()) {
                    mMainActivity.showFrontLayout();
                } else {
                    mMainActivity.showRightLayout();
                }
            }
        });

        // Starts in shop mode. Passing false skips clearing the list and calling
        // switchSquareModule during view setup.
        switchData(R.id.data_get_shop, false);

        mShowShopListBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                switchData(R.id.data_get_shop, true);
            }
        });

        mShowInfoListBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                switchData(R.id.data_get_info, true);
            }
        });

        // Menu and cancel swap visibility. The foot bar with the nearby and search buttons shows
        // only while the menu button is hidden.
        menuBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                square_foot_bar.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.GONE);
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                square_foot_bar.setVisibility(View.GONE);
                menuBtn.setVisibility(View.VISIBLE);
            }
        });

        nearbyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String x = "";
                String y = "";
                // The device location is expected as "x,y". For example, "120.5,32.5" gives x
                // "120.5" and y "32.5". An empty string or "1,2,3" fails the length check, so both
                // stay empty and the toast is shown.
                if (AppContents.getDeviceInfo().getLocation() != null) {
                    String[] arry = AppContents.getDeviceInfo().getLocation()
                            .split(",");
                    if (arry != null && arry.length == 2) {
                        x = arry[0];
                        y = arry[1];
                    }
                }
                if (x != null && x.length() > 0 && y != null && y.length() > 0) {
                    final Intent intent = new Intent(mMainActivity,
                            SquareNearbyActivity.class);
                    // Column extras are added only once a column has been chosen. Otherwise the
                    // nearby screen starts without them.
                    if (mCurrentColumn != null) {
                        intent.putExtra("mClassifyID", mCurrentColumn.getId());
                        intent.putExtra("mClassifyName",
                                mCurrentColumn.getName());
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(mMainActivity, "未定位成功", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String x = "";
                String y = "";
                if (AppContents.getDeviceInfo().getLocation() != null) {
                    String[] arry = AppContents.getDeviceInfo().getLocation()
                            .split(",");
                    if (arry != null && arry.length == 2) {
                        x = arry[0];
                        y = arry[1];
                    }
                }
                if (x != null && x.length() > 0 && y != null && y.length() > 0) {
                    final Intent intent = new Intent(mMainActivity,
                            SquareSearchActivity.class);
                    // Search also gets the current city and rent code, so it can query the same
                    // scope as this list.
                    intent.putExtra("mCityId", mCityId);
                    intent.putExtra("mRentCode", mRentCode);
                    if (mCurrentColumn != null) {
                        intent.putExtra("mClassifyID", mCurrentColumn.getId());
                        intent.putExtra("mClassifyName",
                                mCurrentColumn.getName());
                    }
                    startActivity(intent);
                } else {
                    Toast.makeText(mMainActivity, "未定位成功", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        initListView();
    }

    private void initListView() {
        // A pull-to-refresh builds a header task. Its constructor resets the page index to 0, so
        // the request asks for page 1 and the rows are replaced, not appended.
        mListView.setOnRefreshHeaderListener(new OnRefreshListener() {
            @Override
            public void onRefresh(boolean... isRefresh) {
                new GetSquareListTask(true).execute();
            }
        });

        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // The count comes from the list's own adapter, which includes any header or
                    // footer rows. For example, if it reports 22, the load starts only once
                    // position 21 is visible and scrolling stops.
                    if (view.getLastVisiblePosition() + 1 == view.getAdapter()
                            .getCount()) {
                        // The footer is present only while more pages remain. The FINISHED check
                        // prevents a second page request while one is still running.
                        if (mListView.getFooterViewsCount() > 0
                                && mTask.getStatus() == AsyncTask.Status.FINISHED) {
                            new GetSquareListTask(false).execute();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row type follows the current mode. getItemAtPosition on the parent maps the
                // position past any header rows to the data item.
                if (mCurrentResId == R.id.data_get_shop) {
                    SquareShop data = (SquareShop) parent
                            .getItemAtPosition(position);
                    // Records a click of type "01" with the row id and name before opening the
                    // detail screen.
                    SquareFragment.this.action("01", data.getIdx(),
                            data.getName());
                    Intent intent = new Intent(mMainActivity,
                            ShopDetailActivity.class);
                    intent.putExtra("INTENT_SHOP_ID", data.getIdx());
                    // Uses mCurrentColumn unchecked, so a click before switchColumn has set a
                    // column throws NullPointerException.
                    intent.putExtra("INTENT_COLUMN_NAME", mCurrentColumn.getName());
                    intent.putExtra("INTENT_COLUMN_ID", mCurrentColumn.getId());
                    startActivity(intent);
                } else if (mCurrentResId == R.id.data_get_info) {
                    SquareInfo data = (SquareInfo) parent
                            .getItemAtPosition(position);
                    SquareFragment.this.action("01", Integer.valueOf(data.getIdx()),
                            data.getTitle());
                    Intent intent = new Intent(mMainActivity,
                            InfoDetailActivity.class);
                    intent.putExtra("INTENT_COLUMN_NAME", mCurrentColumn.getName());
                    intent.putExtra("INTENT_COLUMN_ID", mCurrentColumn.getId());
                    intent.putExtra("INTENT_INFO_ID", data.getIdx());
                    intent.putExtra("INTENT_INFO_POSITION", position);

                    // The whole info list and the tapped position are passed along. The cast holds
                    // because mInfoList is created as an ArrayList.
                    intent.putParcelableArrayListExtra("INTENT_INFO_DATA",
                            (ArrayList<? extends Parcelable>) mInfoList);
                    startActivity(intent);
                }

            }

        });

        // The adapters are created here but attached only by rebuildListView, once switchColumn
        // supplies a column.
        mShopListAdapter = new MyShopListAdapter();
        mInfoAdapter = new MyInfoListAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Refreshes rows that survived from before the view was recreated.
        mShopListAdapter.notifyDataSetChanged();
        mInfoAdapter.notifyDataSetChanged();

        // Only the first guide flag that is set decides the opening image. Each flag is cleared
        // before showing, and the overlay's click handler walks through the flags that remain.
        if (AppContents.getPreferences().ismGuideSquareTableFlg()) {
            AppContents.getPreferences().setmGuideSquareTableFlg(false);
            showGuide(R.drawable.guide_square_table);
        } else if (AppContents.getPreferences().ismGuideWebNewsAddFlg()) {
            AppContents.getPreferences().setmGuideWebNewsAddFlg(false);
            showGuide(R.drawable.guide_web_news_add);
        } else if (AppContents.getPreferences().ismGuideSquareFlg()) {
            AppContents.getPreferences().setmGuideSquareFlg(false);
            showGuide(R.drawable.guide_square);
        }
    }

    /**
     * Clears only the active mode's list, detaches the footer and attaches the matching adapter,
     * then asks the list to load at once. onPostExecute puts the footer back if more pages exist.
     */
    private void rebuildListView() {
        if (mCurrentResId == R.id.data_get_shop) {
            mShopList.clear();
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mFooter);
            }
            mListView.setAdapter(mShopListAdapter);
        } else if (mCurrentResId == R.id.data_get_info) {
            mInfoList.clear();
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mFooter);
            }
            mListView.setAdapter(mInfoAdapter);
        }
        mListView.instantLoad(mMainActivity);
    }

    /**
     * Rebuilds only when the column id changes, or on the first call when preColumn is null.
     * Choosing column 5 while already on 5 keeps the current rows. The rent code from data[0] is
     * applied in either case.
     */
    public void switchColumn(ClassifyInfo newColumn, ClassifyInfo preColumn,
            int... data) {
        if (preColumn == null || newColumn.getId() != preColumn.getId()) {

            mCurrentColumn = newColumn;
            mTitleBar.setButtonText(mCurrentColumn.getName());

            rebuildListView();
        }
        if (data != null && data.length > 0) {
            mRentCode = String.valueOf(data[0]);
        }
    }

    /**
     * Does nothing when resId is already the active mode. The selector color list gives the
     * inactive button its state-dependent text color; if parsing throws, csl stays null.
     */
    private void switchData(int resId, boolean ifUpdateColumns) {
        if (mCurrentResId != resId) {

            XmlPullParser xrp = getResources().getXml(
                    R.color.shop_textcolor_selector);
            ColorStateList csl = null;
            try {
                csl = ColorStateList
                        .createFromXml(this.getResources(), xrp);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            switch (resId) {
            case R.id.data_get_shop:
                // Shop mode highlights the left button and shows the menu button. Info mode
                // highlights the right button and hides both the menu button and the foot bar.
                mCurrentResId = R.id.data_get_shop;
                mShowShopListBtn.setBackgroundResource(R.drawable.shop_left_h);
                mShowShopListBtn.setTextColor(Color.WHITE);
                mShowInfoListBtn
                        .setBackgroundResource(R.drawable.shop_right_selector);
                mShowInfoListBtn.setTextColor(csl);
                square_foot_bar.setVisibility(View.GONE);
                menuBtn.setVisibility(View.VISIBLE);
                break;

            case R.id.data_get_info:
                mCurrentResId = R.id.data_get_info;
                mShowInfoListBtn.setBackgroundResource(R.drawable.shop_right_h);
                mShowInfoListBtn.setTextColor(Color.WHITE);
                mShowShopListBtn
                        .setBackgroundResource(R.drawable.shop_left_selector);
                mShowShopListBtn.setTextColor(csl);
                square_foot_bar.setVisibility(View.GONE);
                menuBtn.setVisibility(View.GONE);
                break;
            default:
                break;
            }

            // True only for user taps on the toggle buttons. The shop rows are cleared and the
            // main activity is told to switch the square module with the new mode, city and
            // classify id.
            if (ifUpdateColumns) {
                mShopList.clear();
                mTitleBar.setButtonHided();
                mMainActivity.switchSquareModule(R.id.square_module,
                        mCurrentResId, (int) mCityId, mClassifyNid);
            }

        }
    }

    /**
     * Binds SquareInfo rows. Item ids are simply positions, and the rows come from mInfoList.
     */
    private class MyInfoListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public SquareInfo getItem(int position) {
            return mInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // 渲染View
                convertView = SquareFragment.this.getLayoutInflater().inflate(
                        R.layout.shop_infor_item, parent, false);
                // 实例化一个ViewHolder
                viewHolder = new ViewHolder();
                // 取得View中的控件
                viewHolder.image = (ImageView) convertView
                        .findViewById(R.id.news_image);

                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.news_title);
                viewHolder.detail = (TextView) convertView
                        .findViewById(R.id.news_description);
                viewHolder.news_icon = (ImageView) convertView
                        .findViewById(R.id.news_icon);
                // 设置Tag
                convertView.setTag(viewHolder);
            } else {
                // 取出Tag中的ViewHolder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The news icon is hidden on every row, including recycled ones.
            viewHolder.news_icon.setVisibility(View.GONE);
            // 通过ViewHolder设置相关参数
            SquareInfo data = getItem(position);
            viewHolder.title.setText(data.getTitle());
            viewHolder.detail.setText(data.getDetail());
            // 封面图
            if (data.getImage() != null && data.getImage().length() > 0) {
                viewHolder.image.setVisibility(View.VISIBLE);

                viewHolder.image.setImageResource(R.drawable.default_image);
                // The thumbnail URL replaces every ".jpg" with "_small.jpg". For example,
                // "a/b.jpg" becomes "a/b_small.jpg", while a URL without ".jpg" is requested
                // unchanged.
                mImageLoader.loadImage(data.getImage().replace(".jpg",
                        "_small.jpg"), viewHolder.image, true,
                        new OnLoadListener() {

                            @Override
                            public void onLoad(Bitmap bitmap, View targetView) {
                                // A failed load leaves the placeholder image in place.
                                if (bitmap != null) {
                                    ImageView imageView = (ImageView) targetView;
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView title;
            public TextView detail;
            public ImageView image;
            public ImageView news_icon;
        }
    }

    /**
     * Binds SquareShop rows from mShopList, using the same view-holder reuse as the info adapter.
     */
    private class MyShopListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mShopList.size();
        }

        @Override
        public SquareShop getItem(int position) {
            return mShopList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.square_shop_item, parent, false);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.shop_icon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.shop_name);
                holder.score = (RatingBar) convertView
                        .findViewById(R.id.shop_score);
                holder.consumption = (TextView) convertView
                        .findViewById(R.id.shop_consumption);
                holder.dicountFlg = (ImageView) convertView
                        .findViewById(R.id.discount_img);
                holder.recommendFlg = (ImageView) convertView
                        .findViewById(R.id.recommend_img);
                holder.shopaddress = (TextView) convertView
                        .findViewById(R.id.shop_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SquareShop data = getItem(position);
            // The placeholder is reset on every bind. Unlike the info rows, the image is requested
            // whenever the URL is non-null, even if it is empty.
            holder.icon.setImageResource(R.drawable.default_image);
            if (data.getImage() != null) {
                mImageLoader.loadImage(data.getImage().replace(".jpg", "_small.jpg"),
                        holder.icon, true, new OnLoadListener() {

                            @Override
                            public void onLoad(Bitmap bitmap, View targetView) {
                                ImageView imageView = (ImageView) targetView;
                                imageView.setImageBitmap(bitmap);
                            }
                        });
            }
            holder.shopaddress.setText(data.getAddress());
            holder.name.setText(data.getName());
            // The grade is used directly as the rating bar's progress value.
            holder.score.setProgress(data.getGrade());
            // A consumption of 0 or below shows nothing. Otherwise it is rounded and added after
            // the consumption label, so 35.6 shows as the label followed by 36.
            if (data.getAvgConsumption() <= 0) {
                holder.consumption.setText("");
            } else {
                holder.consumption.setText(getString(R.string.consumption)
                        + Math.round(data.getAvgConsumption()));
            }
            // getImageIco is read as a set of flag characters: "1" shows the discount badge and
            // "2" the recommend badge. So "12" shows both, and an empty string shows neither.
            if (data.getImageIco().contains("1")) {
                holder.dicountFlg.setVisibility(View.VISIBLE);
            } else {
                holder.dicountFlg.setVisibility(View.GONE);
            }
            if (data.getImageIco().contains("2")) {
                holder.recommendFlg.setVisibility(View.VISIBLE);
            } else {
                holder.recommendFlg.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            RatingBar score;
            TextView consumption;
            ImageView recommendFlg;
            ImageView dicountFlg;
            TextView shopaddress;
        }
    }

    /**
     * Loads one page for the active mode. Construction registers the task in mTask, so any task
     * started earlier has its result ignored in onPostExecute.
     */
    private class GetSquareListTask extends AsyncTask<Void, String, Boolean> {
        private boolean isHeader;
        private List mPage;

        public GetSquareListTask(boolean header) {
            // The header reset runs in the constructor, on the calling thread, before
            // doInBackground reads the index.
            isHeader = header;
            mTask = this;
            if (isHeader) {
                mCurrentPageIndex = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            // Only page-append loads show the footer's loading state; a pull-to-refresh uses the
            // list header instead.
            if (!isHeader) {
                mFooter.loading();
            }
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            JSONAccessor accessor = new JSONAccessor(mMainActivity, 2);
            GetSquareListParam sparam = new GetSquareListParam();
            sparam.setCityId(mCityId);
            sparam.setNewsPaperCodeIdx(mRentCode);
            sparam.setClassifyID(mCurrentColumn.getId());
            // Pages are requested starting from 1, so an index of 0 asks for page 1 and an index
            // of 2 asks for page 3.
            sparam.setPage(mCurrentPageIndex + 1);
            sparam.setPageSize(20);

            // The endpoint and result type follow the mode. A null response returns false and
            // leaves mPage and mTotalPage unchanged.
            if (mCurrentResId == R.id.data_get_shop) {
                GetSquareShopListResult sresult = accessor
                        .execute(
                                "http://webapi.news-api.example/api/Merchant/GetMerchants",
                                sparam, GetSquareShopListResult.class);
                if (sresult != null) {
                    mPage = sresult.getData();
                    // mTotalPage is written on the background thread and read in onPostExecute
                    // after this method returns.
                    mTotalPage = sresult.getAllPage();
                    return true;
                }
            } else if (mCurrentResId == R.id.data_get_info) {
                GetSquareInfoListResult sresult = accessor.execute(
                        "http://webapi.news-api.example/api/ClassifiedAds/GetPage",
                        sparam, GetSquareInfoListResult.class);
                if (sresult != null) {
                    mPage = sresult.getData();
                    mTotalPage = sresult.getAllPage();
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTask != this) { // 已换了列表、栏目或重新加载
                return;
            }
            if (result) {
                // 列表只在界面线程改动
                List list = mCurrentResId == R.id.data_get_shop ? mShopList : mInfoList;
                // A header load replaces the rows, while a footer load appends them.
                if (isHeader)
                    list.clear();
                if (mPage != null)
                    list.addAll(mPage);
                // The index advances only on success, so a failed page is requested again on the
                // next scroll to the bottom.
                mCurrentPageIndex++;
                if (mCurrentResId == R.id.data_get_shop) {
                    mShopListAdapter.notifyDataSetChanged();
                } else if (mCurrentResId == R.id.data_get_info) {
                    mInfoAdapter.notifyDataSetChanged();
                }
            }
            // The refresh header is completed whether or not the request succeeded.
            if (isHeader) {
                mListView.onRefreshHeaderComplete();
            }

            // This also runs on failure, using the last known page count. With 3 pages, the first
            // load leaves the index at 1 and keeps the footer, and the third reaches 3 and removes
            // it. A first request that fails with mTotalPage still 0 removes the footer.
            if (mCurrentPageIndex >= mTotalPage) {
                mListView.removeFooterView(mFooter);
            } else {
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(mFooter);
                }
                mFooter.reset();
            }
        }
    }

    /**
     * Lays a full-screen guide image over the activity content. The tag 9999 lets the click
     * handler find the image inside the overlay.
     */
    private void showGuide(int resId) {
        // getting the visible layer
        Rect frame = new Rect();
        mMainActivity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);

        // Adjusting layout params
        LayoutParams params = new LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        RelativeLayout relativeLayout = new RelativeLayout(mMainActivity);

        // Adding the view
        mwWindowLayout.addView(relativeLayout, params);

        final RelativeLayout.LayoutParams paramsimage = new RelativeLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT);

        final ImageView imageView = new ImageView(mMainActivity);
        imageView.setTag(9999);
        imageView.setBackgroundResource(resId);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setLayoutParams(paramsimage);
        relativeLayout.addView(imageView);

        // Each click shows the next pending guide; the overlay is removed after the last one
        relativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageView image = (ImageView) v.findViewWithTag(9999);
                // Each tap moves through the remaining flags: the web news guide first, then the
                // square guide, which also opens the foot bar. When none remain, the overlay is
                // removed and the menu button restored.
                AppContents.getPreferences().setmGuideSquareTableFlg(false);
                if (AppContents.getPreferences().ismGuideWebNewsAddFlg()) {
                    image.setBackgroundResource(R.drawable.guide_web_news_add);
                    AppContents.getPreferences().setmGuideWebNewsAddFlg(false);
                } else if (AppContents.getPreferences().ismGuideSquareFlg()) {
                    square_foot_bar.setVisibility(View.VISIBLE);
                    menuBtn.setVisibility(View.INVISIBLE);
                    image.setBackgroundResource(R.drawable.guide_square);
                    AppContents.getPreferences().setmGuideSquareFlg(false);
                } else {
                    square_foot_bar.setVisibility(View.INVISIBLE);
                    menuBtn.setVisibility(View.VISIBLE);
                    mwWindowLayout.removeView(relativeLayout);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            int cityId = data.getIntExtra("INTENT_CITY_ID", 99);
            String cityName = data.getStringExtra("INTENT_CITY_NAME");
            String rentCode = data.getStringExtra("INTENT_RENT_CODE");
            mClassifyNid = data.getIntExtra("CLASSIFY_NID", -1);
            if (Activity.RESULT_OK == resultCode && cityId != 99) {
                // When the city or rent code changes, the new values are stored and the title is
                // updated. The main activity then switches the square module with the current
                // mode.
                if (cityId != mCityId || rentCode != mRentCode) {
                    mRentCode = rentCode;
                    mCityId = cityId;
                    mTitleBar.setTitle(cityName);
                    mMainActivity.switchSquareModule(R.id.square_module,
                            mCurrentResId, (int) mCityId, mClassifyNid);
                }
            }

        }
    }
    
    /**
     * Sends a tracking record for a row click through ActionTask. isImage is "2" in shop mode and
     * "3" otherwise, and the row id is sent as a string. mCurrentColumn must be non-null.
     */
    private void action(String actionType, int mId, String mShopName){
		ActionParam actionParam = new ActionParam();
		actionParam.setUidx(AppContents.getUserInfo().getUserId());
		actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
		actionParam.setTokenId(getDeviceId());
		actionParam.setActionType(actionType);
		if (mCurrentResId == R.id.data_get_shop) {
			actionParam.setIsImage("2");
		} else {
			actionParam.setIsImage("3");
		}
		actionParam.setTitle(mShopName);
		actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
		actionParam.setColumnName(mCurrentColumn.getName());
		actionParam.setColumnIdx(mCurrentColumn.getId());
		actionParam.setModelIdx("03");
		actionParam.setTableIdx(String.valueOf(mId));

		new ActionTask(mMainActivity).execute(actionParam);
	}
    
    /**
     * Returns the telephony device id, or a fixed string when the manager reports none.
     */
    private String getDeviceId(){
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getDeviceId() != null){
			deviceId = tm.getDeviceId();
		}else{
			deviceId = "000000000000000";
		}
		return deviceId;
	}
}
