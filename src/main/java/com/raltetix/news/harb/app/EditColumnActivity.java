/*
 * Lets the user reorder a list of columns by dragging and returns the new order when leaving. A
 * handle on each column row starts a drag by showing a floating copy of the row (mMoveColumn) over
 * the list. The tag of that view holds the list position being dragged, or null when no drag is
 * active. The adapter draws that position as a blank placeholder, and the list's touch listener
 * moves the copy and swaps neighbouring items in mClassifyInfo as it passes them. On back, a
 * changed order is written to the database for the news and video modules and handed back through
 * the result intent.
 */
package com.raltetix.news.harb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.data.ClassifyInfo;
import com.raltetix.news.harb.db.dao.ClassifyDao;
import com.raltetix.news.harb.view.TitleBar;
import com.j256.ormlite.misc.TransactionManager;
import com.obdedex.lib.util.DensityUtils;
import com.obdedex.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 栏目编辑
 */
public class EditColumnActivity extends BaseActivity {
    private TitleBar mTitleBar;
    private ListView mColumnListView;
    private FrameLayout mRoot;// 移动item的父布局
    private ColumnListAdapter mListAdapter;// 栏目列表adapter
    /**
     * The list received from the intent; the adapter and the drag code both use this same object,
     * so swaps reorder it in place and it is what gets returned.
     */
    private List<ClassifyInfo> mClassifyInfo;// 标识数据信息
    /**
     * Falls back to the news module id when the caller passes none.
     */
    private int mModule;// 标识栏目模块
    /**
     * Set when a drag is released; onBackPressed only saves and returns a result when it is true.
     */
    private boolean mEditFlag;// 标识（判断是否进行过排序）

    /**
     * Its tag is the adapter position currently being dragged, or null when no drag is in
     * progress.
     */
    private FrameLayout mMoveColumn;// 移动的栏目名称视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_column_layout);
        mClassifyInfo = this.getIntent().getParcelableArrayListExtra("EXTRA_COLUMN_LIST");
        mModule = this.getIntent().getIntExtra("EXTRA_MODULE_ID", R.id.news_module);
        // find
        findViews();
        // init
        initViews();
    }

    /**
     * find views
     */
    private void findViews() {
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        mRoot = (FrameLayout) this.findViewById(R.id.root);
        mColumnListView = (ListView) this.findViewById(R.id.column_list);
    }

    /**
     * init views
     */
    private void initViews() {
        // title bar
        mTitleBar.setTitle(R.string.edit_columns);
        mTitleBar.setOnBackClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                onBackPressed();
            }
        });
        // column list
        mListAdapter = new ColumnListAdapter(this, mClassifyInfo);
        mColumnListView.setAdapter(mListAdapter);
        // moved column view
        mMoveColumn = (FrameLayout) getLayoutInflater().inflate(R.layout.edit_column_item, mRoot, false);
        ((TextView) mMoveColumn.findViewById(R.id.name)).setText("");
        mMoveColumn.setBackgroundColor(Color.argb(85, 153, 153, 153));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMoveColumn.getLayoutParams();
        // With gravity TOP, the top margin alone sets how far down the floating row sits.
        layoutParams.gravity = Gravity.TOP;
        mMoveColumn.setLayoutParams(layoutParams);
        mRoot.addView(mMoveColumn);
        mMoveColumn.setVisibility(View.GONE);
        // move column's touch listener
        mColumnListView.setOnTouchListener(new View.OnTouchListener() {
            private float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no active drag the event is not consumed, so the list scrolls as usual.
                if (mMoveColumn.getTag() == null) {
                    return false;
                }
                // y is the baseline for the next move; each move replaces it, so dy is the change
                // since the previous event, not since the press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    y = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mMoveColumn.setTag(null);
                    mMoveColumn.setVisibility(View.GONE);
                    mListAdapter.notifyDataSetChanged();
                    mEditFlag = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float dy = event.getY() - y;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMoveColumn.getLayoutParams();
                    // Adding dy to the top margin makes the floating row follow the finger.
                    layoutParams.topMargin = (int) (layoutParams.topMargin + dy);
                    mMoveColumn.requestLayout();
                    y = event.getY();
                    int position = (Integer) mMoveColumn.getTag();
                    // Moving down: the item swaps with the next one once the floating row covers
                    // more than half of it. With a measured height of 100, the overlap must exceed
                    // 50. For example, dragging position 3 down swaps items 3 and 4, and the tag
                    // and placeholder move to 4.
                    if (dy > 0) {
                        if (position + 1 <= mColumnListView.getLastVisiblePosition()) {
                            View view = mColumnListView.getChildAt(position + 1
                                    - mColumnListView.getFirstVisiblePosition());
                            if (mMoveColumn.getBottom() - view.getTop() > mMoveColumn.getMeasuredHeight() / 2) {
                                mMoveColumn.setTag(position + 1);
                                ClassifyInfo temp = mClassifyInfo.get(position);
                                mClassifyInfo.set(position, mClassifyInfo.get(position + 1));
                                mClassifyInfo.set(position + 1, temp);
                                mListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The next row is off screen, so the list scrolls one row to bring it
                            // into view for later moves.
                            mColumnListView.setSelection(mColumnListView.getFirstVisiblePosition() + 1);
                        }
                    } else if (dy < 0) {
                        // Moving up mirrors the downward case, using the previous visible row and
                        // the top edge of the floating row.
                        if (position - 1 >= mColumnListView.getFirstVisiblePosition()) {
                            View view = mColumnListView.getChildAt(position - 1
                                    - mColumnListView.getFirstVisiblePosition());
                            if (view.getBottom() - mMoveColumn.getTop() > mMoveColumn.getMeasuredHeight() / 2) {
                                mMoveColumn.setTag(position - 1);
                                ClassifyInfo temp = mClassifyInfo.get(position);
                                mClassifyInfo.set(position, mClassifyInfo.get(position - 1));
                                mClassifyInfo.set(position - 1, temp);
                                mListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mColumnListView.setSelection(mColumnListView.getFirstVisiblePosition() - 1);
                        }
                    }
                }
                // Consuming every event during a drag keeps the list from scrolling with the
                // finger.
                return true;
            }
        });
    }

    /**
     * 设置移动布局的数据和显示
     * 
     * @param top 移动布局的初始margin_top坐标值
     * @param data 数据
     */
    private void initMoveColumn(int top, ClassifyInfo data) {
        // top is the row's current getTop, so the floating copy starts over the row it replaces.
        // The caller sets the tag.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMoveColumn.getLayoutParams();
        ((TextView) mMoveColumn.findViewById(R.id.name)).setText(data.getName());
        layoutParams.topMargin = top;
        mMoveColumn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Without an edit, no result is set before finish.
        if (mEditFlag) {
            // Only the news and video modules save the order to the database; other modules only
            // get the list back.
            if (mModule == R.id.news_module || mModule == R.id.video_module) {
                // 更新新闻和视频模块栏目的排序
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TransactionManager.callInTransaction(getHelper().getConnectionSource(),
                                    new Callable<Void>() {
                                        @Override
                                        public Void call() throws Exception {
                                            // Items are walked from last to first. Each one gets
                                            // the value queryMaxSortIndex returns at that moment,
                                            // inside the transaction and after the earlier
                                            // updates, and is flagged with 1 before it is updated.
                                            for (int i = mClassifyInfo.size() - 1; i > -1; i--) {
                                                ClassifyDao dao = new ClassifyDao(getHelper());
                                                ClassifyInfo info = mClassifyInfo.get(i);
                                                long maxIndex = dao.queryMaxSortIndex();
                                                info.setSortIndex(maxIndex);
                                                info.setUpdataFlg(1);
                                                dao.update(info);
                                            }
                                            return null;
                                        }
                                    });
                        } catch (SQLException e) {
                            // A database failure is only printed; the reordered list is still
                            // returned to the caller.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // 返回排序后的列表数据
            Intent intent = new Intent();
            // The cast holds because the list came from getParcelableArrayListExtra.
            intent.putParcelableArrayListExtra("EXTRA_COLUMN_LIST", (ArrayList<ClassifyInfo>) mClassifyInfo);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 编辑的时候需要显示的数据适配
     */
    private class ColumnListAdapter extends ArrayAdapter<ClassifyInfo> {

        public ColumnListAdapter(Context context, List<ClassifyInfo> objects) {
            super(context, 0, objects);
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three values getItemViewType returns: 0 title, 1 column, 2 placeholder.
            return 3;
        }

        @Override
        public long getItemId(int position) {
            // The item's own id is used; a value of -1 marks a title row.
            return super.getItem(position).getId();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so taps do not select rows; only the sort handle reacts.
            return false;// 不可点击
        }

        @Override
        public int getItemViewType(int position) {
            // The dragged position is drawn as a placeholder (2). Any other row is a title (0) if
            // its id is -1, otherwise a column (1).
            return mMoveColumn.getTag() != null && (Integer) mMoveColumn.getTag() == position ? 2 : getItemId(position) == -1 ? 0
                    : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder holder = null;
            // ListView only recycles a view for rows of the same type, so a reused convertView
            // already has the right layout and holder.
            if (convertView == null) {
                if (viewType == 0) {
                    // title
                    convertView = getLayoutInflater().inflate(R.layout.edit_column_title_item, parent, false);
                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                } else if (viewType == 1) {
                    // column
                    convertView = getLayoutInflater().inflate(R.layout.edit_column_item, parent, false);
                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.sort = (ImageView) convertView.findViewById(R.id.sort);
                } else if (viewType == 2) {
                    // place holder
                    convertView = new View(getContext());
                    // The placeholder is a blank 43dp view with no holder, so its tag is null.
                    convertView.setMinimumHeight(DensityUtils.dp2px(getContext(), 43.0f));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ClassifyInfo data = getItem(position);
            // Placeholder rows are not bound to data.
            if (viewType == 0) {
                holder.name.setText(data.getName());
            } else if (viewType == 1) {
                holder.name.setText(data.getName());
                // move view
                holder.sort.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A drag starts only on a press when none is active. Setting the tag and
                        // refreshing turns this row into the placeholder under the floating copy.
                        if (event.getAction() == MotionEvent.ACTION_DOWN && mMoveColumn.getTag() == null) {
                            int top = mColumnListView.getChildAt(position - mColumnListView.getFirstVisiblePosition())
                                    .getTop();
                            initMoveColumn(top, data);
                            mMoveColumn.setTag(position);
                            ColumnListAdapter.this.notifyDataSetChanged();
                        }
                        // Returning false leaves the press unconsumed by the handle.
                        return false;
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView name;
            public ImageView sort;
        }
    }
}
