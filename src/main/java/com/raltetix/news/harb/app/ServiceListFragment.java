/*
 * Shows a paged, pull-to-refresh list of articles for the column chosen in the host
 * ServiceListActivity, and opens an article's web page when it is tapped. switchColumn sets the
 * current column and empties the list. After that, GetArticleTask runs in two modes. A refresh
 * fetches page 0 and replaces the rows. A load-more, started when scrolling stops on the last row,
 * fetches the next page and appends it. The shared state is mArticleList, which the adapter
 * displays, along with mPageIndex, mArticleTask and the footer. The footer being attached to the
 * list is what lets further pages load.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.GetArticleListResult;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.GetArticleListParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MoreFooter;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceListFragment extends BaseFragment implements ColumnSwitch {

    /**
     * The single page fetch in flight. It is set back to null at the end of onPostExecute. A new
     * refresh cancels a running one before replacing it, and scroll paging checks this field so
     * requests don't overlap.
     */
    private GetArticleTask mArticleTask;

    private ServiceListActivity mServiceListActivity;
    private TitleBar mTitleBar;
    private MyRefreshListView mNewsList;

    /**
     * The adapter holds this same list object. It is changed in place and then
     * notifyDataSetChanged is called; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<Article> mArticleList = new ArrayList<Article>();
    private NewsListAdapter mNewsListAdapter;

    private CacheImageLoader mImageLoader;

    /**
     * Zero-based page to request. A refresh resets it to 0 and each load-more increments it before
     * the request, so after a refresh the first scroll fetch asks for page 1, then page 2, and so
     * on.
     */
    private int mPageIndex;

    /**
     * Set only by switchColumn. The fetch reads its id and the item click reads its name and id,
     * so switchColumn must run before either.
     */
    private ClassifyInfo mCurrentColumn;

    /**
     * Whether this footer is attached serves as the "more pages may exist" flag. It is added after
     * a non-empty page, removed after an empty or failed one, and scroll paging requires it to be
     * present.
     */
    private MoreFooter mFooter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ServiceListActivity, otherwise this cast throws ClassCastException.
        // The reference is kept as the Context for views and loaders and to drive the host's front
        // and right layouts.
        mServiceListActivity = (ServiceListActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = new CacheImageLoader(mServiceListActivity);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.news_layout, container, false);

        findViews(view);

        initViews();

        return view;
    }

    private void findViews(View view) {
        mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);

        mNewsList = (MyRefreshListView) view.findViewById(R.id.news_list);

        mFooter = new MoreFooter(mServiceListActivity);
    }

    private void initViews() {

        mTitleBar.setTitle(mServiceListActivity.getServiceName());

        mTitleBar.setOnButtonClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The title button toggles the right panel: if it is showing, the front layout is
                // brought back, otherwise the right one is shown.
                if(mServiceListActivity.isRightShow()) {
                    mServiceListActivity.showFrontLayout();
                } else {
                    mServiceListActivity.showRightLayout();
                }
            }
        });
        mTitleBar.setOnBackClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View arg0) {
                mServiceListActivity.finish();
            }
        });


        initListView();
    }

    @Override
    public void switchColumn(ClassifyInfo newColumn, ClassifyInfo preColumn, int ... data) {

        // The new column is what later fetches and item clicks use. The title button shows its
        // name, and the old column's rows are then discarded.
        mCurrentColumn = newColumn;

        mTitleBar.setButtonText(mCurrentColumn.getName());

        rebuildListView();
    }

    private void rebuildListView() {
        mArticleList.clear();

        // With the footer gone, scroll paging is off until a fetch returns articles and adds the
        // footer again.
        if (mNewsList.getFooterViewsCount() > 0) {
            mNewsList.removeFooterView(mFooter);
        }

        mNewsListAdapter.notifyDataSetChanged();
        mNewsList.instantLoad(mServiceListActivity);
    }

    private void initListView() {

        // Pull-to-refresh replaces any running fetch with a header fetch. That fetch asks for page
        // 0, and its result replaces the list instead of being appended.
        mNewsList.setOnRefreshHeaderListener(new OnRefreshListener() {
            @Override
            public void onRefresh(boolean... _isRefresh) {
                if (isTaskRunning()) {
                    mArticleTask.cancel(true);
                }
                mArticleTask = new GetArticleTask(true);
                mArticleTask.execute();
            }
        });
        mNewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once scrolling stops at the last item
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() + 1 == view.getAdapter().getCount() &&
                        getLoadCondition() &&
                        mNewsList.getFooterViewsCount() > 0) {
                    if (isTaskRunning()) {
                        mArticleTask.cancel(true);
                    }
                    // The list's adapter count includes added footer rows. For example, 20
                    // articles plus the footer give 21 rows, so load-more fires when position 20
                    // is the last visible one. It never fires once an empty page has removed the
                    // footer.
                    mArticleTask = new GetArticleTask(false);
                    mArticleTask.execute();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer, added with addFooterView(view), has null data, so tapping it yields
                // null and the check below skips it.
                Article article = (Article) parent.getItemAtPosition(position);

                if (article != null) {
                    gotoWebNewsActivity(article);
                }
            }
        });

        // The adapter wraps the shared mArticleList, so rows appear only after the task mutates
        // that list and notifies.
        mNewsListAdapter = new NewsListAdapter(mServiceListActivity, mArticleList);
        mNewsList.setAdapter(mNewsListAdapter);
    }


    private void action(String IsImage, String mId, String mShopName) {
        ActionParam actionParam = new ActionParam();
        actionParam.setUidx(AppContents.getUserInfo().getUserId());
        actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
        actionParam.setTokenId(getDeviceId());
        actionParam.setActionType("01");
        actionParam.setArticleIdx(mId);
        actionParam.setIsImage(IsImage);
        actionParam.setTitle(mShopName);
        actionParam.setIP(AppContents.getDeviceInfo().getIPAddress());
        actionParam.setModelIdx("02");
        actionParam.setTableIdx(mId);
        new ActionTask(getActivity()).execute(actionParam);
    }


    private String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        if (tm.getDeviceId() != null) {
            deviceId = tm.getDeviceId();
        } else {
            deviceId = "000000000000000";
        }
        return deviceId;
    }

    private boolean getLoadCondition() {
        // True when no task exists or the current one is not RUNNING (PENDING or FINISHED). This
        // keeps scroll paging from starting a second request.
        if (mArticleTask == null || mArticleTask.getStatus() != AsyncTask.Status.RUNNING) {
            return true;
        }

        return false;
    }

    private void gotoWebNewsActivity(Article _article) {
        Intent intent = new Intent();
        intent.setClass(mServiceListActivity, WebNewsActivity.class);
        // Passes the column name and id, the service module id and the tapped article, serialized
        // under "NEWS_DATA_LIST", to the web view screen.
        intent.putExtra("INTENT_COLUMN_NAME", mCurrentColumn.getName());
        intent.putExtra("INTENT_COLUMN_ID", mCurrentColumn.getId());
        intent.putExtra("EXTRA_MODULE_ID", R.id.service_module);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NEWS_DATA_LIST", _article);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    private boolean isTaskRunning() {
        if (mArticleTask != null &&
                mArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }

        return false;
    }

    /**
     * Fetches one page. isHeader chooses between refresh and load-more. onPreExecute and
     * onPostExecute run on the UI thread around doInBackground, which runs on a worker thread.
     */
    private class GetArticleTask extends AsyncTask<Void, Void, GetArticleListResult> {

        private boolean isHeader;
        private JSONAccessor mJsonAccessor;


        public GetArticleTask(boolean header) {
            this.isHeader = header;
        }

        @Override
        protected void onPreExecute() {
            if (isHeader) {
                // The page index is updated on the UI thread before doInBackground reads it, so
                // the request always carries the index chosen here.
                mPageIndex = 0;
            } else {
                mPageIndex++;

                // The footer stays in its loading state until onPostExecute resets or removes it.
                mFooter.loading();
            }
        }

        @Override
        protected GetArticleListResult doInBackground(Void... params) {
            GetArticleListParam param = new GetArticleListParam();
            param.setClassifyIdx(mCurrentColumn.getId());
            param.setPageIndex(mPageIndex);
            // Each page holds up to 20 articles; the server-side page offset is mPageIndex times
            // this size.
            param.setPageSize(20);

            // A fresh accessor is built for each request and dropped afterwards. The JSON reply is
            // parsed into GetArticleListResult, and a null return is treated below like an empty
            // page.
            mJsonAccessor = new JSONAccessor(mServiceListActivity, 2);
            GetArticleListResult resultArr = mJsonAccessor.execute("http://cmsapi.example/api/Article/List", param, GetArticleListResult.class);

            mJsonAccessor = null;
            return resultArr;
        }

        @Override
        protected void onPostExecute(GetArticleListResult result) {

            if (result != null && result.getArticleList() != null && result.getArticleList().size() > 0) {
                if (isHeader) {
                    // A refresh clears the old rows only after a non-empty page arrives, so a
                    // failed refresh leaves the current list in place.
                    mArticleList.clear();
                }
                mArticleList.addAll(result.getArticleList());
                mNewsListAdapter.notifyDataSetChanged();

                if (mNewsList.getFooterViewsCount() == 0) {
                    mNewsList.addFooterView(mFooter);
                }

                mFooter.reset();
            } else {
                // A null or empty result removes the footer. That ends scroll paging for this
                // column until a later refresh returns articles.
                mNewsList.removeFooterView(mFooter);
            }

            if (isHeader) {
                // The pull-to-refresh header is completed whether or not articles arrived, so it
                // never stays spinning.
                mNewsList.onRefreshHeaderComplete();
            }

            // Clearing the field lets isTaskRunning and getLoadCondition allow the next fetch.
            mArticleTask = null;
        }

    }


    private class NewsListAdapter extends ArrayAdapter<Article> {

        public NewsListAdapter(Context context, List<Article> objects) {
            // The resource id is 0 because getView inflates news_item itself and never uses
            // ArrayAdapter's default row.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row view is inflated once and its child views are cached in a tag holder, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.news_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.news_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.news_title);
                viewHolder.description = (TextView) convertView.findViewById(R.id.news_description);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Article data = getItem(position);

            viewHolder.title.setText(data.getTitle());
            // The description view may be absent from the item layout, so both uses of it are
            // null-checked.
            if (viewHolder.description != null) {
                viewHolder.description.setText(data.getDescription());
            }

            viewHolder.title.setTextColor(getResources().getColor(R.color.title_text));

            if (viewHolder.description != null) {
                viewHolder.description.setTextColor(getResources().getColor(R.color.content_text));
            }

            if (data.getImgSrc() != null && data.getImgSrc().length() > 0) {
                viewHolder.image.setVisibility(View.VISIBLE);
                // The placeholder is set before the async load so a recycled row doesn't show the
                // previous article's picture while the new one loads.
                viewHolder.image.setImageResource(R.drawable.default_image);

                mImageLoader.loadImage(data.getImgSrc(), viewHolder.image, false, new ImageLoader.OnLoadListener() {

                    @Override
                    public void onLoad(Bitmap bitmap, View targetView) {
                        ImageView imageView = (ImageView) targetView;
                        imageView.setImageBitmap(bitmap);

                    }
                });
            } else {
                // Articles with no image source hide the image view entirely, so the text takes
                // its space.
                viewHolder.image.setVisibility(View.GONE);

            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView image;
            public TextView title;
            public TextView description;
        }

    }

}
