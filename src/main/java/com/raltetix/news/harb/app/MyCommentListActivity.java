/*
 * Shows the signed-in user's comments in a pull-to-refresh list that loads 20 at a time from one
 * of two endpoints. Two mode tabs flip mIsMy, which picks both the endpoint and the adapter.
 * CommentAdapter draws mListData as one row per comment. CommentRalyAdapter draws
 * mDisPlayListData, which formatData builds from the same results as title, reply and comment
 * rows. Three type tabs set mTypeValue to 4, 7 or 1, which is sent as the comment type and also
 * picks CommentAdapter's layout and the module extra when an article opens. Every tab change goes
 * through rebuildListView, which drops the old task and data before GetCommentListTask loads
 * again.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.DataColumn;
import com.raltetix.news.harb.data.MyCommentParam;
import com.raltetix.news.harb.net.data.CommentResult;
import com.raltetix.news.harb.view.MoreFooter;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 评论界面
 * 
 */
public class MyCommentListActivity extends SlipRightActivity {
	/**
	 * The task created last; rebuildListView cancels it, and getLoadCondition checks it before a
	 * load-more starts.
	 */
	private GetCommentListTask getCommentListTask;
	private MyRefreshListView mCommentList;
	private CommentRalyAdapter mCommentRalyAdapter;
	private CommentAdapter mCommentAdapter;
	//项目的id
	private int mId;
	//页面名字
	private String mName;
	//当前page
	private int mCurrentPageIndex;
	//总页数
	private long mTotalPage;
	/**
	 * Comments exactly as returned, across all loaded pages; CommentAdapter shows this list, and
	 * item clicks index it when mIsMy is true.
	 */
	private List<DataColumn> mListData = new ArrayList<DataColumn>();
	//mDisPlayListData to be displayed
	private List<DataColumn> mDisPlayListData = new ArrayList<DataColumn>();
	/**
	 * Attached below the list only while loaded pages are fewer than mTotalPage; the scroll
	 * listener needs it attached before it loads more.
	 */
	private MoreFooter mFooter;
	//back
	private ImageButton mBack;
	private Button mComment;
	//评论我
	private TextView comment_my;
	//评论他人
	private TextView comment_ta;
	
	/**
	 * True selects the flat CommentAdapter and its endpoint; comment_ta sets it true, comment_my
	 * sets it false.
	 */
	private boolean mIsMy = true;
	
	/**
	 * Comment type sent with each request: the news tab sets 4, service 7, shop 1. Value 1 also
	 * switches CommentAdapter to the layout with expense and rating, and 7 sends service_module
	 * when an article opens.
	 */
	private long mTypeValue = 4;
	
	/**
	 * Shown after a refresh that leaves mListData empty.
	 */
	private ImageView mNoData;
	
	/**
	 * Highlight color for the selected type tab; color_text marks the others.
	 */
	private int color_text_h;
	
	private int color_text;
	
	private TextView comment_service;
	
	private TextView comment_news;
	
	private TextView comment_shop;
	
	/**
	 * Holds the type tabs; hidden while mIsMy is false.
	 */
	private LinearLayout comment_shop_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycomment_layout);
		// find must run first, since initView attaches listeners to the views it looks up and
		// starts the first load.
		find();
		initView();
	}

	public void find(){
		comment_news = (TextView)findViewById(R.id.comment_news);
		comment_shop = (TextView)findViewById(R.id.comment_shop);
		comment_service = (TextView)findViewById(R.id.comment_service);
		comment_my = (TextView)findViewById(R.id.comment_my);
		comment_ta = (TextView)findViewById(R.id.comment_ta);
		comment_shop_layout = (LinearLayout)findViewById(R.id.comment_shop_layout);
		mCommentList = (MyRefreshListView) findViewById(R.id.comment_list);
		mBack = (ImageButton) findViewById(R.id.title_back);
		mComment = (Button) findViewById(R.id.publish_comment);
		mFooter = new MoreFooter(this);
		mNoData = (ImageView)findViewById(R.id.no_data_1);
		color_text_h = getResources().getColor(R.color.common_text_h);
		color_text = getResources().getColor(R.color.common_text);
	}
	
	/**
	 * 初始化页面信息
	 */
	public void initView(){
		mComment.setVisibility(View.GONE);
		mBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		initCommentListView();
		
		comment_my.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mListData.clear();
				// This mode uses CommentRalyAdapter, so the type tabs are hidden, and a selected
				// shop type 1 falls back to news type 4 before reloading.
				mIsMy = false;
				comment_my.setBackgroundResource(R.drawable.shop_right_h);
				comment_my.setTextColor(Color.WHITE);
				comment_ta.setBackgroundResource(R.drawable.shop_left_selector);
			    XmlPullParser xrp = getResources().getXml(R.color.shop_textcolor_selector);
				comment_shop_layout.setVisibility(View.GONE);
				
				if(mTypeValue == 1){
					mTypeValue = 4;
					comment_news.setTextColor(color_text_h);
					comment_service.setTextColor(color_text);
					comment_shop.setTextColor(color_text);
				}
				try { 
				      // Gives the other tab the selector's state colors; if parsing throws, that
				      // tab keeps whatever color it had.
				      ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp); 
				      comment_ta.setTextColor(csl); 
				} catch (Exception e) { 
				
				}
				rebuildListView();

			}
		});
		
		comment_ta.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// mTypeValue is kept, so the reload uses whichever type was chosen last.
				mIsMy = true;
				comment_ta.setBackgroundResource(R.drawable.shop_left_h);
				comment_ta.setTextColor(Color.WHITE);
				comment_my.setBackgroundResource(R.drawable.shop_right_selector);
				comment_shop_layout.setVisibility(View.VISIBLE);
				 XmlPullParser xrp = getResources().getXml(R.color.shop_textcolor_selector);
				
				try { 
				      ColorStateList csl = ColorStateList.createFromXml(getResources(),xrp); 
				      
				      comment_my.setTextColor(csl); 
				} catch (Exception e) { 
				
				}
				rebuildListView();
			}
		});
		
		comment_news.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mListData.clear();
				mTypeValue = 4;
				comment_news.setTextColor(color_text_h);
				comment_service.setTextColor(color_text);
				comment_shop.setTextColor(color_text);
				rebuildListView();
			}
		});
		
		comment_service.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mTypeValue = 7;
				comment_news.setTextColor(color_text);
				comment_service.setTextColor(color_text_h);
				comment_shop.setTextColor(color_text);
				rebuildListView();
			}
		});
		
		comment_shop.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mTypeValue = 1;
				comment_news.setTextColor(color_text);
				comment_service.setTextColor(color_text);
				comment_shop.setTextColor(color_text_h);
				rebuildListView();
			}
		});
		
		//ListView item点击事件
		mCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows outside the wrapped adapter, such as the footer, report id -1 and open
				// nothing. Both adapters return the position as id, so id indexes whichever list
				// the current adapter shows.
				if (id == -1) {
					return;
				}
				DataColumn data = mIsMy ?mListData.get((int)id): mDisPlayListData.get((int)id);
				gotoNextActivity(data.getArticle());
			}
		});
	}
	
	/**
	 * Flattens one page into display rows, appending so pages accumulate. Each comment yields a
	 * title row (type 0), one row per floor entry (type 1, numbered from 1) and the comment itself
	 * last (type 2). For example, two comments, the first with two floor entries and the second
	 * with none, add 4 + 2 = 6 rows.
	 */
	private void formatData(List<DataColumn> _list) {
		for (DataColumn dataColumn : _list) {
			 // The title row is a new object with only user, date and article, so the original can
			 // still be added as the type 2 row.
			 DataColumn titleColumn = new DataColumn();
			 titleColumn.setUid(dataColumn.getUid());
			 titleColumn.setUserName(dataColumn.getUserName());
			 titleColumn.setPostDate(dataColumn.getPostDate());
			 titleColumn.setDiplayInx(0);
			 titleColumn.setArticle(dataColumn.getArticle());
			 mDisPlayListData.add(titleColumn);
			 if (dataColumn.getFloorData() != null && dataColumn.getFloorData().size() > 0) {
				 for (int i = 0; i < dataColumn.getFloorData().size(); i ++) {
					 DataColumn subColumn = dataColumn.getFloorData().get(i);
					 subColumn.setDiplayInx(1);
					 subColumn.setIndex(i + 1);
					 // Floor entries receive the parent's article so that clicking their rows
					 // opens it.
					 subColumn.setArticle(dataColumn.getArticle());
					 mDisPlayListData.add(subColumn);
				 }
			 } else {
				 // With no floor entries all three indices become equal, which makes the type 2
				 // row hide its divider.
				 dataColumn.setFlowIdx(dataColumn.getIdx());
				 dataColumn.setFloorIdx(dataColumn.getIdx());
			 }
			 dataColumn.setDiplayInx(2);
			 // The original object is reused here, so it is shared with mListData.
			 mDisPlayListData.add(dataColumn);
		}
	}
	
	/**
	 * cancel(false) lets a running request finish but stops its onPostExecute, so results for the
	 * previous tab never reach the shared lists. The footer stays off until a load finds more
	 * pages.
	 */
	private void rebuildListView() {
		if (getCommentListTask != null) {
			getCommentListTask.cancel(false);
		}
		mListData.clear();
		mDisPlayListData.clear();
		if (mCommentList.getFooterViewsCount() > 0) {
			mCommentList.removeFooterView(mFooter);   
		}
		
		// Setting the adapter even when unchanged drops recycled rows, which matters because
		// CommentAdapter inflates a different layout for type 1.
		if(mIsMy){
			mCommentList.setAdapter(mCommentAdapter);
		}else{
			mCommentList.setAdapter(mCommentRalyAdapter);
		}
		mCommentList.instantLoad(this);
	}
	
	/**
	 * 初始化评论ListView
	 */
	private void initCommentListView() {
		mCommentList.setOnRefreshHeaderListener(new OnRefreshListener() {
			@Override
			public void onRefresh(boolean... _isRefresh) {
				// The header task's constructor resets the page counter to 0, so page 1 is fetched
				// and the lists are replaced.
				getCommentListTask = new GetCommentListTask(true);
				getCommentListTask.execute();
			}

		});
		mCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Loads the next page once scrolling stops with the final adapter row visible,
					// no task running and the footer attached; the footer check stops requests
					// after the last page.
					if (view.getLastVisiblePosition() + 1 == view.getAdapter()
							.getCount()
							&& getLoadCondition()
							&& mCommentList.getFooterViewsCount() > 0) {// 到最后一项
						getCommentListTask = new GetCommentListTask(false);
						getCommentListTask.execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mCommentAdapter = new CommentAdapter();
		// This adapter keeps mDisPlayListData itself, so changes to that list appear after
		// notifyDataSetChanged. The flat adapter is set first because mIsMy starts true.
		mCommentRalyAdapter = new CommentRalyAdapter(this,mDisPlayListData);
		mCommentList.setAdapter(mCommentAdapter);
		mCommentList.instantLoad(this);
	}
	
	/**
	 * 获取加载条件
	 */
    private boolean getLoadCondition(){
		// A pending or finished task counts as idle; only a running one blocks another load-more.
		if (getCommentListTask==null 
				||getCommentListTask.getStatus()!=AsyncTask.Status.RUNNING){
			return true;
		} else {
			return false;
		}
	}
    
	/*
	 * ListViewAdapter
	 */
	public class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public DataColumn getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataColumn data = getItem(position);
			ViewHolder holder;
			// The layout is chosen from mTypeValue only on first inflation: type 1 gets expense
			// and rating views, other types a title. Fields of the other layout stay null, so a
			// row can be reused only within one type.
			if (convertView == null) {
				holder = new ViewHolder();
				if (mTypeValue == 1) {
					convertView = getLayoutInflater().inflate(R.layout.comment_item, parent, false);
					holder.espense = (TextView) convertView.findViewById(R.id.consumption2);
					holder.value = (RatingBar) convertView.findViewById(R.id.score2);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.my_news_comment_item, parent, false);
					holder.title = (TextView) convertView.findViewById(R.id.comment_title);
				}
				holder.name = (TextView) convertView.findViewById(R.id.user_name);
				holder.postdate = (TextView) convertView.findViewById(R.id.time);
				holder.info = (TextView) convertView.findViewById(R.id.comment);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A non-empty uid is shown as the name; otherwise the user name, or an anonymous label
			// when that is null or empty.
			if(TextUtils.isEmpty(data.getUid())) {
				if (data.getUserName() != null && data.getUserName().length() > 0) {
					holder.name.setText(data.getUserName());
				} else {
					holder.name.setText("匿名");
				}
			} else {
				holder.name.setText(data.getUid());
			}
			
			// Keeps the first 16 characters and swaps T for a space, turning yyyy-MM-ddTHH:mm:ss
			// into yyyy-MM-dd HH:mm; needs at least 16 characters.
			holder.postdate.setText(data.getPostDate().substring(0, 16).replace("T", " "));
			holder.info.setText(data.getDetail());
			if (mTypeValue == 1) {
				// Expense is appended to the consumption label, and the value becomes the rating
				// bar's progress.
				holder.espense.setText(getResources().getString(R.string.consumption) + String.valueOf((data.getExpense())));
				holder.value.setProgress(data.getValue());
			} else {
				holder.title.setText(data.getArticle().getTitle());
			}
			return convertView;
		}

		class ViewHolder {
			public TextView name;
			public TextView title;
			public TextView info;
			public TextView espense;
			public TextView postdate;
			public RatingBar value;
		}
	}
	/*
	 * ListViewAdapter
	 */
	public class CommentRalyAdapter extends ArrayAdapter<DataColumn> {
		public CommentRalyAdapter(Context context, List<DataColumn> objects) {
			super(context, 0, objects);
		}
		/**
		 * Three view types make the list reuse rows only for the same layout, matching the three
		 * holder shapes built in getView.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Display index 0 maps to type 0, 1 to type 1, and any other value to type 2.
			return getItem(position).getDiplayInx() == 0 ? 0 : getItem(position).getDiplayInx() == 1 ? 1 : 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Each type fills only the holder fields its layout has; the rest stay null, which
				// works because getItemViewType keeps recycled views within one type.
				switch (viewType) {
					case 0:
						convertView = getLayoutInflater().inflate(R.layout.news_comment_item_my_title, parent, false);
						holder.name = (TextView) convertView.findViewById(R.id.user_name);
						holder.postdate = (TextView) convertView.findViewById(R.id.time);
						holder.title = (TextView) convertView.findViewById(R.id.comment_title);
						break;
			
					case 1:
						convertView = getLayoutInflater().inflate(R.layout.news_comment_item_reply, parent, false);
						holder.name = (TextView) convertView.findViewById(R.id.user_name);
						holder.postdate = (TextView) convertView.findViewById(R.id.time);
						holder.info = (TextView) convertView.findViewById(R.id.comment);
						holder.replayNo = (TextView) convertView.findViewById(R.id.replay_no);
						break;
						
					case 2:
						convertView = getLayoutInflater().inflate(R.layout.news_comment_item, parent, false);
						holder.info = (TextView) convertView.findViewById(R.id.comment);
						holder.reply = (ImageButton) convertView.findViewById(R.id.reply);
						holder.commentLine = convertView.findViewById(R.id.comment_line);
						
						break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//build
			DataColumn data = getItem(position);
			switch (viewType) {
				case 0:
					if(TextUtils.isEmpty(data.getUid())) {
						if (data.getUserName() != null && data.getUserName().length() > 0) {
							// Shows at most the first three characters followed by five asterisks:
							// abcdef becomes abc*****, ab becomes ab*****.
							holder.name.setText(data.getUserName().substring(0, Math.min(3, data.getUserName().length())) + "*****");
						} else {
							holder.name.setText("匿名");
						}
					} else {
						holder.name.setText(data.getUid());
					}
					
					holder.title.setText(data.getArticle().getTitle());
					holder.postdate.setText(data.getPostDate().substring(0, 16).replace("T", " "));
					break;
					
				case 1:
					if(TextUtils.isEmpty(data.getUid())) {
						if (data.getUserName() != null && data.getUserName().length() > 0) {
							holder.name.setText(data.getUserName().substring(0, Math.min(3, data.getUserName().length())) + "*****");
						} else {
							holder.name.setText("匿名");
						}
					} else {
						holder.name.setText(data.getUid());
					}
					holder.postdate.setText(data.getPostDate().substring(0, 16).replace("T", " "));
					holder.info.setText(data.getDetail());
					// The 1-based position formatData gave this floor entry under its comment.
					holder.replayNo.setText(String.valueOf(data.getIndex()));
					
					break;
				case 2:
					// Hides the divider when floor, flow and comment indices all match, as
					// formatData makes them for comments with no floor entries; INVISIBLE keeps
					// its space.
					if (data.getFloorIdx() == data.getFlowIdx() && data.getFlowIdx() == data.getIdx()) {
						holder.commentLine.setVisibility(View.INVISIBLE);
					} else {
						holder.commentLine.setVisibility(View.VISIBLE);
					}
					holder.info.setText(data.getDetail());
					holder.reply.setVisibility(View.GONE);
					break;
				
			}
			
			return convertView;
		}

		class ViewHolder {
			public TextView name;
			public TextView title;
			public TextView info;
			public TextView postdate;
			public TextView replayNo;
			public ImageButton reply;
			public View commentLine;
		}
	}
	
	
	/**
	 * 获取评论列表内部类
	 */
	private class GetCommentListTask extends AsyncTask<Boolean, Void, CommentResult> {

		/**
		 * True for pull-down refresh, which replaces the data; false for load-more, which appends.
		 */
		private boolean isHeader;

		public GetCommentListTask(boolean header) {
			this.isHeader = header;
			if(this.isHeader){//下拉
				// Reset at construction, so page 1 is requested and onPostExecute brings the
				// counter back to 1.
				mCurrentPageIndex = 0;
			}
		}

		@Override
		protected void onPreExecute() {
			if(!isHeader){
				// Only load-more shows the footer's loading state; a refresh ends through
				// onRefreshHeaderComplete.
				mFooter.loading();
			}
		}
		@Override
		protected CommentResult doInBackground(Boolean... params) {
			JSONAccessor mAccessor = new JSONAccessor(MyCommentListActivity.this, 2);
			MyCommentParam commentParam = new MyCommentParam();
			commentParam.setUid(AppContents.getUserInfo().getUserName());
			commentParam.setToken(AppContents.getUserInfo().getSessionId());
			commentParam.setIdx(AppContents.getUserInfo().getUserId());
			
			// mTypeValue and mIsMy are read when the request runs, not when the task was made.
			commentParam.setCommentType(mTypeValue); //默认为新闻评论
			
			// mCurrentPageIndex counts loaded pages, so this asks for the next, 1-based: with 2
			// pages loaded both page fields get 3.
			commentParam.setPage(mCurrentPageIndex + 1);
			commentParam.setPageIndex(mCurrentPageIndex + 1);
			commentParam.setPageSize(20);
			
			CommentResult commentResult = mAccessor.execute(mIsMy ?  "https://cmsapi.news.example/api/CommentApi/GetMyComment" : "https://cmsapi.news.example/api/CommentApi/GetOtherForMyComment", commentParam, CommentResult.class);
			return commentResult;
		}

		@Override
		protected void onPostExecute(CommentResult result) {
			// Only a non-null, non-empty page changes data: a refresh clears both lists, then the
			// page is appended raw and flattened, and the counter advances. A failed or empty
			// response leaves counter and total unchanged.
			if (result != null   && result.getData() != null && result.getData().size() > 0) {
				if (isHeader){
					mDisPlayListData.clear();
					mListData.clear();
				}
				mListData.addAll(result.getData());
				formatData(result.getData());
				mTotalPage = result.getAllPage();
				mCurrentPageIndex ++;
			} 
			// The no-data image changes only after a refresh; a failed load-more leaves earlier
			// rows showing.
			if (isHeader){
				if(mListData != null && mListData.size() > 0){
					mNoData.setVisibility(View.GONE);
				}else{
					mNoData.setVisibility(View.VISIBLE);
				}
				mCommentList.onRefreshHeaderComplete();
			}
			if(mListData != null && mListData.size() > 0){
				// Both adapters are notified because either list may feed the adapter currently
				// set.
				mCommentAdapter.notifyDataSetChanged();
				mCommentRalyAdapter.notifyDataSetChanged();
			}
			// With mTotalPage 3, after the first page the counter is 1, so the footer is attached
			// and reset; after the third it is 3 and the footer goes, which also stops loading on
			// scroll. Before any successful load both are 0, so no footer shows.
			if (mCurrentPageIndex >= mTotalPage) {
				mCommentList.removeFooterView(mFooter);
			} else {
				if (mCommentList.getFooterViewsCount() == 0) {
					mCommentList.addFooterView(mFooter);
				}
				mFooter.reset();
			}
		}

	}
	/**
	 * 点击列表项时跳转到相应的Activity
	 * 
	 * @param _article
	 */
	private void gotoNextActivity(Article _article) {

		// Types 1, 4 and 5 open the web screen, 3 the photo screen, 2 the video screen; type 6 and
		// any other type open nothing.
		switch (_article.getType()) {
		case 1:
		case 4:
		case 5:
			// 正文类型
			gotoWebNewsActivity(_article, false);
			break;
		case 2:
			// 视频
			Intent intent = new Intent();
			intent.setClass(MyCommentListActivity.this, VideoActivity.class);
			intent.putExtra("INTENT_COLUMN_NAME", 0);
			intent.putExtra("INTENT_COLUMN_ID", 0);
			intent.putExtra("MENU_VISIBLE", true);
			// Type 7 tags the opened screen with service_module; any other type uses news_module.
			if (mTypeValue == 7) {
				intent.putExtra("EXTRA_MODULE_ID", R.id.service_module);
			} else {
				intent.putExtra("EXTRA_MODULE_ID", R.id.news_module);
			}
			// 用Bundle携带数据
			Bundle bundle = new Bundle();
			bundle.putSerializable("NEWS_DATA_LIST", _article);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 3:
			// 图集
			gotoWebNewsActivity(_article, true);
			break;
		case 6:
			// 专题
			break;
		}
	}
	
	/**
	 * Opens PhotoNewsActivity for photo articles, otherwise WebNewsActivity, passing the article
	 * as a Serializable under NEWS_DATA_LIST with the same extras as the video path.
	 */
	private void gotoWebNewsActivity(Article _article, boolean _isPhoto) {
		Intent intent2 = new Intent();
		if (_isPhoto) {
			intent2.setClass(MyCommentListActivity.this, PhotoNewsActivity.class);
		} else {
			intent2.setClass(MyCommentListActivity.this, WebNewsActivity.class);
		}
		intent2.putExtra("INTENT_COLUMN_NAME", 0);
		intent2.putExtra("INTENT_COLUMN_ID", 0);
		if (mTypeValue == 7) {
			intent2.putExtra("EXTRA_MODULE_ID", R.id.service_module);
		} else {
			intent2.putExtra("EXTRA_MODULE_ID", R.id.news_module);
		}
		intent2.putExtra("MENU_VISIBLE", true);
		// 用Bundle携带数据
		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("NEWS_DATA_LIST", _article);
		intent2.putExtras(bundle2);
		startActivity(intent2);
	}
}
