/*
 * Shows collection items as cards built from each CollectionItem's Collection, Cover and User. A
 * card shows the cover image with its aspect taken from the cover's scale, the name, the comment
 * and fan counts, an optional valuation range with its mask, an identifiable label, and the
 * owner's avatar and name. Every field, including visibility in both states, is set on each bind,
 * so a recycled card keeps nothing from its previous item.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Collection;
import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Cover;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.widget.AdjustImageView;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CollectionItem> mCollectionList;

    public CollectionAdapter(Context context, List<CollectionItem> CollectionList) {
    	mContext = context;
    	mCollectionList = CollectionList;
	}
	
	@Override
	public int getCount() {
		return mCollectionList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_collection_item, parent, false);
		}
		AdjustImageView imgCover = (AdjustImageView) convertView.findViewById(R.id.img_cover);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		ImageView imgMask = (ImageView) convertView.findViewById(R.id.img_mask);
		LinearLayout layoutValuation = (LinearLayout) convertView.findViewById(R.id.layout_valuation);
		TextView txtValuation = (TextView) convertView.findViewById(R.id.txt_valuation);
		TextView txtCommentsCount = (TextView) convertView.findViewById(R.id.txt_comments_count);
		TextView txtFavouriteCount = (TextView) convertView.findViewById(R.id.txt_favourite_count);
		TextView txtIdentifiable = (TextView) convertView.findViewById(R.id.txt_identifiable);
		TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
		ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
		
		CollectionItem collectionItem = mCollectionList.get(position);
		Collection collection = collectionItem.getCollection();
		Cover cover = collectionItem.getCover();
		User user = collectionItem.getUser();
		
		// The aspect comes from the cover's scale and is set before the image load for this row
		// starts.
		imgCover.setDesiredAspect((float)cover.getScale());
		GardaFenApplication.getImageManager().setImage(imgCover, cover.getImageUrl());
		txtName.setText(collection.getName());
		// TextUtils.isEmpty treats null and "" alike, so a collection with no valuation range
		// hides both the mask and the valuation box; the text is set either way.
		imgMask.setVisibility(TextUtils.isEmpty(collection.getValuationRange()) ? View.GONE : View.VISIBLE);
		layoutValuation.setVisibility(TextUtils.isEmpty(collection.getValuationRange()) ? View.GONE : View.VISIBLE);
		txtValuation.setText(collection.getValuationRange());
		txtCommentsCount.setText(String.valueOf(collection.getCommentsCount()));
		// The favourite counter shows the collection's fans count.
		txtFavouriteCount.setText(String.valueOf(collection.getFansCount()));
		txtIdentifiable.setVisibility(collection.isIdentifiable() ? View.VISIBLE : View.GONE);
		txtUserName.setText(user.getName());
		GardaFenApplication.getImageManager().setImage(
				imgUser, user.getAvatar(), R.drawable.img_default_head);
		return convertView;
	}

}
