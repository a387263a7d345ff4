/*
 * Binds a list of FeatureItem entries to list rows, inflating one layout_market_feature_item per
 * row unless the list hands back a convertView to reuse. getView fills each row from the entry at
 * its position: the photo slots, title, body, author avatar and name, creation time and a
 * formatted targets count. Each row gets a click wrapper built with its position, and one shared
 * listener uses that position to open MarketFeatureDetailActivity with the feature's id.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.api.Feature;
import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.List;

public class FeatureAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, not copied, and read by getCount, getView and the click listener, so
     * changes to the caller's list show up after the next notifyDataSetChanged.
     */
    private List<FeatureItem> mFeatureList;

    public FeatureAdapter(Context context, List<FeatureItem> featureList) {
        this.mContext = context;
        this.mFeatureList = featureList;
    }

    @Override
    public int getCount() {
        return mFeatureList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the FeatureItem, so code that wants the data
        // must index mFeatureList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_market_feature_item, parent, false);
        }

        LinearLayout layoutImages = (LinearLayout) convertView.findViewById(R.id.layout_images);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
        TextView txtTargetsCount = (TextView) convertView.findViewById(R.id.txt_targets_count);

        FeatureItem item = mFeatureList.get(position);
        Feature feature = item.getFeature();
        User user = item.getUser();
        List<String> photos = item.getPhotos();

        // There is one slot per child of layout_images, each holding an img_cover. Slot i gets
        // photos[i], or null when the entry has fewer photos: three slots and one photo pass the
        // URL to slot 0 and null to slots 1 and 2. Every slot of a recycled row therefore gets a
        // fresh setImage call.
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            View child = layoutImages.getChildAt(i);
            ImageView imgCover = (ImageView) child.findViewById(R.id.img_cover);
            String imageUrl = i < photos.size() ? photos.get(i) : null;
            GardaFenApplication.getImageManager().setImage(imgCover, imageUrl);
        }
        txtName.setText(feature.getTitle());
        txtBody.setText(feature.getBody());
        GardaFenApplication.getImageManager().setImage(imgUser, user.getAvatar(), R.drawable.img_default_head);
        txtUserName.setText(user.getName());
        txtTime.setText(feature.getCreatedAt());
        txtTargetsCount.setText(mContext.getString(R.string.targets_count, feature.getTargetsCount()));

        // A new wrapper is made on every bind because a recycled view may now stand for a
        // different position than the one it was created for.
        convertView.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
        return convertView;
    }

    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener() {
        @Override
        public void onClick(View view, int position) {
            Intent intent = new Intent(mContext, MarketFeatureDetailActivity.class);
            // Looks up the feature by the position the click carries and passes its id under the
            // "id" extra.
            intent.putExtra("id", mFeatureList.get(position).getFeature().getId());
            mContext.startActivity(intent);
        }
    };
}
