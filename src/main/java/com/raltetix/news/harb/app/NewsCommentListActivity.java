/*
 * Shows the comments of one article, loads them page by page from the server, and lets a logged-in
 * user post a reply to a chosen comment. GetCommentListTask fetches pages into mListData.
 * formatData flattens each comment into header, quoted-floor and body rows in mDisPlayListData,
 * the list that CommentAdapter renders. A reply button stores the row position in seleceIndex and
 * opens the input bar. SubmitCommentTask then posts the text against that row and counts
 * successes, which are returned to the caller when the screen closes.
 */
package com.raltetix.news.harb.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.data.Article;
import com.raltetix.news.harb.data.DataColumn;
import com.raltetix.news.harb.data.NewsCommentListParam;
import com.raltetix.news.harb.net.data.CommentResult;
import com.raltetix.news.harb.net.data.NewsCommentParam;
import com.raltetix.news.harb.net.data.NewsCommentResult;
import com.raltetix.news.harb.view.MoreFooter;
import com.raltetix.news.harb.view.MyRefreshListView;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnRefreshListener;
import com.obdedex.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentListActivity extends Activity {
	/**
	 * Raw comments accumulate here page after page, while mDisPlayListData holds the flattened
	 * rows bound to the adapter; a header refresh clears both together.
	 */
	private List<DataColumn> mListData = new ArrayList<DataColumn>();
	private List<DataColumn> mDisPlayListData = new ArrayList<DataColumn>();
	private CommentAdapter mCommentAdapter;
	private MyRefreshListView mCommentList;
	private MoreFooter mFooter;
	/**
	 * mTotalPage comes from the server's page count and mCurrentPageIndex counts pages loaded so
	 * far; once the index reaches the total the "more" footer is removed and scroll loading stops.
	 */
	private long mTotalPage;
	private int mCurrentPageIndex;
	private ImageButton mBack;
	private ImageView mNoData;
	private Article mArticle;
	private GetCommentListTask getCommentListTask;
	private RelativeLayout mInputBar;
	private LinearLayout mInputCommentBtn;
	private EditText mInputText;
	private ImageButton mSendBtn;
	private int mModuleId;
    /**
     * Counts comments posted successfully on this screen; a nonzero value makes leaving return
     * RESULT_OK with the count under the extra "successCount".
     */
    private int successCount=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before registerListener, because the listeners are attached to the
		// views it looks up, and registerListener finishes by setting up and loading the list.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newscomment_list_layout);
		initData();
		initView();
		registerListener();

	}
	@Override
	protected void onResume() {
		// Each return to the foreground, including after LoginActivity, clears the text, hides the
		// keyboard and hides the input bar, so a reply has to be started again through reply.
		mInputText.clearFocus();
		mInputText.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
		mInputBar.setVisibility(View.INVISIBLE);
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the title back button, finishes, and still passes the key on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(successCount!=0){
				Intent intent=new Intent();
				intent.putExtra("successCount", successCount);
				setResult(RESULT_OK,intent);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, only the vertical bounds of the input bar are checked, so a touch above or
		// below it hides the bar and the keyboard whatever its x position; the event is still
		// dispatched normally afterwards.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			Rect rect = new Rect();
		    mInputBar.getGlobalVisibleRect(rect);
			if(ev.getY()<rect.top||ev.getY()>rect.bottom){
				mInputText.clearFocus();
				mInputBar.setVisibility(View.INVISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);  
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Position in mDisPlayListData of the row being replied to; SubmitCommentTask reads it to fill
	 * FlowIdx and FloorIdx.
	 */
	private int seleceIndex;

	/**
	 * Called by a body row's reply button with that row's adapter position; it shows the input
	 * bar, focuses the text field and toggles the soft keyboard.
	 */
	public void reply(int _index){
		seleceIndex=_index;
		mInputBar.setVisibility(View.VISIBLE);
        mInputText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public void initData() {
		// The article must arrive as a serializable extra, since its id and title are used in
		// every request; a missing module id defaults to 0 and so takes the non-service type
		// value.
		mArticle = (Article) getIntent().getSerializableExtra(
				"NEWS_DATA_LIST");
		mModuleId = getIntent().getIntExtra("EXTRA_MODULE_ID", 0);
	}

	public void initView() {
		mCommentList = (MyRefreshListView)this.findViewById(R.id.newscomment_list);
		mBack = (ImageButton)this.findViewById(R.id.title_back);
		mFooter = new MoreFooter(this);
		mNoData=(ImageView)this.findViewById(R.id.no_data_1);
		mInputBar=(RelativeLayout)this.findViewById(R.id.input_bar);
		mInputCommentBtn=(LinearLayout)this.findViewById(R.id.input_comment_btn);
		mInputText=(EditText)this.findViewById(R.id.input_text);
		mSendBtn=(ImageButton)this.findViewById(R.id.send_btn);
	}

	public void registerListener() {
		mBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(successCount!=0){
					Intent intent=new Intent();
					intent.putExtra("successCount", successCount);
					setResult(RESULT_OK,intent);
				}else{
					setResult(RESULT_CANCELED);
				}
				 finish();
			}
		});
		mInputText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v,boolean hasFocus){
				// The send button shows whenever the field has focus; losing focus hides it and
				// restores the hint only if the field is empty.
				if(!hasFocus){
					if(mInputText.getText().length()==0){
						mInputText.setHint(R.string.input_text_hint);
						mSendBtn.setVisibility(View.GONE);
					}
				}else{
					mSendBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		mSendBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
                // isLogin may open the login screen and return false, in which case the click does
                // nothing more.
                boolean isLogin = isLogin();
                if (isLogin) {
                	String msg=mInputText.getText().toString().trim();
                	// Length is measured in bytes of the platform default charset, not in
                	// characters; under UTF-8, "abc" (3 bytes) is rejected while two Chinese
                	// characters (6 bytes) pass, and the accepted range is 4 to 10000 inclusive.
                	int len=msg.getBytes().length;
                	if(len>=4&&len<=10000){
                		new SubmitCommentTask().execute();
                	}else{
                		new AlertDialog.Builder(NewsCommentListActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(
								getResources()
										.getText(R.string.input_size_error))
						.setNegativeButton(
								"确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										return;
									}
								}).show();
                	}
                }
			}
		});
		initCommentListView();
	}
	private boolean isLogin() {
        boolean isLogin = false;
        // A null or empty session id counts as logged out; the login screen is started for a
        // result with request code 0 and a slide-up animation.
        if (null == AppContents.getUserInfo().getSessionId() || AppContents.getUserInfo().getSessionId().length() <= 0) {
            Intent intent = new Intent(NewsCommentListActivity.this, LoginActivity.class);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        } else {
            isLogin = true;
        }
        return isLogin;
    }
	/**
	 * For every comment, appends a header row (display index 0) that copies uid, name and date,
	 * then each of its floor entries as a quoted row (1) numbered from 1, then the comment itself
	 * as the body row (2); for example, a comment with two floor entries yields four rows.
	 */
	private void formatData(List<DataColumn> _list) {
		for(DataColumn data:_list){
			DataColumn title=new DataColumn();
			title.setUid(data.getUid());
			title.setUserName(data.getUserName());
			title.setPostDate(data.getPostDate());
			title.setDiplayInx(0);
			mDisPlayListData.add(title);
			if(data.getFloorData()!=null&&data.getFloorData().size()>0){
				for(int i=0;i<data.getFloorData().size();i++){
					DataColumn floor=data.getFloorData().get(i);
					// Floor objects are taken from the comment's own list and modified in place
					// rather than copied.
					floor.setDiplayInx(1);
					floor.setIndex(i+1);
					mDisPlayListData.add(floor);
				}
			}else{
				// With no floor data, both FlowIdx and FloorIdx are set to Idx, which the adapter
				// takes as the signal to hide the divider line.
				data.setFlowIdx(data.getIdx());
				data.setFloorIdx(data.getIdx());
			}
			data.setDiplayInx(2);
			mDisPlayListData.add(data);
		}
	}
	private void initCommentListView() {
		mCommentList.setOnRefreshHeaderListener(new OnRefreshListener() {
			public void onRefresh(boolean... _isRefresh) {
				// The header task's constructor resets the page index to 0 before it runs, so a
				// refresh asks again for the first page.
				getCommentListTask = new GetCommentListTask(true);
				getCommentListTask.execute();
			}
		});
		// 滚动加载
		mCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last adapter item visible; the
				// count comes from the list's own adapter, so it includes the footer view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (view.getLastVisiblePosition() + 1) == view
								.getAdapter().getCount()) {
					// A second load is blocked while one is running, and none starts once the
					// footer has been removed after the last page.
					if (getLoadCondition()
							&& mCommentList.getFooterViewsCount() > 0) {
						getCommentListTask = new GetCommentListTask(false);
						getCommentListTask.execute();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The adapter wraps mDisPlayListData itself, so rows added to that list appear after
		// notifyDataSetChanged.
		mCommentAdapter = new CommentAdapter(this, mDisPlayListData);
		mCommentList.setAdapter(mCommentAdapter);
		mCommentList.instantLoad(this);
	}

	/**
	 * True when no task has been created yet or the last one is pending or finished.
	 */
	private boolean getLoadCondition() {
		if (getCommentListTask == null
				|| getCommentListTask.getStatus() != AsyncTask.Status.RUNNING) {
			return true;
		} else {
			return false;
		}
	}
	public class CommentAdapter extends ArrayAdapter<DataColumn> {
		public CommentAdapter(Context _context, List<DataColumn> _list) {
			super(_context, 0, _list);

		}

		/**
		 * Three row layouts match display indexes 0, 1 and 2; any other value is drawn as a body
		 * row.
		 */
		@Override
	    public int getViewTypeCount() {
	        return 3;
	    }
		 @Override
		public int getItemViewType(int position) {
	            if(getItem(position).getDiplayInx() == 0){
	                return 0;
	            }
	            else if(getItem(position).getDiplayInx() == 1){
	                return 1;
	            }
	            return 2;
	        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			// Which holder fields get filled depends on the type, and a recycled view keeps the
			// holder created for its own type.
			if (convertView == null) {
				holder = new ViewHolder();
				switch(type)
                {
                case 0:
                    convertView = getLayoutInflater().inflate(R.layout.news_comment_item_title, parent, false);
                    holder.name=(TextView)convertView.findViewById(R.id.user_name);
                    holder.postdate=(TextView)convertView.findViewById(R.id.time);
                    break;
                case 1:
                	convertView = getLayoutInflater().inflate(R.layout.news_comment_item_reply, parent, false);
                	holder.name=(TextView)convertView.findViewById(R.id.user_name);
                    holder.postdate=(TextView)convertView.findViewById(R.id.time);
                    holder.info=(TextView)convertView.findViewById(R.id.comment);
                    holder.replayNo=(TextView)convertView.findViewById(R.id.replay_no);
                    break;
                case 2: 
                    convertView = getLayoutInflater().inflate(R.layout.news_comment_item, parent, false);
                    holder.info=(TextView)convertView.findViewById(R.id.comment);
                    holder.reply=(ImageButton)convertView.findViewById(R.id.reply);
                    holder.commentLine=convertView.findViewById(R.id.comment_line);
                    break;
                }
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DataColumn data = this.getItem(position);
			switch(type)
			{
   	        case 0:
   	        	
   		     // Shows the uid when it is present; otherwise up to the first three characters of the
   		     // user name followed by five asterisks, e.g. "zhangsan" becomes "zha*****" and "ab"
   		     // becomes "ab*****"; with no name, a fixed anonymous label.
   		     if(TextUtils.isEmpty(data.getUid())){
   		    	 if(data.getUserName()!=null&&data.getUserName().length()>0){
   		    		 holder.name.setText(data.getUserName().substring(0, Math.min(3, data.getUserName().length()))+"*****");
   		    	 }else{
   		    		 holder.name.setText("匿名");
   		    	 }
   		     }else{
   		    	 holder.name.setText(data.getUid());
   		     }
   		     // Keeps the first 16 characters of the date and replaces "T" with a space, turning
   		     // "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd HH:mm"; the date string needs at least 16
   		     // characters.
   		     holder.postdate.setText(data.getPostDate().substring(0,16).replace("T", " "));
     		    break;
   	        case 1:
   	        	if(TextUtils.isEmpty(data.getUid())){
	   		    	 if(data.getUserName()!=null&&data.getUserName().length()>0){
	   		    		 holder.name.setText(data.getUserName().substring(0, Math.min(3, data.getUserName().length()))+"*****");
	   		    	 }else{
	   		    		 holder.name.setText("匿名");
	   		    	 }
	   		     }else{
	   		    	 holder.name.setText(data.getUid());
	   		     }
	   		     holder.postdate.setText(data.getPostDate().substring(0,16).replace("T", " "));
	   		     holder.info.setText(data.getDetail());
	   		     // Shows the floor number assigned in formatData, starting at 1.
	   		     holder.replayNo.setText(String.valueOf(data.getIndex()));
	    		    break;
   	        case 2:
   	        	// The divider is hidden only when all three indexes are equal, which formatData
   	        	// guarantees for comments without floor data.
   	        	if(data.getFloorIdx()==data.getFlowIdx()&&data.getFlowIdx()==data.getIdx()){
	            	holder.commentLine.setVisibility(View.INVISIBLE);
	            }else{
	            	holder.commentLine.setVisibility(View.VISIBLE);
	            }
   	         	holder.info.setText(data.getDetail());
   	    	    // The position is kept in the tag and read back on click, so a recycled button
   	    	    // replies to the row it currently shows; a fresh listener is set on every bind.
   	    	    holder.reply.setTag(position);  
   	    	    holder.reply.setOnClickListener(new OnSingleClickListener() {  
   	    	        @Override  
   	    	        public void doOnClick(View v) {  
   	    	        	reply(Integer.parseInt(v.getTag().toString()));   
   	    	        }  
   	    	    });
   		        break;
			}
			return convertView;
		}

	    class ViewHolder {
	        public TextView name;
	        public TextView postdate;
	        public TextView info;
	        public TextView replayNo;
	        public View commentLine;
	        public ImageButton reply;
	    }
	}
	private class GetCommentListTask extends
			AsyncTask<Boolean, Void, CommentResult> {
		/**
		 * True for a pull-to-refresh, which replaces the rows; false for loading more, which
		 * appends and shows the footer's loading state.
		 */
		private boolean isHeader;

		public GetCommentListTask(boolean _isHeader) {
			isHeader = _isHeader;
			if (isHeader) {
				mCurrentPageIndex = 0;
			}
		}

		protected void onPreExecute() {
			if (!isHeader) {
				mFooter.loading();
			}
		}

		protected CommentResult doInBackground(Boolean... params) {
			// 2: GET request
			JSONAccessor mAccessor = new JSONAccessor(NewsCommentListActivity.this,2);
			NewsCommentListParam param = new NewsCommentListParam();
			// The type value depends on the module passed in, and pages are requested one-based,
			// 20 per page, with the article id added to the path.
			if(mModuleId == R.id.service_module){
				param.setTypeValue(String.valueOf((long)7));
			}else {
				param.setTypeValue(String.valueOf((long)4));
			}
			param.setPage(mCurrentPageIndex+1);
			param.setPageSize(20);
			CommentResult commentResult = mAccessor.execute("http://cmsapi.api.example/api/CommentApi/GetComments/"+mArticle.getId(), param,
					CommentResult.class);
			return commentResult;
		}

		protected void onPostExecute(CommentResult _result) {

			// A null or empty result leaves both lists unchanged and does not advance the page
			// index.
			if (_result != null && _result.getData() != null
					&& _result.getData().size() > 0) {
				if (isHeader) {
					mDisPlayListData.clear();
					mListData.clear();
				}
				// Only the newly added slice is flattened, so earlier rows are not added twice;
				// with 20 comments held and 20 new ones, subList(20, 40) is formatted.
				int start = mListData.size();
				mListData.addAll(_result.getData());
				formatData(mListData.subList(start, mListData.size()));
				mTotalPage = _result.getAllPage();
				mCurrentPageIndex++;
			}
			// The no-data image is updated only after a refresh, not after loading more.
			if (isHeader) {
				if (mDisPlayListData != null
						&& mDisPlayListData.size() > 0) {
					mNoData.setVisibility(View.GONE);
				} else {
					mNoData.setVisibility(View.VISIBLE);
				}
				mCommentList.onRefreshHeaderComplete();
			}
			if (mDisPlayListData != null	&& mDisPlayListData.size() > 0) {
				mCommentAdapter.notifyDataSetChanged();
			} 
			// With three pages in total, the index reaches 3 after the third load and the footer
			// is removed; otherwise the footer is added back if missing and reset from its loading
			// state.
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
	 * 发送评论
	 * 
	 */
	private class SubmitCommentTask extends
			AsyncTask<Void, Void, NewsCommentResult> {
		/**
		 * Touches outside the dialog do not dismiss it while the comment is being sent.
		 */
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			// 提示
			mProgressDialog = new ProgressDialog(NewsCommentListActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected NewsCommentResult doInBackground(Void... arg0) {
			// 1: POST request
			JSONAccessor Accessor = new JSONAccessor(
					NewsCommentListActivity.this,1);
			NewsCommentParam param = new NewsCommentParam();
			param.setTitle(mArticle.getTitle());
			// The text is read again from the field here, untrimmed, rather than reusing the
			// trimmed string that passed the length check.
			param.setDetail(mInputText.getText().toString());
			param.setU_Id((int)AppContents.getUserInfo().getUserId());
			param.setToken(AppContents.getUserInfo().getSessionId());
			param.setNid("1267");
			param.setArticleId(String.valueOf(mArticle.getId()));
			// The reply target is the row picked in reply; for a body row that is the comment
			// itself, and its Idx and FloorIdx become the flow and floor values sent.
			DataColumn seleceData=mDisPlayListData.get(seleceIndex);
			param.setFlowIdx(String.valueOf(seleceData.getIdx()));
			param.setFloorIdx(String.valueOf(seleceData.getFloorIdx()));
			if(mModuleId == R.id.service_module){
				param.setTypeValue(String.valueOf((long)7));
			}else {
				param.setTypeValue(String.valueOf((long)4));
			}

			NewsCommentResult results = Accessor.execute("https://cmsapi.api.example/api/Article/Comment" , param,
					NewsCommentResult.class);
			if (results == null) {
				return null;
			}
			return results;
		}

		@Override
		protected void onPostExecute(NewsCommentResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// Success means a result string equal to "true"; it raises successCount and resets
				// the input bar as onResume does, but the list is not reloaded; any other result
				// shows the server's message, and a null result shows a request-failed toast.
				if ("true".equals(result.getResult())) {
					Toast.makeText(NewsCommentListActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
					successCount++;
					mInputText.setText("");
					mInputText.clearFocus();
					mInputText.setHint(R.string.input_text_hint);
					mSendBtn.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
					mInputBar.setVisibility(View.INVISIBLE);
				} else {
					Toast.makeText(NewsCommentListActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(NewsCommentListActivity.this, "服务器请求失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
