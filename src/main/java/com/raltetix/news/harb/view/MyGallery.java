/*
 * A daemon Timer posts a message to a Handler every 3000 ms after an initial 3000 ms delay. The
 * Handler runs on the thread that built the view and simulates a right D-pad press, unless a
 * finger is down or the gallery is no longer inside its parent view. onTouchEvent tracks whether a
 * finger is down, and onFling turns each fling into one left or right key press. Each constructor
 * starts the timer, so stopTimer() or destroy() must be called to end it.
 */
package com.raltetix.news.harb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gallery that advances automatically on a timer and moves one item per fling.
 */
public class MyGallery extends Gallery {

    /**
     * Message code the timer sends and the handler reacts to.
     */
    private static final int time_animation = 1;
    /**
     * Both the initial delay and the repeat period, in milliseconds.
     */
    private static final int time = 3000;
    private TimerTask task;
    private Timer timer;
    private int kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
    private View view;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; it suppresses auto-advance while
     * the user is touching.
     */
    private boolean mGalleryOnTouch = false;

    public MyGallery(Context context) {
        super(context);
        startTimer();
    }

    public void setParentView(View view) {
        this.view = view;
    }

    public MyGallery(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        startTimer();
    }

    public MyGallery(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        startTimer();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isScrollingLeft(e1, e2)) {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(kEvent, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass is called first so normal scrolling and selection still happen; the
        // switch only records touch state.
        boolean retValue = super.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mGalleryOnTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGalleryOnTouch = false;
                break;
        }
        return retValue;
    }

    /**
     * Cancels the timer but keeps its reference and leaves queued messages, unlike stopTimer().
     */
    public void destroy() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        float x2 = e2.getX();
        float x1 = e1.getX();
        return x2 > x1;
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mGalleryOnTouch) {
                return;
            }
            // skip when a parent view is set but this gallery is no longer inside it
            if (view != null && view.findViewById(getId()) == null) {
                return;
            }

            switch (msg.what) {
                case time_animation:
                    MyGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    break;
            }
        }
    };

    public void startTimer() {
        timer = new Timer(true);

        task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(time_animation);
            }
        };
        // The first tick comes after 3000 ms and then one every 3000 ms; run() only posts a
        // message, so the key press happens on the handler's thread.
        timer.schedule(task, time, time);
    }

    public void stopTimer()
    {
        // Drops ticks already queued, so no advance happens after stopping even if the timer fired
        // just before.
        mHandler.removeMessages(time_animation);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
