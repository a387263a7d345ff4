/*
 * Lists keyword strings that the caller owns, one per single-text row. The adapter keeps the list
 * it was given, and getView writes the string at each position into txt_name of a new or recycled
 * row.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardafen.android.R;

import java.util.List;

/**
 * One suggested keyword per row.
 */
public class SearchRelatedAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> mSuggestList;

	public SearchRelatedAdapter(Context context, List<String> suggestList) {
		mContext = context;
		mSuggestList = suggestList;
	}

	@Override
	public int getCount() {
		return mSuggestList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string; the string is read from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against the parent but not attached, so the ListView adds the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_search_related_item, parent, false);
		}

		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		txtName.setText(mSuggestList.get(position));
		return convertView;
	}

}
