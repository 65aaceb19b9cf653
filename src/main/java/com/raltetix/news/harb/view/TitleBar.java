package com.raltetix.news.harb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltetix.news.harb.R;

/**
 * 标题栏：左返回按钮、中间标题、右按钮
 */
public class TitleBar extends FrameLayout {

	private ImageButton mBack;
	private TextView mTitle;
	private Button mButton;

	public TitleBar(Context context) {
		super(context);
		init();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.title_bar, this);
		mBack = (ImageButton) findViewById(R.id.title_back);
		mTitle = (TextView) findViewById(R.id.title);
		mButton = (Button) findViewById(R.id.title_right);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	/** 可点击的标题 */
	public void setClickableTitle(String title, View.OnClickListener listener) {
		mTitle.setText(title);
		mTitle.setOnClickListener(listener);
	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		mBack.setOnClickListener(listener);
		mBack.setVisibility(View.VISIBLE);
	}

	/** 返回按钮显示为关闭 */
	public void setDeleteButton() {
		mBack.setImageResource(R.drawable.close);
	}

	public void setButtonText(String text) {
		mButton.setText(text);
		mButton.setVisibility(View.VISIBLE);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		mButton.setOnClickListener(listener);
		mButton.setVisibility(View.VISIBLE);
	}

	public void setButtonHided() {
		mButton.setVisibility(View.GONE);
	}
}
