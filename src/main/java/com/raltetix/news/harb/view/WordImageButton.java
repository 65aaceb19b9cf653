package com.raltetix.news.harb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * 图片按钮：在图片上写出按钮的文字（contentDescription），替身图片只是色块，单凭图片看不出按钮的用途
 */
public class WordImageButton extends ImageButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	/** 至少容得下文字 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = (int) mPaint.measureText(word()) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(Math.max(getMeasuredWidth(), resolveSize(width, widthMeasureSpec)),
				getMeasuredHeight());
	}

	/** 文字写在图片之上：白色描边、深色字，在任何底色上都看得清 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaint.getTextSize() / 4);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawText(word(), x, y, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFF222222);
		canvas.drawText(word(), x, y, mPaint);
	}

	private String word() {
		return getContentDescription() == null ? "" : getContentDescription().toString();
	}
}
