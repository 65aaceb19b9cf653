/*
 * Lists the comments for one item, identified by the intent extras, page by page. A pull on the
 * header reloads from the first page. Scrolling to the end, with the footer attached, loads the
 * next page. Only the most recently started GetCommentListTask may change the list, and it
 * advances mCurrentPageIndex after each successful load. mTotalPage, set from the server, decides
 * whether the footer stays. The publish button opens PublishCommentActivity with the same item
 * extras.
 */
package com.raltetix.news.harb.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.DataColumn;
import com.raltetix.news.harb.net.data.CommentParam;
import com.raltetix.news.harb.net.data.CommentResult;
import com.raltetix.news.harb.view.MoreFooter;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends SlipRightActivity {
	private List<DataColumn> mListData = new ArrayList<DataColumn>();
	private MyRefreshListView mCommentList;
	private CommentAdapter mCommentAdapter;
	/**
	 * Number of pages already shown; the next request asks for this value plus one.
	 */
	private int mCurrentPageIndex;
	/**
	 * Taken from the last successful response; stays 0 until one arrives.
	 */
	private long mTotalPage;
	/**
	 * Holds the latest task; onPostExecute drops results from any task that is no longer this one.
	 */
	private GetCommentListTask getCommentListTask;
	private int mId,mTypeValue,mTableIndex,mFlowIdx;
	private MoreFooter mFooter;
	private ImageButton mBack,mComment;
	private String mName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		
		// Missing extras default to 0; the same four values are forwarded to
		// PublishCommentActivity.
		mId = getIntent().getIntExtra("Id", 0);
		mTypeValue = getIntent().getIntExtra("mTypeValue", 0);
		mTableIndex = getIntent().getIntExtra("mTableIndex", 0);
		mFlowIdx = getIntent().getIntExtra("mFlowIdx", 0);
		mName = getIntent().getExtras().getString("Name");
		find();
		initView();
	}
	
	public void find(){
		mCommentList = (MyRefreshListView) findViewById(R.id.comment_list);
		mBack = (ImageButton) findViewById(R.id.title_back);
		mComment = (ImageButton) findViewById(R.id.publish_comment);
		
		mFooter = new MoreFooter(this);
		
	}
	
	public void initView(){
		mComment.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent it = new Intent(CommentListActivity.this,PublishCommentActivity.class);
				it.putExtra("Id", mId);
				it.putExtra("mTypeValue", mTypeValue);
				it.putExtra("mTableIndex", mTableIndex);
				it.putExtra("mFlowIdx", mFlowIdx);
				startActivity(it);
			}
		});
		mBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		

		initCommentListView();
	}
	
	private void initCommentListView(){
		mCommentList.setOnRefreshHeaderListener(new OnRefreshListener() {
			@Override
			public void onRefresh(boolean... _isRefresh) {
				getCommentListTask = new GetCommentListTask(true);
				getCommentListTask.execute();
			}
		});
		
		mCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped on the last row, no task is running
				// and the footer is still attached.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
					&& view.getLastVisiblePosition() + 1 == view.getAdapter().getCount() 
					&& getLoadCondition() && mCommentList.getFooterViewsCount() > 0){
					
					getCommentListTask = new GetCommentListTask(false);
					getCommentListTask.execute();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});
		
		mCommentAdapter = new CommentAdapter();
		mCommentList.setAdapter(mCommentAdapter);
		mCommentList.instantLoad(this);
	}
	
	private boolean getLoadCondition(){
		return getCommentListTask == null || getCommentListTask.getStatus() != AsyncTask.Status.RUNNING;
	}
	
	// 保留前3个字符，其余用*代替；为空时显示匿名
	private String subUserName(String name){
		// Keeps the first three characters, for example "abcdef" becomes "abc***". Names of one to
		// three characters are returned unchanged.
		if(name != null && name.length() > 0 ){
			if(name.length()> 3){
				String subName = name.substring(0, 3);
				String ss = "";
				for(int i = 0;i < name.length() - 3 ;i++){
					ss = ss + "*";
				}
				name = subName + ss;
				return name;
			}
		} else {
			name = "匿名";
		}
		return name;
	}
	
	public class CommentAdapter extends BaseAdapter{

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
			// The position serves as the id because comments carry no id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataColumn col = this.getItem(position);
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.comment_item, parent,false);
			
				holder.name = (TextView)convertView.findViewById(R.id.user_name);
				holder.espense = (TextView)convertView.findViewById(R.id.consumption2);
				holder.postdate = (TextView)convertView.findViewById(R.id.time);
				holder.value = (RatingBar)convertView.findViewById(R.id.score2);
				holder.info = (TextView)convertView.findViewById(R.id.comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (col.getUid() == null || col.getUid().length() <= 0 ) {
				holder.name.setText("匿名");
			} else {
				holder.name.setText(subUserName(col.getUid()));
			}
			holder.espense.setText(getResources().getString(R.string.consumption) + col.getExpense());
			// Keeps the first 16 characters and swaps T for a space, so a YYYY-MM-DDTHH:MM:SS
			// value shows as YYYY-MM-DD HH:MM; postDate must have at least 16 characters.
			holder.postdate.setText(col.getPostDate().substring(0, 16).replace("T", " "));
			holder.value.setProgress(col.getValue());
			holder.info.setText(col.getDetail());
			return convertView;
		}
		
		class ViewHolder{
			public TextView name;
			public TextView espense;
			public TextView postdate;
			public RatingBar value;
			public TextView info;
		}
		
	}
	
	private class GetCommentListTask extends AsyncTask<Boolean,Void,Boolean>{
		private boolean isHeader;
		private CommentResult mPage;
		
		public GetCommentListTask(boolean header) {
			isHeader = header;
			// Resetting in the constructor, on the UI thread before execute, makes a refresh
			// request page 1.
			if(isHeader) mCurrentPageIndex = 0;
		}

		@Override
		protected void onPreExecute() {
			// The loading footer is shown only for next-page loads; header refreshes rely on the
			// list's own header.
			if (!isHeader) mFooter.loading();
		}
		
		@Override
		protected Boolean doInBackground(Boolean... params) {
			JSONAccessor mAccessor = new JSONAccessor(CommentListActivity.this, 2);
			CommentParam mParam = new CommentParam();
			mParam.setId(mId);
			mParam.setTypeValue(mTypeValue);
			// For example, after two pages are shown the index is 2, so page 3 with 20 items is
			// requested.
			mParam.setPage(mCurrentPageIndex + 1);
			mParam.setPageSize(20);
			CommentResult mResult = mAccessor.execute("http://cmsapi.api.newsapp.example/api/CommentApi/GetComments/",mParam,CommentResult.class);
			// On a null response the method returns false and mTotalPage keeps its previous value.
			if(mResult != null){
				mPage = mResult;
				mTotalPage = mResult.getAllPage();
				return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// Replaces the list on refresh and appends on a next-page load; the page index grows
			// only when data was applied.
			if (result && getCommentListTask == this) {
				// 列表和页码只在界面线程改动
				if(isHeader) 
					mListData.clear();
				mListData.addAll(mPage.getData());
				mCurrentPageIndex++;
				mCommentAdapter.notifyDataSetChanged();
			}
			
			if(isHeader) mCommentList.onRefreshHeaderComplete();
			
			// Footer handling runs even when the load failed. For example, if 3 pages are shown
			// out of 3, the footer is removed and scroll loading stops until a refresh adds it
			// back.
			if(mCurrentPageIndex >= mTotalPage ){
				mCommentList.removeFooterView(mFooter);
			} else {
				// The footer is re-added only if it was removed earlier, so at most one copy is
				// attached.
				if(mCommentList.getFooterViewsCount() == 0)
					mCommentList.addFooterView(mFooter);
				mFooter.reset();
			}
		}
	}
}
