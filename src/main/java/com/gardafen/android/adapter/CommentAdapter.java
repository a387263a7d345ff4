/*
 * Binds Comment objects from a list the caller owns to inflated rows. The adapter keeps the list
 * reference it was given, so the caller changes that list and then notifies the adapter. getView
 * looks up each row's views afresh and fills in the avatar, name, time and emoji-expanded body.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Comment;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.listener.UserOnClickListener;

import java.util.List;

/**
 * One comment per row: the author's avatar and name, the time and the body with its emoji.
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The same object the caller passed in, not a copy, so getCount reads its current size.
	 */
	private List<Comment> mCommentList;

	public CommentAdapter(Context context, List<Comment> commentList) {
		mContext = context;
		mCommentList = commentList;
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Comment. Code that needs the Comment reads the list
		// at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment_item,
					parent, false);
		}

		ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
		TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
		TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);

		// Each comment must carry a non-null user, because its uid, avatar and name are read
		// without a check.
		Comment comment = mCommentList.get(position);
		// Rebuilt on each bind so a recycled row's avatar opens the current commenter.
		imgUser.setOnClickListener(new UserOnClickListener(mContext, comment.getUser().getUid()));
		GardaFenApplication.getImageManager().setImage(imgUser, comment.getUser().getAvatar(),
				R.drawable.img_default_head);
		txtUserName.setText(comment.getUser().getName());
		txtTime.setText(comment.getCreatedAt());
		txtBody.setText(GardaFenApplication.getEmojiManager().getExpressionString(
				comment.getBody()));
		return convertView;
	}

}
