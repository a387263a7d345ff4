/*
 * Binds Comment entries to list rows built from layout_market_item_comment_item, showing the
 * commenter, time, body, a star-style score and one thumbnail per image slot. Tapping the avatar
 * goes through UserOnClickListener with the commenter's uid. Tapping any thumbnail opens
 * PreviewImageActivity with all of that comment's large image URLs. The body text and the image
 * row are hidden when empty, so rows vary in height with their content.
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
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.listener.UserOnClickListener;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class GoodsCommentAdapter extends BaseAdapter {

    private Context mContext;

    private List<Comment> mCommentList;

    public GoodsCommentAdapter(Context context, List<Comment> commentList) {
        this.mContext = context;
        this.mCommentList = commentList;
    }

    @Override
    public int getCount() {
        return mCommentList.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_market_item_comment_item, parent, false);
        }

        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
        LinearLayout layoutScore = (LinearLayout) convertView.findViewById(R.id.layout_score);
        LinearLayout layoutImages = (LinearLayout) convertView.findViewById(R.id.layout_images);

        Comment comment = mCommentList.get(position);
        imgUser.setOnClickListener(new UserOnClickListener(mContext, comment.getUser().getUid()));
        GardaFenApplication.getImageManager().setImage(imgUser, comment.getUser().getAvatar(), R.drawable.img_default_head);
        txtUserName.setText(comment.getUser().getName());
        txtTime.setText(comment.getCreatedAt());
        txtBody.setText(comment.getBody());

        for (int i = 0; i < layoutScore.getChildCount(); i++) {
            ImageView imageView = (ImageView) layoutScore.getChildAt(i);
            // Marks the first score children as selected. With five children and a score of 3,
            // children 0 to 2 are selected and 3 and 4 are not; a score of 0 selects none.
            imageView.setSelected(i < comment.getScore());
        }

        // Thumbnails come from the gallery list, while the preview opened on click reads the large
        // list.
        List<Cover> photos = comment.getPhotos().getGallery();
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            View child = layoutImages.getChildAt(i);
            ImageView imgCover = (ImageView) child.findViewById(R.id.img_cover);
            String imageUrl = i < photos.size() ? photos.get(i).getImageUrl() : null;
            GardaFenApplication.getImageManager().setImage(imgCover, imageUrl);
            // Empty slots become INVISIBLE and keep their space, so filled thumbnails stay in the
            // same positions.
            imgCover.setVisibility(i < photos.size() ? View.VISIBLE : View.INVISIBLE);
            // The wrapper is built with the comment's position, not the slot index, so every
            // thumbnail in a row leads to the same preview list.
            imgCover.setOnClickListener(new ItemViewClickWrap(position, mImageCoverOnItemViewClickListener));
        }

        // These visibilities are set after binding so both follow this comment; a comment with no
        // photos hides the whole image row.
        txtBody.setVisibility(TextUtils.isEmpty(comment.getBody()) ? View.GONE : View.VISIBLE);
        layoutImages.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private OnItemViewClickListener mImageCoverOnItemViewClickListener = new OnItemViewClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Copies each large Cover's URL, in list order, into an ArrayList, which is the type
            // putStringArrayListExtra takes.
            List<Cover> photos = mCommentList.get(position).getPhotos().getLarge();
            ArrayList<String> images = new ArrayList<>();
            for (int i=0; i<photos.size(); i++) {
                images.add(photos.get(i).getImageUrl());
            }

            Intent intent = new Intent(mContext, PreviewImageActivity.class);
            intent.putStringArrayListExtra("images", images);
            mContext.startActivity(intent);
        }
    };

}
