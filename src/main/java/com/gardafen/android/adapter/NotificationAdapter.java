/*
 * Shows a list of Notification objects that the caller owns, one inflated row each with its time
 * and body text. The list reference is kept as given, so changes to it appear after the caller
 * notifies the adapter.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Notification;

import java.util.List;

/**
 * One notification per row: its time and its body.
 */
public class NotificationAdapter extends BaseAdapter {

	private Context mContext;

	private List<Notification> mNotificationList;

	public NotificationAdapter(Context context, List<Notification> notificationList) {
		mContext = context;
		mNotificationList = notificationList;
	}

	@Override
	public int getCount() {
		return mNotificationList.size();
	}

	@Override
	public Object getItem(int position) {
		// Yields the position itself; the Notification is found through the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and both texts are overwritten below, so no old
		// values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_notification_item, parent, false);
		}

		TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);

		Notification notification = mNotificationList.get(position);
		txtTime.setText(notification.getTime());
		txtBody.setText(notification.getBody());
		return convertView;
	}

}
