/*
 * Collects a user's comment on one article and posts it to the server. The article id, title and
 * module id come from intent extras. The submit button runs SubmitCommentTask, which shows a
 * progress dialog, sends the request off the main thread and, on success, finishes with RESULT_OK.
 * Back and cancel close the screen with a slide-down animation, with back setting RESULT_CANCELED
 * explicitly.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.NewsCommentParam;
import com.raltetix.news.harb.net.data.NewsCommentResult;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

public class NewsCommentActivity extends SlipRightActivity {

	private long mArticleId;
	private int mModuleId;
	private String mNewsTitle;

	private ImageView mCancle;
	private LinearLayout mSubmit;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_comment_layout);
		initData();
		initView();
		registerListener();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		// Called after finish so that the slide-down animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	private void initData() {
		// Missing extras give 0 for the ids and null for the title.
		mArticleId = getIntent().getLongExtra("INTENT_NEWS_COMMENT_ARTICLEID", 0);
		mNewsTitle = getIntent().getStringExtra("INTENT_NEWS_COMMENT_TITLE");
		mModuleId = getIntent().getIntExtra("EXTRA_MODULE_ID", 0);
	}

	private void initView() {
		mCancle = (ImageView) findViewById(R.id.newscomment_cancle);
		mSubmit = (LinearLayout) findViewById(R.id.newscomment_submit_layout);
		mContent = (EditText) findViewById(R.id.newscomment_content_edit);
	}

	private void registerListener() {
		mCancle.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});
		mSubmit.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Every tap starts a new task instance, since an AsyncTask can run only once.
				new SubmitCommentTask().execute();
			}
		});
	}

	private class SubmitCommentTask extends AsyncTask<Void, Void, NewsCommentResult> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(NewsCommentActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			// Touches outside the dialog are ignored while the request runs; onPostExecute
			// dismisses it.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected NewsCommentResult doInBackground(Void... params) {
			JSONAccessor Accessor = new JSONAccessor(NewsCommentActivity.this, 1);

			NewsCommentParam param = new NewsCommentParam();
			param.setTitle(mNewsTitle);
			param.setDetail(mContent.getText().toString());
			param.setU_Id((int) AppContents.getUserInfo().getUserId());
			param.setToken(AppContents.getUserInfo().getSessionId());
			param.setNid("1267");
			param.setArticleId(String.valueOf(mArticleId));
			param.setFlowIdx("0");
			// The service module sends a type value of 7; every other module sends 4.
			if (mModuleId == R.id.service_module) {
				param.setTypeValue(String.valueOf(7L));
			} else {
				param.setTypeValue(String.valueOf(4L));
			}

			// A null result stands for a failed request and is turned into the generic failure
			// toast in onPostExecute.
			NewsCommentResult results = Accessor.execute("https://cmsapi.newsportal.example/api/Article/Comment", param, NewsCommentResult.class);
			if (results == null) {
				return null;
			}

			return results;
		}

		@Override
		protected void onPostExecute(NewsCommentResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// Success is the literal string "true"; any other value shows the server's own
				// message and keeps the screen open so the user can retry.
				if ("true".equals(result.getResult())) {
					Toast.makeText(NewsCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				} else {
					Toast.makeText(NewsCommentActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(NewsCommentActivity.this, "服务器请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
