/*
 * Lists the goods of an order for commenting. Each row shows the goods, followed by either the
 * existing comment or an add button when that entry has no comment. getItemViewType chooses the
 * kind from whether getComment is null, and that one choice drives both which layout is inflated
 * and which binder runs. Tapping a comment thumbnail collects that comment's large photo URLs and
 * starts PreviewImageActivity with them. The add button forwards its row position to a listener
 * set from outside. Rows are disabled as a whole, so only these inner views respond to taps.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.PreviewImageActivity;
import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Cover;
import com.gardafen.android.api.OrderComment;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentAdapter extends BaseAdapter {

	private static final int TYPE_VIEW = 0;
	private static final int TYPE_CREATE = 1;
	private static final int TYPE_COUNT = 2;

	private List<OrderComment> mCommentList;
	private OnItemViewClickListener mOnItemViewClickListener;
	/**
	 * Receives the row position from ItemViewClickWrap, so every thumbnail in a row opens the same
	 * full list of large photos, whichever one was tapped.
	 */
	private OnItemViewClickListener mImageCoverOnItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void onClick(View v, int position) {

			List<Cover> covers = mCommentList.get(position).getComment()
					.getPhotos().getLarge();

			ArrayList<String> photos = new ArrayList<String>();
			
			for (int i=0;i<covers.size();i++) {
				photos.add(covers.get(i).getImageUrl());
			}

			Intent intent = new Intent(mContext, PreviewImageActivity.class);
			// PreviewImageActivity reads the URL list back under the "images" key.
			intent.putStringArrayListExtra("images", photos);
			mContext.startActivity(intent);
		}
	};

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public OrderCommentAdapter(Context context, List<OrderComment> commentList) {
		this.mContext = context;
		this.mCommentList = commentList;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public void setOnItemViewClickListener(
			OnItemViewClickListener onItemViewClickListener) {
		this.mOnItemViewClickListener = onItemViewClickListener;
	}

	@Override
	public int getCount() {

		return this.mCommentList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = this.getItemViewType(position);

		// A recycled view always comes from the same view type, so it already has the layout that
		// the matching binder expects.
		if (convertView == null) {
			convertView = this.createView(type, parent);
		}

		switch (type) {
		case TYPE_VIEW:
			this.handleViewComment(convertView, position);
			break;
		case TYPE_CREATE:
			this.handleCreateComment(convertView, position);
			break;
		}

		return convertView;
	}

	private View createView(int type, ViewGroup parent) {

		View view = null;
		switch (type) {
		case TYPE_VIEW:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_order_goods_comment_item, parent, false);
			break;
		case TYPE_CREATE:
			view = this.mLayoutInflater.inflate(
					R.layout.layout_order_create_comment_item, parent, false);
			break;
		}
		return view;
	}

	/**
	 * Both row kinds bind the goods part first, because both layouts contain the same goods views.
	 */
	private void handleViewComment(View convertView, int position) {

		this.initGoodsLayout(convertView, position);
		this.initViewCommentLayout(convertView, position);
	}

	private void handleCreateComment(View convertView, int position) {

		this.initGoodsLayout(convertView, position);
		this.initCreateCommentLayout(convertView, position);
	}

	private void initGoodsLayout(View convertView, int position) {

		ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
		TextView txtCount = (TextView) convertView.findViewById(R.id.txt_count);
		TextView txtProperty = (TextView) convertView.findViewById(R.id.txt_property);

		OrderGoods item = this.mCommentList.get(position).getItem();

		GardaFenApplication.getImageManager().setImage(imgCover,
				item.getImageUrl());
		txtName.setText(item.getName());
		txtPrice.setText(item.getPrice());
		txtCount.setText(this.mContext.getString(R.string.order_items_unit,
				item.getQuantity()));
		txtProperty.setText(this.mContext.getString(R.string.item_property,
				item.getProperties()));
		txtProperty
				.setVisibility(TextUtils.isEmpty(item.getProperties()) ? View.GONE
						: View.VISIBLE);
	}

	private void initViewCommentLayout(View convertView, int position) {

		TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
		LinearLayout layoutScore = (LinearLayout) convertView
				.findViewById(R.id.layout_score);
		LinearLayout layoutImages = (LinearLayout) convertView
				.findViewById(R.id.layout_images);

		Comment comment = this.mCommentList.get(position).getComment();

		ImageView star;

		// Star i is selected while i is below the score: with five star views and a score of 3,
		// stars 0 to 2 are selected and 3 and 4 are not.
		for (int i = 0; i < layoutScore.getChildCount(); i++) {

			star = (ImageView) layoutScore.getChildAt(i);
			star.setSelected((i < comment.getScore()));
		}

		List<Cover> covers = comment.getPhotos().getGallery();
		String photo;
		ImageView imgCover;

		// Slots beyond the available photos are bound with null and made INVISIBLE, so they keep
		// their space while the row of thumbnails stays aligned.
		for (int i = 0; i < layoutImages.getChildCount(); i++) {

			imgCover = (ImageView) layoutImages.getChildAt(i).findViewById(R.id.img_cover);
			photo = i < covers.size() ? covers.get(i).getImageUrl() : null;

			GardaFenApplication.getImageManager().setImage(imgCover, photo);
			imgCover.setVisibility((i < covers.size() ? View.VISIBLE : View.INVISIBLE));
			imgCover.setOnClickListener(new ItemViewClickWrap(position,
					this.mImageCoverOnItemViewClickListener));
		}

		txtBody.setText(comment.getBody());
		txtBody.setVisibility(TextUtils.isEmpty(comment.getBody()) ? View.GONE
				: View.VISIBLE);
		// When there are no photos, the whole strip is removed with GONE instead of leaving empty
		// invisible slots.
		layoutImages.setVisibility(covers.size() > 0 ? View.VISIBLE : View.GONE);
	}

	private void initCreateCommentLayout(View convertView, int position) {

		ImageView btnAdd = (ImageView) convertView.findViewById(R.id.btn_add);
		// A new wrapper is created on each bind so that the add button reports this row's position
		// even in a recycled view.
		btnAdd.setOnClickListener(new ItemViewClickWrap(position,
				this.mOnItemViewClickListener));
	}

	@Override
	public boolean isEnabled(int position) {

		// Returning false makes no row respond to item taps or selection as a whole, which leaves
		// thumbnails and the add button as the only clickable parts.
		return false;
	}

	@Override
	public int getItemViewType(int position) {

		// A missing comment selects the create layout, so a row switches to the view layout once
		// its OrderComment carries a comment and the list is refreshed.
		return this.mCommentList.get(position).getComment() == null ? TYPE_CREATE
				: TYPE_VIEW;
	}

	@Override
	public int getViewTypeCount() {

		return TYPE_COUNT;
	}
}
