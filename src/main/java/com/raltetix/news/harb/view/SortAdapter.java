package com.raltetix.news.harb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltetix.news.harb.R;

import java.util.List;

/**
 * 按字母分组的城市列表，每组第一项显示字母
 */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> mList;

	public SortAdapter(Context context, List<SortModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.city_item, parent, false);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		SortModel model = mList.get(position);
		String letter = model.getSortLetters();
		if (position == getPositionForSection(letter.charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letter);
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(model.getName());
		return convertView;
	}

	/** 首字母为section的第一项的位置，没有时返回-1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
