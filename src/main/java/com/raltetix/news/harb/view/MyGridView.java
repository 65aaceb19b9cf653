/*
 * GridView that records where each touch starts and declines move events that stay within 20 px
 * vertically of the start while having shifted at least 5 px horizontally. Those moves are left
 * unconsumed; all other events go through normal grid handling.
 */
package com.raltetix.news.harb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    private float mStartX;
    private float mStartY;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public MyGridView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // leave mostly horizontal moves unconsumed
                if (Math.abs(ev.getY() - mStartY) < 20 && Math.abs(ev.getX() - mStartX) >= 5) {
                    return false;
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
