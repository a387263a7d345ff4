/*
 * Lists users, each with an avatar, a name, a shop-owner badge, a follow-state icon and a strip of
 * collection photos. getView fills each image slot already in layout_images from the matching
 * collection, in order. Slots with no matching collection are cleared, so recycled rows keep no
 * old images or prices.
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
import com.gardafen.android.api.CollectionPhoto;
import com.gardafen.android.api.User;
import com.gardafen.android.api.UserItem;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.FollowState;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Kept by reference, so the row count follows the caller's list.
     */
    private List<UserItem> mUserList;

    public UserAdapter(Context context, List<UserItem> userList) {
        mContext = context;
        mUserList = userList;
    }

    @Override
    public int getCount() {
        return mUserList.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_user_item, parent,
                    false);
        }
        final LinearLayout layoutImages = (LinearLayout) convertView
                .findViewById(R.id.layout_images);
        final ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        final TextView lblName = (TextView) convertView.findViewById(R.id.txt_user_name);
        final ImageView imgOwner = (ImageView) convertView.findViewById(R.id.img_owner);
        final ImageView btnFollow = (ImageView) convertView.findViewById(R.id.btn_follow);

        UserItem item = mUserList.get(position);
        User user = item.getUser();
        List<CollectionPhoto> collections = item.getCollections();

        // The number of slots comes from the layout, not the data, so collections beyond the last
        // slot are not shown.
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            View view = layoutImages.getChildAt(i);
            ImageView imgCover = (ImageView) view.findViewById(R.id.img_cover);
            TextView lblPrice = (TextView) view.findViewById(R.id.txt_price);
            // Slots past the end of collections get a null image and null price. For example, 3
            // slots and 1 collection clear slots 1 and 2.
            String url = i < collections.size() ? collections.get(i).getImageUrl() : null;
            GardaFenApplication.getImageManager().setImage(imgCover, url);
            lblPrice.setText(i < collections.size() ? collections.get(i).getPrice() : null);
            // Visibility is decided from the text just set, so the price is hidden both for
            // cleared slots and for collections with an empty price.
            lblPrice.setVisibility(TextUtils.isEmpty(lblPrice.getText()) ? View.GONE
                    : View.VISIBLE);
        }

        GardaFenApplication.getImageManager().setImage(imgUser, user.getAvatar(),
                R.drawable.img_default_head);
        lblName.setText(user.getName());
        // The owner badge shows only for shop owners.
        imgOwner.setVisibility(user.isShopOwner() ? View.VISIBLE : View.GONE);
        // FollowState maps the user's follow-state value to the icon drawn on the follow button.
        btnFollow.setImageResource(FollowState.getResIconByValue(user.getFollowState()));
        return convertView;
    }

}
