/*
 * Shows a list of Channel objects that the caller owns, one row each with the channel title and
 * its hit count. The list is kept by reference, and rows are inflated once, then recycled with
 * both texts rewritten on each bind.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Channel;

import java.util.List;

/**
 * One search channel per row: its title and how many hits the keyword has there.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context mContext;

	private List<Channel> mChannelList;

	public SearchResultAdapter(Context context, List<Channel> channelList) {
		mContext = context;
		mChannelList = channelList;
	}

	@Override
	public int getCount() {
		return mChannelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; the Channel comes from the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_search_result_item, parent, false);
		}

		TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
		TextView txtCount = (TextView) convertView.findViewById(R.id.txt_count);

		Channel channel = mChannelList.get(position);
		txtTitle.setText(channel.getTitle());
		// The int count is turned into text first, because passing the int itself would make
		// setText treat it as a string resource id.
		txtCount.setText(String.valueOf(channel.getHits()));
		return convertView;
	}

}
