/*
 * Collects a text comment, an expense entry and a rating for one target and posts them. The target
 * id and three more ints come from the launching intent, each defaulting to 0 when absent. The
 * click handler copies the widget values into fields and Check validates them. FeedbackTask then
 * sends them in the background and shows the server's message, closing the screen on success. The
 * fields are written on the UI thread before execute and read in doInBackground.
 */
package com.raltetix.news.harb.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;
import com.raltetix.news.harb.net.data.CommonResults;
import com.raltetix.news.harb.net.data.PublishCommentParam;
import com.obdedex.lib.communication.http.JSONAccessor;
import com.obdedex.lib.view.OnSingleClickListener;

import java.net.URL;

/**
 * 发表评论
 * */
public class PublishCommentActivity extends BaseActivity {

	// 评价对象的id
	private int mId;
	// 返回按钮
	private ImageButton mImageBack;
	// 提交评论事件
	private TextView mImageComment;
	/**
	 * Its progress is the score. Progress 0 means unrated and is rejected by Check.
	 */
	private RatingBar mRaScore;
	// 评论内容得Edit控件
	private EditText mEditComment;
	private EditText mEditExpense;
	// 评论得内容
	private String mCommentInfo;
	private String mExpense;
	private int mScore;
	private int mFlowIdx;
	private int mTableIndex;
	private int mTypeValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_comment_layout);
		// Id becomes the last path segment of the post address, so a missing extra posts to id 0.
		mId = getIntent().getIntExtra("Id", 0);
		mTypeValue = getIntent().getIntExtra("mTypeValue", 0);
		mTableIndex = getIntent().getIntExtra("mTableIndex", 0);
		mFlowIdx = getIntent().getIntExtra("mFlowIdx", 0);
		find();
		initView();
	}

	/**
	 * 控件得查找
	 */
	public void find() {
		mImageBack = (ImageButton) findViewById(R.id.title_back);
		mImageComment = (TextView) findViewById(R.id.publish_comment);
		mRaScore = (RatingBar) findViewById(R.id.score);
		mEditComment = (EditText) findViewById(R.id.comment_edit);
		mEditExpense = (EditText) findViewById(R.id.comment_edit_expense);
	}

	/**
	 * 按钮的点击事件
	 */
	public void initView() {
		mImageBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mImageComment.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Read at click time. Check reads the bar again instead of mScore, but both come
				// from the same unchanged widget.
				mScore = mRaScore.getProgress();
				mCommentInfo = mEditComment.getText().toString();
				mExpense = mEditExpense.getText().toString();
				if (Check()) {
					new FeedbackTask().execute();
				}
			}
		});
	}

	/**
	 * 进行格式验证
	 */
	public boolean Check() {
		// Only the first failure is shown, in the order comment, expense, rating. Plain equals("")
		// means whitespace-only text passes. The expense stays a String and is not parsed as a
		// number here.
		boolean flag = false;
		if (mCommentInfo.equals("")) {
			Toast.makeText(PublishCommentActivity.this, "评论不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (mExpense.equals("")) {
			Toast.makeText(PublishCommentActivity.this, "人均消费不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (mRaScore.getProgress() == 0) {
			Toast.makeText(PublishCommentActivity.this, "评分不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	private class FeedbackTask extends AsyncTask<URL, Void, CommonResults> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PublishCommentActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getString(R.string.feedbackhint_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected CommonResults doInBackground(URL... arg0) {
			JSONAccessor mAccessor = new JSONAccessor(
					PublishCommentActivity.this, 1);
			PublishCommentParam publishCommentParam = new PublishCommentParam();
			// Unlike the id in the path, the user name and session id travel inside the body
			// object with the comment fields.
			publishCommentParam.setUid(AppContents.getUserInfo().getUserName());
			publishCommentParam.setToken(AppContents.getUserInfo()
					.getSessionId());
			publishCommentParam.setDetail(mCommentInfo);
			publishCommentParam.setExpense(mExpense);
			publishCommentParam.setValue(mScore);
			publishCommentParam.setTableIndex(mTableIndex);
			publishCommentParam.setFlowIdx(mFlowIdx);
			publishCommentParam.setTypeValue(mTypeValue);

			CommonResults commonResults = mAccessor.execute(
					"https://webapi.portal.example/api/Merchant/PostComment/" + mId,
					publishCommentParam, CommonResults.class);
			if (commonResults == null) {
				return null;
			}
			return commonResults;
		}

		@Override
		protected void onPostExecute(CommonResults result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// Any non-null result has its state passed to checkUid before the success test.
				checkUid(result.getState());
				// Only the exact string "true" counts as success and closes the screen. Otherwise
				// the message is shown and the form is kept for editing. A null result just closes
				// the dialog.
				if (result.getState().equals("true")) {
					Toast.makeText(PublishCommentActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PublishCommentActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
}
