/*
 * Footer view with a label and a progress spinner that switches between an idle "fetch more"
 * prompt and a loading state. Each constructor inflates the same layout into itself and starts in
 * the idle state. Callers switch it with loading() and back with reset().
 */
package com.raltetix.news.harb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltetix.news.harb.R;

public class MoreFooter extends FrameLayout {

    private TextView mText;
    private ProgressBar mProgress;

    public MoreFooter(Context context) {
        super(context);
        init();
    }

    public MoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates with this view as the root so the layout's children attach directly, then caches
     * the text and progress views; reset() runs last because it uses both fields.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.more_footer, this);
        mText = (TextView) view.findViewById(R.id.more_footer_text);
        mProgress = (ProgressBar) view.findViewById(R.id.more_footer_progress);
        reset();
    }

    public void loading() {
        // The fixed 20 fills the format argument of the string resource, the same value reset()
        // uses.
        mText.setText(getContext().getString(R.string.loading_more, 20));
        mProgress.setVisibility(View.VISIBLE);
    }

    public void reset() {
        mText.setText(getContext().getString(R.string.fetch_more, 20));
        mProgress.setVisibility(View.GONE);
    }

}
