/*
 * Shows a column's articles as a list topped by a swipeable headline gallery of top stories,
 * filling both from a local article table that a background task tops up from the server in pages
 * of 20. Pull-to-refresh, column switches and scrolling to the end all go through
 * refreshArticleData, which resets or advances mPageIndex and starts GetArticleTask. That task's
 * onPostExecute calls updateArticleData, which reads the stored rows back into mTopArticleList and
 * mArticleList. Three adapters share these two lists, so each change to them is followed by
 * notifyDataSetChanged. Taps send a click report, mark the article read and open a web, video or
 * photo screen chosen by article type, asking for login first when the URL carries a login marker.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetix.news.harb.AheadNews2Application;
import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.data.GetArticleListResult;
import com.raltetix.news.harb.db.dao.ArticleDao;
import com.raltetix.news.harb.net.data.ActionParam;
import com.raltetix.news.harb.net.data.GetArticleListParam;
import com.raltetix.news.harb.task.ActionTask;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MoreFooter;
import com.raltetix.news.harb.view.MyGallery;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.raltetix.news.harb.view.TitleBar;
import com.j256.ormlite.misc.TransactionManager;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.util.DensityUtils;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host activity and the module id from the arguments decide the title, the request filter and
 * the click-report codes.
 */
public class NewsFragment extends BaseFragment implements ColumnSwitch {

  protected AheadNews2Application mApplication;

  /**
   * Set in onAttach only when the host is MainActivity or ServiceListActivity, and used by nearly
   * every method below.
   */
  private SlidingActivity mMainActivity;

  private TitleBar mTitleBar;
  private MyRefreshListView mNewsList;
  /**
   * Non-null from the start of a load until its onPostExecute; isTaskRunning reads it so that
   * loads don't overlap.
   */
  private GetArticleTask mArticleTask;
  private NewsListAdapter mNewsListAdapter;
  private MoreFooter mFooter;

  private CacheImageLoader mImageLoader;

  /**
   * The column the list shows now; its id keys DAO queries and deletes, and its name and id go
   * into every intent and click report.
   */
  private ClassifyInfo mCurrentColumn;

  /**
   * Top stories for the headline gallery, read by TopArticleAdapter, DotGridAdapter and
   * NewsListAdapter; it is filled from the DAO only while empty, so a reset must clear it first.
   */
  private List<Article> mTopArticleList = new ArrayList<Article>();
  /**
   * The same list instance backs NewsListAdapter, so clear and addAll here change the adapter's
   * contents directly.
   */
  private List<Article> mArticleList = new ArrayList<Article>();
  /**
   * Zero after a reset and incremented for each load-more; the server is asked for page mPageIndex
   * + 1, so a reset requests page 1.
   */
  private int mPageIndex;
  private int mModuleId;
  private String mServiceName;

  private View mHeadline;
  private MyGallery mGallery;
  private TopArticleAdapter mTopArticleAdapter;
  private GridView mDotGrid;
  private DotGridAdapter mDotGridAdapter;

  private int mScreenWidth;
  private float mScreenDensity;

  /**
   * Holds the article while the login screen is shown; onActivityResult opens it when login
   * returns result code 6.
   */
  private Article voteArticle;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (6 == resultCode) {// 投票直接跳转
      Intent intent = new Intent();
      intent.setClass(mMainActivity, WebNewsActivity.class);
      intent.putExtra("INTENT_COLUMN_NAME", mCurrentColumn.getName());
      intent.putExtra("INTENT_COLUMN_ID", mCurrentColumn.getId());
      intent.putExtra("EXTRA_MODULE_ID", mModuleId);
      Bundle bundle = new Bundle();
      bundle.putSerializable("NEWS_DATA_LIST", voteArticle);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof MainActivity) {
      mMainActivity = (MainActivity) activity;
    } else if (activity instanceof ServiceListActivity) {
      mMainActivity = (ServiceListActivity) activity;
    }
    if (getArguments() != null) {
      mModuleId = getArguments().getInt("EXTRA_MODULE_ID", 0);
      mServiceName = getArguments().getString("INTENT_SERVICE_NAME");
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DisplayMetrics dm = new DisplayMetrics();
    mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    mScreenWidth = dm.widthPixels;
    mScreenDensity = dm.density;
    mImageLoader = new CacheImageLoader(mMainActivity);
    try {
      this.dao = new ArticleDao(getHelper());
    } catch (SQLException e) {
    }
  }

  private ArticleDao dao;

  @Override
  public View onInitView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.news_layout, container, false);
    mApplication = new AheadNews2Application();
    findViews(view);
    initViews();
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (mModuleId == R.id.vote_module) {
      ClassifyInfo _column = new ClassifyInfo();
      _column.setId(mModuleId);
      switchColumn(_column, null);
      mTitleBar.setButtonHided();
    }
    if (mModuleId == R.id.video_module) {
      ClassifyInfo _column = new ClassifyInfo();
      _column.setId(mModuleId);
      mCurrentColumn = _column;
    }
    mNewsListAdapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    mTopArticleAdapter.notifyDataSetChanged();
    mNewsListAdapter.notifyDataSetChanged();
    if (mTopArticleList != null && mTopArticleList.size() > 1) {
      mGallery.startTimer();
    }
    super.onResume();
  }

  @Override
  public void onPause() {
    mGallery.stopTimer();
    super.onPause();
  }

  @Override
  public void switchColumn(ClassifyInfo _newColumn, ClassifyInfo _preColumn,
      int... index) {
    mCurrentColumn = _newColumn;
    mTitleBar.setButtonText(mCurrentColumn.getName());
    mFooter.reset();
    mNewsList.removeFooterView(mFooter);
    mNewsList.instantLoad(mMainActivity, true);
  }

  /**
   * addFooter records whether the list was empty before this read, meaning this is the first page
   * since a reset; only then are the gallery selection, timer, dots and list position reset.
   */
  private void updateArticleData() {
    boolean addFooter = false;
    if (mArticleList == null || mArticleList.size() <= 0) {
      addFooter = true;
    }
    try {
      getLocalNewsData();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    if (addFooter) {
      if (mHeadline != null) {
        mTopArticleAdapter.notifyDataSetChanged();
        if (mTopArticleList.size() > 1) {
          // Starts near the middle of the 5000 virtual items on a multiple of the story count:
          // with 3 stories, 2500 % 3 = 1, so selection 2499 maps to story 0 and leaves about 2500
          // swipes either way.
          mGallery.setSelection(2500 - 2500 % mTopArticleList.size());
          mGallery.startTimer();
        } else {
          mGallery.setSelection(0);
          mGallery.stopTimer();
        }
        updateDotGrid();
      }
      mNewsList.setSelection(1);
    }
    mNewsListAdapter.notifyDataSetChanged();
  }

  /**
   * Tab 2 loads the next page and keeps what is shown; tabs 0 and 1 start over, clearing both
   * lists, stopping the gallery and dropping the footer before the task runs.
   */
  private void refreshArticleData(int _tab) {
    if (_tab == 2) {
      mPageIndex++;
    } else {
      mPageIndex = 0;
      mTopArticleList.clear();
      mTopArticleAdapter.notifyDataSetChanged();
      mGallery.stopTimer();
      mArticleList.clear();
      if (mFooter != null) {
        mNewsList.removeFooterView(mFooter);
      }
    }
    // Each call creates a new task because an AsyncTask can be executed only once.
    mArticleTask = new GetArticleTask(_tab);
    mArticleTask.execute();
  }

  private void findViews(View view) {
    mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
    mNewsList = (MyRefreshListView) view.findViewById(R.id.news_list);
    // Created here but attached to the list only by GetArticleTask after a successful load.
    mFooter = new MoreFooter(mMainActivity);
  }

  /**
   * The service name from the arguments is used as the title only outside the video and vote
   * modules.
   */
  private void initViews() {

    if (mModuleId == R.id.video_module) {
      mTitleBar.setTitle("视频");
    } else if (mModuleId == R.id.vote_module) {
      mTitleBar.setTitle("投票");
    } else {
      if (mServiceName != null && mServiceName.length() > 0) {
        mTitleBar.setTitle(mServiceName);
      } else {
        mTitleBar.setTitle(R.string.news);
      }
    }

    mTitleBar.setOnButtonClickListener(new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        // The title-bar button toggles the host's right-hand layout.
        if (mMainActivity.isRightShow()) {
          mMainActivity.showFrontLayout();
        } else {
          mMainActivity.showRightLayout();
        }
      }
    });

    initHeadlineView();

    initListView();
  }

  private void initListView() {
    mNewsList.setOnRefreshHeaderListener(new OnRefreshListener() {

      @Override
      public void onRefresh(boolean..._isRefresh) {

        // A running load is cancelled first so that only one task fills the lists.
        if (isTaskRunning()) {
          mArticleTask.cancel(true);
        }

        // An explicit false flag reloads as tab 1 and keeps this column's stored articles; no flag
        // or true deletes them from the DAO first and reloads as tab 0.
        if (_isRefresh != null && _isRefresh.length != 0 && !_isRefresh[0]) {
          refreshArticleData(1);
        } else {
          Log.e("_isRefresh=============", "true");
          try {
            dao.deleteList(mCurrentColumn.getId());
          } catch (SQLException e1) {
            e1.printStackTrace();
          }
          refreshArticleData(0);
        }

      }
    });

    mNewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
      }

      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more fires when scrolling stops with the last adapter row (footer included) in
        // view, no task running and the footer attached; an empty or failed load removes the
        // footer, which stops further paging.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          if (view.getLastVisiblePosition() + 1 == view.getAdapter()
              .getCount()) {
            if (!isTaskRunning()) {

              if (mNewsList.getFooterViewsCount() > 0) {
                if (mNewsList.getFooterViewsCount() > 0) {
                  refreshArticleData(2);
                }
              }

            }
          }
        }
      }
    });

    mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        Article article = (Article) parent.getItemAtPosition(position);
        // Reports the click, then saves the read flag so getView draws the title in the read
        // colour from then on.
        if (article != null) {

          action(article);

          article.setIsReaded(1);

          try {
            dao.update(article);
          } catch (SQLException e) {
            e.printStackTrace();
          }

          // URLs containing the fixed prefix open in the system browser component directly; all
          // others open in-app by article type.
          if (article.getUrl().indexOf("http://yc.temobi.com/") != -1) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(article.getUrl()));
            intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
            startActivity(intent);
          } else {
            gotoNextActivity(article);
          }

        }
      }
    });
    // The adapter wraps mArticleList itself, so later changes to that list only need
    // notifyDataSetChanged.
    mNewsListAdapter = new NewsListAdapter(mMainActivity, mArticleList);
    mNewsList.setAdapter(mNewsListAdapter);
  }

  private void initHeadlineView() {
    // Inflated once and reused as row 0 of the news list whenever top stories exist.
    mHeadline = getLayoutInflater().inflate(R.layout.news_headline, mNewsList,
        false);
    mGallery = (MyGallery) mHeadline.findViewById(R.id.headline_gallery);
    mDotGrid = (GridView) mHeadline.findViewById(R.id.dot_grid);

    mTopArticleAdapter = new TopArticleAdapter();
    mGallery.setParentView(mNewsList);
    mGallery.setAdapter(mTopArticleAdapter);
    mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      public void onItemSelected(AdapterView<?> parent, View view,
          int position, long id) {
        // Redraws the dots so the one for the newly selected story is highlighted.
        mDotGridAdapter.notifyDataSetChanged();
      }

      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Gallery positions run up to 5000, so they are reduced modulo the story count: position
        // 2501 with 3 stories opens story 2.
        int index = position;
        if (position >= mTopArticleList.size()) {
          index = position % mTopArticleList.size();
        }

        Article article = mTopArticleList.get(index);

        gotoNextActivity(article);

      }
    });
    mDotGridAdapter = new DotGridAdapter();
    mDotGrid.setAdapter(mDotGridAdapter);
  }

  private void gotoNextActivity(Article _article) {
    // Types 1, 4 and 5 open the web screen, 2 the video screen and 3 the photo screen; any other
    // type does nothing.
    switch (_article.getType()) {
      case 1:
      case 4:
      case 5:
        gotoWebNewsActivity(_article, false);
        break;
      // video
      case 2:
        Intent intent = new Intent();
        intent.setClass(mMainActivity, VideoActivity.class);
        intent.putExtra("INTENT_COLUMN_NAME", mCurrentColumn.getName());
        intent.putExtra("INTENT_COLUMN_ID", mCurrentColumn.getId());
        intent.putExtra("EXTRA_MODULE_ID", mModuleId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NEWS_DATA_LIST", _article);
        intent.putExtras(bundle);
        startActivity(intent);
        break;
      // picture
      case 3:
        gotoWebNewsActivity(_article, true);
        break;
      default:
        break;
    }
  }

  private class GetArticleTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * 0 or 1 for a reset load, 2 for load-more; it decides the footer state, the local shortcut
     * and whether the refresh header is closed.
     */
    private int tab;

    // the column the task was started for: the user may switch while it runs
    private ClassifyInfo column = mCurrentColumn;

    private JSONAccessor mJsonAccessor;

    public GetArticleTask(int _tab) {
      tab = _tab;
    }

    @Override
    protected void onPreExecute() {
      if (tab == 2) {
        mFooter.loading();
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      Log.e("isHeader====", String.valueOf(tab));

      // Load-more first checks for stored rows not yet shown: with 45 stored and 40 listed, 5 % 20
      // > 0, so it returns true without a request and updateArticleData reads them; with 40 and
      // 40, or 60 and 40, the remainder is 0 and the next page is fetched.
      if (tab == 2) {
        long count = 0;
        try {
          count = dao.queryCount(column.getId(), false);
        } catch (SQLException e1) {
          e1.printStackTrace();
        }
        Log.e("count====", String.valueOf(count));
        Log.e("mArticleList.size()====", String.valueOf(mArticleList.size()));
        if (((count - mArticleList.size()) % 20L) > 0) {
          return true;
        }
      }

      GetArticleListParam param = new GetArticleListParam();
      // The request filter depends on the module; the vote module sends no column id.
      switch (mModuleId) {
        case R.id.news_module:
          param.setClassifyIdx(column.getId());
          param.setClassifyType(4L);
          break;
        case R.id.service_module:
          param.setClassifyIdx(column.getId());
          param.setClassifyType(7L);
          break;
        case R.id.video_module:
          param.setClassifyIdx(column.getId());
          param.setType(2);
          break;
        case R.id.vote_module:
          param.setType(5);
          break;
      }
      // Server pages count from 1, one ahead of mPageIndex.
      param.setPageIndex(mPageIndex + 1);
      param.setPageSize(20);

      mJsonAccessor = new JSONAccessor(mMainActivity, 2);
      final GetArticleListResult resultArr = mJsonAccessor.execute(
          "http://cmsapi.news.example/api/Article/List", param,
          GetArticleListResult.class);
      mJsonAccessor = null;

      // Only a non-empty article list counts as success; a null result, an empty list or a
      // database error returns false, which removes the footer.
      if (resultArr != null) {
        try {
          if (resultArr.getArticleList() != null
              && resultArr.getArticleList().size() > 0) {

            // Both lists are written in one transaction on the helper's connection, so a failure
            // stores none of this page.
            TransactionManager.callInTransaction(getHelper()
                .getConnectionSource(), new Callable<Void>() {
              @Override
              public Void call() throws Exception {

                for (Article article : resultArr.getArticleList()) {

                  // Rows are stamped with the column the task started for, not whatever column is
                  // current when it finishes.
                  article.setClassifyId(column.getId());

                  // Articles already stored for this column and list kind are skipped, so fetching
                  // a page again adds no duplicates.
                  if (!dao.isExistsId(article.getId(),
                      column.getId(), false)) {
                    dao.create(article);
                  }

                }

                for (Article article : resultArr.getTopArticle()) {

                  article.setClassifyId(column.getId());

                  // The flag separates top stories from list rows, matching the true/false kind
                  // passed to the DAO queries.
                  article.setIsTopStories(1);

                  if (!dao.isExistsId(article.getId(),
                      column.getId(), true)) {
                    dao.create(article);
                  }

                }
                return null;
              }
            });

            return true;
          }
        } catch (SQLException e1) {
          e1.printStackTrace();
        }

      }

      return false;
    }

    protected void onPostExecute(Boolean result) {
      // On success the stored rows are read into view and the footer is attached once, back in its
      // idle state.
      if (result != null && result) {
        updateArticleData();
        if (mNewsList.getFooterViewsCount() == 0) {
          mNewsList.addFooterView(mFooter);
        }
        mFooter.reset();
      } else {
        mNewsList.removeFooterView(mFooter);
      }

      // Load-more doesn't use the pull header, so only reset loads close it.
      if (tab != 2) {
        mNewsList.onRefreshHeaderComplete();
      }

      // Clearing the field lets isTaskRunning, and so the scroll and refresh listeners, start the
      // next load.
      mArticleTask = null;
    }

  }

  /**
   * Places the headline as row 0 when top stories exist, shifting every article position down by
   * one.
   */
  private class NewsListAdapter extends ArrayAdapter<Article> {

    public NewsListAdapter(Context context, List<Article> objects) {
      super(context, 0, objects);
    }

    @Override
    public int getCount() {
      // One extra row for the headline: 20 articles plus some top stories give 21 rows.
      if (mCurrentColumn != null && mTopArticleList.size() > 0) {
        return super.getCount() + 1;
      }
      return super.getCount();
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }

    @Override
    public int getItemViewType(int position) {
      if (mTopArticleList.size() > 0) {
        if (position == 0) {
          return 2;
        }
      }

      if (getItem(position).getType() == 3) {
        return 0;
      } else {
        return 1;
      }
    }

    @Override
    public Article getItem(int position) {
      if (mTopArticleList.size() > 0) {
        return super.getItem(position - 1);
      }
      return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      int viewType = getItemViewType(position);
      if (viewType == 2) {
        // The single headline view is returned for row 0 instead of a recycled or inflated row.
        convertView = mHeadline;
      } else {
        ViewHolder holder;
        if (convertView == null) {
          holder = new ViewHolder();
          if (viewType == 0) {
            convertView = getLayoutInflater().inflate(R.layout.pic_news_item,
                parent, false);
          } else {
            convertView = getLayoutInflater().inflate(R.layout.news_item,
                parent, false);

            // Only the text layout has a description, so holder.description stays null for picture
            // rows, hence the null checks below.
            holder.description = (TextView) convertView
                .findViewById(R.id.news_description);
          }

          holder.icon = (ImageView) convertView.findViewById(R.id.news_icon);
          holder.image = (ImageView) convertView.findViewById(R.id.news_image);
          holder.title = (TextView) convertView.findViewById(R.id.news_title);
          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }

        Article data = getItem(position);
        holder.title.setText(data.getTitle());
        if (holder.description != null) {
          holder.description.setText(data.getDescription());
        }

        if (data.getIsReaded() == 1) {
          holder.title.setTextColor(getResources().getColor(
              R.color.read_text));
          if (holder.description != null) {
            holder.description.setTextColor(getResources().getColor(
                R.color.read_text));
          }
        } else {
          holder.title.setTextColor(getResources()
              .getColor(R.color.title_text));
          if (holder.description != null) {
            holder.description.setTextColor(getResources().getColor(
                R.color.content_text));
          }
        }

        if (data.getImgSrc() != null && data.getImgSrc().length() > 0) {
          holder.image.setVisibility(View.VISIBLE);
          // The placeholder is set before the async load so a recycled row doesn't keep showing
          // another article's image.
          holder.image.setImageResource(R.drawable.default_image);
          mImageLoader.loadImage(data.getImgSrc(), holder.image, false,
              new ImageLoader.OnLoadListener() {

                @Override
                public void onLoad(Bitmap bitmap,
                    View targetView) {
                  ImageView imageView = (ImageView) targetView;
                  imageView.setImageBitmap(bitmap);
                }
              });
        } else {
          holder.image.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getTag())) {
          // The tag is loaded as an image into the icon view, which becomes visible only once the
          // bitmap arrives.
          mImageLoader.loadImage(data.getTag(), holder.icon, false,
              new ImageLoader.OnLoadListener() {

                @Override
                public void onLoad(Bitmap bitmap,
                    View targetView) {
                  ImageView imageView = (ImageView) targetView;
                  imageView.setImageBitmap(bitmap);
                  imageView.setVisibility(View.VISIBLE);

                }
              });
        } else {
          holder.icon.setVisibility(View.GONE);
        }
      }

      return convertView;
    }

    private class ViewHolder {
      public TextView title;
      public TextView description;
      public ImageView icon;
      public ImageView image;
    }

  }

  /**
   * With two or more stories it reports 5000 items and maps each position back by modulo, giving
   * endless swiping; one story gives one fixed item and none gives an empty gallery.
   */
  private class TopArticleAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      if (mTopArticleList != null && mTopArticleList.size() > 1) {
        return 5000;
      } else if (mTopArticleList != null && mTopArticleList.size() == 1) {
        return 1;
      }
      return 0;
    }

    @Override
    public Object getItem(int position) {
      // Returns an index, not an Article: position 7 with 3 stories gives 1, and positions below
      // the story count come back unchanged.
      if (position > 0 && position >= mTopArticleList.size()
          && mTopArticleList.size() > 0) {
        return position % mTopArticleList.size();
      }
      return position;
    }

    @Override
    public long getItemId(int position) {
      if (position > 0 && position >= mTopArticleList.size()
          && mTopArticleList.size() > 0) {
        return position % mTopArticleList.size();
      }
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.news_headline_item,
            parent, false);
        holder = new ViewHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.headline_image);
        holder.text = (TextView) convertView.findViewById(R.id.headline_text);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      Log.e("index===", String.valueOf(position));
      // getItem returns an Integer index, so its string form is parsed back to pick the story.
      Article data = mTopArticleList.get(Integer.parseInt(getItem(position)
          .toString()));

      holder.text.setText(data.getTitle());
      holder.image.setImageResource(R.drawable.default_image);
      Log.e("NewsFragment TopArticleAdapter image url ==== ", String.valueOf(data.getImgSrc()));
      mImageLoader.loadImage(data.getImgSrc(), holder.image, false,
          new ImageLoader.OnLoadListener() {

            @Override
            public void onLoad(Bitmap bitmap, View targetView) {
              ImageView imageView = (ImageView) targetView;
              imageView.setImageBitmap(bitmap);
              // Centre-crop is applied only when the bitmap arrives, leaving the placeholder at
              // the layout's scale type.
              imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

          });
      return convertView;
    }

    private class ViewHolder {
      public TextView text;
      public ImageView image;
    }

  }

  /**
   * One 8 dp dot per top story, highlighting the dot whose index equals the gallery selection
   * modulo the story count.
   */
  private class DotGridAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return mTopArticleList != null && mTopArticleList.size() > 0 ? mTopArticleList
          .size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = new ImageView(mMainActivity);
        int size = DensityUtils.dp2px(mMainActivity, 8);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
            size, size);
        convertView.setLayoutParams(layoutParams);
      }

      // For example, selection 2500 with 3 stories highlights dot 1.
      if (mGallery.getSelectedItemPosition() % mTopArticleList.size() == position) {

        convertView.setBackgroundResource(R.drawable.point_selected);
      } else {

        convertView.setBackgroundResource(R.drawable.point_unselected);
      }

      return convertView;
    }

  }

  /**
   * Lays the dots out as one row sized to fit exactly: n dots of 8 dp plus n - 1 gaps of 7 dp, so
   * 4 dots give 32 + 21 = 53 dp, in pixels.
   */
  private void updateDotGrid() {

    mDotGrid.setNumColumns(mDotGridAdapter.getCount());

    FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mDotGrid
        .getLayoutParams();
    layoutParams.width = mDotGridAdapter.getCount()
        * DensityUtils.dp2px(mMainActivity, 8) + DensityUtils.dp2px(mMainActivity, 7)
        *

        (mDotGridAdapter.getCount() - 1);

    mDotGrid.setLayoutParams(layoutParams);

    mDotGridAdapter.notifyDataSetChanged();
  }

  /**
   * Photo articles open PhotoNewsActivity and others WebNewsActivity, but a URL containing the
   * #IsLogin marker needs a session first; without one, isLogin has already started the login
   * screen, so nothing opens now and the article waits in voteArticle for onActivityResult.
   */
  private void gotoWebNewsActivity(Article _article, boolean _isPhoto) {

    boolean isGoto = true;
    Intent intent = new Intent();
    if (_isPhoto) {

      intent.setClass(mMainActivity, PhotoNewsActivity.class);
    } else {

      if (_article.getUrl().indexOf("#IsLogin") != -1) {
        boolean isLogin = isLogin();
        if (isLogin) {
          intent.setClass(mMainActivity, WebNewsActivity.class);
        } else {
          isGoto = false;
          voteArticle = _article;
        }
      } else {
        intent.setClass(mMainActivity, WebNewsActivity.class);
      }

    }
    if (isGoto) {
      intent.putExtra("INTENT_COLUMN_NAME", mCurrentColumn.getName());
      intent.putExtra("INTENT_COLUMN_ID", mCurrentColumn.getId());
      intent.putExtra("EXTRA_MODULE_ID", mModuleId);
      Bundle bundle = new Bundle();
      bundle.putSerializable("NEWS_DATA_LIST", _article);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  /**
   * Top stories, up to 20, are read only while the headline list is empty, so load-more pages
   * reuse them, and the headline is then registered as an ignored view with both the host and the
   * list; articles are appended, never replaced, with mPageIndex and 20 passed to the query.
   */
  private void getLocalNewsData() throws SQLException {
    if (mTopArticleList.size() == 0) {
      mTopArticleList.addAll(dao.queryList(mCurrentColumn.getId(), true,
          0L, 20L));
      if (mTopArticleList != null && mTopArticleList.size() > 0) {
        mMainActivity.addIgnoredView(mHeadline);
        mNewsList.addIgnoredView(mHeadline);
      }
    }
    mArticleList.addAll(dao.queryList(mCurrentColumn.getId(), false,
        mPageIndex, 20L));
  }

  /**
   * A non-empty session id counts as logged in; otherwise it starts LoginActivity for a result
   * with request code 0 and a slide-up animation, and returns false.
   */
  private boolean isLogin() {
    boolean isLogin = false;
    if (AppContents.getUserInfo().getSessionId() != null
        && AppContents.getUserInfo().getSessionId().length() > 0) {
      isLogin = true;
    } else {
      Intent it = new Intent(mMainActivity, LoginActivity.class);
      startActivityForResult(it, 0);
      mMainActivity.overridePendingTransition(R.anim.push_up_in,
          R.anim.push_up_out);
    }
    return isLogin;
  }

  /**
   * Only a RUNNING task counts; a task that is still pending or already finished does not.
   */
  private boolean isTaskRunning() {
    return mArticleTask != null
        && mArticleTask.getStatus() == AsyncTask.Status.RUNNING;
  }

  /**
   * Sends a click report in the background through ActionTask; the image flag comes from the
   * article type and the model code from the module, with the news module's code as the fallback,
   * and the article id fills both the article and table fields.
   */
  private void action(Article article) {

    ActionParam actionParam = new ActionParam();

    actionParam.setUidx(AppContents.getUserInfo().getUserId());
    actionParam.setGPS(AppContents.getDeviceInfo().getLocation());
    actionParam.setDeviceKey(getDeviceId());
    actionParam.setActionType("01");
    actionParam.setArticleIdx(String.valueOf(article.getId()));
    if (article.getType() == 5) {
      actionParam.setIsImage("4");
    } else if (article.getType() == 2) {
      actionParam.setIsImage("5");
    } else if (article.getType() == 3) {
      actionParam.setIsImage("0");
    } else {
      actionParam.setIsImage("1");
    }
    actionParam.setTitle(article.getTitle());
    actionParam.setViewUrl(article.getUrl());
    actionParam.setColumnName(mCurrentColumn.getName());
    actionParam.setColumnIdx(mCurrentColumn.getId());

    if (mModuleId == R.id.video_module) {
      actionParam.setModelIdx("07");
    } else if (mModuleId == R.id.vote_module) {
      actionParam.setModelIdx("08");
    } else if (mModuleId == R.id.service_module) {
      actionParam.setModelIdx("02");
    } else {
      actionParam.setModelIdx("01");
    }

    actionParam.setTableIdx(String.valueOf(article.getId()));

    ActionTask task = new ActionTask(mMainActivity);
    task.execute(actionParam);

  }

  /**
   * Returns the telephony device id, or the preset default string when the service returns null.
   */
  private String getDeviceId() {
    TelephonyManager tm = (TelephonyManager) mMainActivity
        .getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = "000000000000000";
    if (tm.getDeviceId() != null) {
      deviceId = tm.getDeviceId();
    }
    return deviceId;
  }

}
