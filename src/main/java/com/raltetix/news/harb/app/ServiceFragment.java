/*
 * Shows a service page: a looping gallery of top articles, with a row of position dots, above a
 * grid of service links, all filled from one background request. GetServiceTask fetches the data
 * and copies it into the shared mTopArticleList and mServicesList on the main thread, then
 * refreshes both adapters, which read those lists directly. A tap on the gallery opens an article
 * screen chosen by article type. A tap on the grid opens either a service list or a web page. A
 * target whose URL contains "#IsLogin" needs a session; without one the target is stored, the
 * login screen is started for a result, and onActivityResult opens the stored target afterwards.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.GetServiceResult;
import com.raltetix.news.harb.data.Service;
import com.raltetix.news.harb.net.data.GetServiceParam;
import com.raltetix.news.harb.util.CacheImageLoader;
import com.raltetix.news.harb.util.ImageLoader;
import com.raltetix.news.harb.view.MyGallery;
import com.raltetix.news.harb.view.TitleBar;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends BaseFragment {
	/**
	 * Articles shown in the gallery. Each index here also indexes the dot with the same index in
	 * mPointImageList.
	 */
	private List<Article> mTopArticleList = new ArrayList<Article>();
	private List<ImageView> mPointImageList = new ArrayList<ImageView>();
	private List<Service> mServicesList = new ArrayList<Service>();

	private MainActivity mMainActivity;
	private MyGalleryAdapter mMyGalleryAdapter;
	private CacheImageLoader mCacheImageLoader;
	private MyGridViewAdapter mMyGridViewAdapter;

	private TitleBar mTitleBar;
	private MyGallery mMyGallery;
	private GridView mGridView;
	private LinearLayout mPointPhotoLayout;
	private LinearLayout mLogoLayout;
	private RelativeLayout mPhotoTitleLayout;
	private TextView mTopServiceTittle;
	/**
	 * Article kept while the login started with request code 100 is pending, so onActivityResult
	 * can open it.
	 */
	private Article mVoteArticle;
	/**
	 * Service URL kept while the login started with request code 0 is pending, so onActivityResult
	 * can open it.
	 */
	private String serviceUrl;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 comes from the article path in gotoWebNewsActivity and 0 from the grid.
		// On result code 6, the target stored before login is opened with the same extras the
		// direct path uses.
		if (requestCode == 100
				&& 6 == resultCode) {
			Intent intent = new Intent();
			intent.setClass(mMainActivity, WebNewsActivity.class);
			intent.putExtra("INTENT_COLUMN_NAME", "");
			intent.putExtra("INTENT_COLUMN_ID", 0L);
			intent.putExtra("EXTRA_MODULE_ID", R.id.service_module);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NEWS_DATA_LIST", mVoteArticle);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (requestCode == 0 && 6 == resultCode) {
			Intent intent = new Intent(mMainActivity, WebServiceActivity.class);
			intent.putExtra("INTENT_LINK_URL", serviceUrl);
			startActivity(intent);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast lets this fragment attach only to a MainActivity; any other host throws
		// ClassCastException.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.service_layout, container,
				false);
		findViews(rootView);
		initViews();
		// Views and adapters are set up before the task starts, because its callbacks use them.
		new GetServiceTask().execute();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mMyGridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Automatic scrolling runs only with two or more articles, so a single article never
		// moves; onPause stops the timer in every case.
		if (mTopArticleList != null && mTopArticleList.size() > 1)
			mMyGallery.startTimer();
		super.onResume();
	}

	@Override
	public void onPause() {
		mMyGallery.stopTimer();
		super.onPause();
	}

	private void findViews(View rootView) {
		mTitleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		mMyGallery = (MyGallery) rootView.findViewById(R.id.service_gallery);
		mGridView = (GridView) rootView.findViewById(R.id.service_gridview);
		mTopServiceTittle = (TextView) rootView
				.findViewById(R.id.news_name_text);
		mPointPhotoLayout = (LinearLayout) rootView
				.findViewById(R.id.point_image_layout);
		mLogoLayout = (LinearLayout) rootView.findViewById(R.id.logo_layout);
		mPhotoTitleLayout = (RelativeLayout) rootView
				.findViewById(R.id.photo_title_layout);
	}

	private void initViews() {

		mTitleBar.setTitle(R.string.service);
		mMyGridViewAdapter = new MyGridViewAdapter();
		mGridView.setAdapter(mMyGridViewAdapter);

		mCacheImageLoader = new CacheImageLoader(mMainActivity);
		mMyGalleryAdapter = new MyGalleryAdapter();
		mMyGallery.setAdapter(mMyGalleryAdapter);
		mMyGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Gallery positions run up to 500, so they are folded into the article
						// range. For example, position 7 with 3 articles shows the title of
						// article 1 and highlights dot 1.
						if (position >= mTopArticleList.size())
							position = position % mTopArticleList.size();
						mTopServiceTittle.setText(mTopArticleList
								.get(position).getTitle());
						for (int i = 0; i < mPointImageList.size(); i++) {
							if (i == position) {
								mPointImageList.get(i).setBackgroundResource(
										R.drawable.point_selected);
							} else {
								mPointImageList.get(i).setBackgroundResource(
										R.drawable.point_unselected);
							}
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mMyGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						int index = position;
						// Same fold as on selection: position 7 with 3 articles opens article 1.
						if (index >= mTopArticleList.size()) {
							index = index % mTopArticleList.size();
						}

						Article article = mTopArticleList.get(index);
						gotoNextActivity(article);
					}
				});

		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View convertView, int position, long id) {

						Service service = (Service) parent
								.getItemAtPosition(position);
						int serviceId = service.getId();
						String serviceName = service.getDetail();
						String Url = service.getUrl();
						// The flag is compared as text. Exactly "false" opens the list screen with
						// the service id and its detail text as the name; any other value treats
						// the service as a link.
						if (service.getIsUrl().equals("false")) {
							Intent intent = new Intent(mMainActivity,
									ServiceListActivity.class);
							intent.putExtra("INTENT_SERVICE_ID",
									serviceId);
							intent.putExtra("INTENT_SERVICE_NAME",
									serviceName);
							startActivity(intent);
						} else {

							// A link containing "#IsLogin" needs a session. Without one, the URL
							// is kept for onActivityResult under request code 0.
							if (Url.indexOf("#IsLogin") != -1) {
								boolean isGo = isLogin(0);
								if (isGo == true) {
									Intent intent = new Intent(mMainActivity,
											WebServiceActivity.class);
									intent.putExtra("INTENT_LINK_URL",
											Url);
									startActivity(intent);
								} else
									serviceUrl = Url;
							} else {
								Intent intent = new Intent(mMainActivity,
										WebServiceActivity.class);
								intent.putExtra("INTENT_LINK_URL", Url);
								startActivity(intent);
							}
						}
					}
				});

	}

	private void gotoNextActivity(Article _article) {
		// Types 1, 4 and 5 open the web page view. Any type not listed here does nothing on click.
		switch (_article.getType()) {
		case 1:
		case 4:
		case 5:
			gotoWebNewsActivity(_article, false);
			break;
		case 2: // 视频文章
			Intent intent = new Intent();
			intent.setClass(mMainActivity, VideoActivity.class);
			intent.putExtra("NEWS_DATA_LIST", (java.io.Serializable) _article);
			intent.putExtra("EXTRA_MODULE_ID", R.id.service_module);
			startActivity(intent);
			break;
		case 3: // 组图文章
			gotoWebNewsActivity(_article, true);
			break;
		}
	}

	private void gotoWebNewsActivity(Article _article, boolean _isPhoto) {

		boolean isGo = true;
		Intent intent = new Intent();
		// Photo articles skip the login check, even if their URL contains "#IsLogin".
		if (_isPhoto == true) {
			intent.setClass(mMainActivity, PhotoNewsActivity.class);
		} else {
			if (_article.getUrl().indexOf("#IsLogin") != -1) {

				isGo = isLogin(100);
				if (isGo == true)
					intent.setClass(mMainActivity, WebNewsActivity.class);
				else {
					mVoteArticle = _article;
				}

			} else {
				intent.setClass(mMainActivity, WebNewsActivity.class);
			}
		}

		// While a login is pending nothing starts here; onActivityResult later repeats these
		// extras for the stored article.
		if (isGo) {
			intent.putExtra("INTENT_COLUMN_NAME", "");
			intent.putExtra("INTENT_COLUMN_ID", 0L);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NEWS_DATA_LIST", _article);
			intent.putExtra("EXTRA_MODULE_ID", R.id.service_module);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private boolean isLogin(int _requestCode) {
		boolean isNext;
		// A session counts only if its id is non-null and non-empty. Otherwise the login screen is
		// started for a result with the caller's request code and false is returned, so the caller
		// stores its target.
		if (AppContents.getUserInfo().getSessionId() != null
				&& AppContents.getUserInfo().getSessionId().length() > 0)
			isNext = true;
		else {
			Intent it = new Intent(mMainActivity, LoginActivity.class);
			startActivityForResult(it, _requestCode);
			mMainActivity.overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
			isNext = false;
		}
		return isNext;
	}

	private void getPointImage() {

		mPointImageList.clear();
		mPointPhotoLayout.removeAllViews();
		// Each dot is an 8dp square with 3dp left and right margins, converted to pixels for the
		// screen density. The first dot starts selected to match the initial gallery selection,
		// which lands on article 0.
		for (int i = 0; i < mTopArticleList.size(); i++) {

			ImageView pointImage = new ImageView(mMainActivity);
			int imageHeightAndWidth = DensityUtils.dp2px(mMainActivity,
					8.0F);
			int imageMargins = DensityUtils.dp2px(mMainActivity,
					3.0F);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageHeightAndWidth,
					imageHeightAndWidth);
			layoutParams.setMargins(imageMargins, 0, imageMargins, 0);

			if (i == 0)
				pointImage.setBackgroundResource(R.drawable.point_selected);
			else
				pointImage.setBackgroundResource(R.drawable.point_unselected);
			pointImage.setScaleType(ImageView.ScaleType.CENTER);
			pointImage.setLayoutParams(layoutParams);
			mPointPhotoLayout.addView(pointImage);
			mPointImageList.add(pointImage);
		}

	}

	private class GetServiceTask extends AsyncTask<Void, Void, Boolean> {
		private GetServiceResult resultArr;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The logo stays visible, and the gallery and title are hidden, until the response is
			// handled.
			setLogoLayoutVisiblity(true);
			mMyGallery.setVisibility(View.GONE);
			mPhotoTitleLayout.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			GetServiceParam param = new GetServiceParam();
			Boolean bln = true;
			// Runs off the main thread. A null parsed result is the only failure signal here and
			// is reported as false.
			JSONAccessor mJsonAccessor = new JSONAccessor(mMainActivity,
					2);
			resultArr = mJsonAccessor.execute(
					"http://cmsapi.api.news.example/api/ServiceLinkApi/GetService", param, GetServiceResult.class);

			if (resultArr == null) {
				bln = false;
			}

			return bln;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setLogoLayoutVisiblity(false);

			// On failure only the logo is hidden, and whatever the lists held before stays on
			// screen.
			if (result) {
				// the lists that the gallery and the grid read change on the main thread only
				if (resultArr.getArticle() != null
						&& resultArr.getArticle().size() > 0) {
					mTopArticleList.clear();
					mTopArticleList.addAll(resultArr.getArticle());
				}

				if (resultArr.getServiceLink() != null
						&& resultArr.getServiceLink().size() > 0) {
					mServicesList.clear();
					mServicesList.addAll(resultArr.getServiceLink());
				}
				mMyGalleryAdapter.notifyDataSetChanged();
				if (mTopArticleList != null && mTopArticleList.size() > 0) {
					mMyGallery.setVisibility(View.VISIBLE);
					mPhotoTitleLayout.setVisibility(View.VISIBLE);
					mMainActivity.addIgnoredView(mMyGallery);
					// Worked example with 3 articles: 250 % 3 = 1, so the selection is 249, and
					// 249 % 3 = 0.
					if (mTopArticleList.size() > 1) {
						// start near the middle of the looping gallery, on the first article
						mMyGallery.setSelection(250 - 250 % mTopArticleList.size());
					} else {
						mMyGallery.setSelection(0);
					}
					getPointImage();
				}
				mMyGridViewAdapter.notifyDataSetChanged();

			}

		}

		private void setLogoLayoutVisiblity(boolean isVisibility) {
			mLogoLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		}

	}

	private class MyGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// 500 virtual positions make several articles appear to loop without end; a single
			// article gets one position, so it does not loop.
			if (mTopArticleList != null && mTopArticleList.size() > 1)
				return 500;
			else if (mTopArticleList != null && mTopArticleList.size() == 1) {
				return 1;
			} else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns an article index, not an Article. A position at or past the list size is
			// reduced modulo the size, and a smaller position is returned unchanged; getView
			// parses the index back from its text.
			return (position > 0 && position >= mTopArticleList.size() && mTopArticleList
					.size() > 0) ? position % mTopArticleList.size()
					: position;
		}

		@Override
		public long getItemId(int position) {
			return (position > 0 && position >= mTopArticleList.size() && mTopArticleList
					.size() > 0) ? position % mTopArticleList.size()
					: position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.service_gallery_item, parent, false);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.topservice_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Article topService = mTopArticleList.get(Integer.parseInt(getItem(
					position).toString()));
			// The default image is set first, so a recycled view does not show the previous
			// article's picture while the new one loads.
			viewHolder.imageView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.default_image));
			mCacheImageLoader.loadImage(topService.getImgSrc(),
					viewHolder.imageView, false,
					new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							// The loader passes back the target view, so the bitmap lands on the
							// view the load was requested for.
							final ImageView imageView = ((ImageView) targetView);
							imageView.setImageBitmap(bitmap);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}
	}

	private class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mServicesList.size();
		}

		@Override
		public Service getItem(int position) {
			return mServicesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mServicesList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// The fragment's own inflater is used here, while the gallery adapter calls
				// getLayoutInflater().
				LayoutInflater inflater = getLayoutInflater(getArguments());
				convertView = inflater.inflate(R.layout.service_gridview_item, parent,
						false);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.service_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.service_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Service data = getItem(position);
			viewHolder.name.setText(data.getDetail());
			if (data.getImageFile() != null
					&& data.getImageFile().contains("http://")) {
				mCacheImageLoader.loadImage(data.getImageFile(),
						viewHolder.icon, true, new ImageLoader.OnLoadListener() {

							@SuppressWarnings("deprecation")
							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								targetView.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							}

						});
			} else {
				mCacheImageLoader.loadImage(data.getImageFile(),
						viewHolder.icon, false, new ImageLoader.OnLoadListener() {

							@SuppressWarnings("deprecation")
							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								targetView.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							}

						});
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

}
