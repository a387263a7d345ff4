/*
 * Shows the goods of one order, each with either its existing comment in a read-only row or an
 * editable form for a new comment, and publishes the new comments. GetOrderCommentsRequest fills
 * mCommentList with the server items and a parallel draft list, mCommentRawList, with one draft at
 * the same index; row views under mLayoutComments use that index too. Photos from the camera or
 * album are stored in the drafts as file-scheme URIs. Publishing is a chain: publicComment fetches
 * an upload token if none is held, uploads the first local photo, swaps its URI for an online URL,
 * and calls itself again until no local photo remains, then sends the drafts. mPosition and the
 * capture URI are saved across recreation.
 */
package com.gardafen.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.gardafen.android.R;
import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Cover;
import com.gardafen.android.api.OrderComment;
import com.gardafen.android.api.OrderCommentRaw;
import com.gardafen.android.api.OrderGoods;
import com.gardafen.android.api.PhotoAttribute;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.constant.NetworkType;
import com.gardafen.android.dialog.DeleteDialog;
import com.gardafen.android.request.GetOrderCommentsRequest;
import com.gardafen.android.request.GetQiNiuTokenRequest;
import com.gardafen.android.request.PublishOrderCommentRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.ImageUtils;
import com.gardafen.android.util.Scheme;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OrderCommentActivity extends BaseActivity {
    /**
     * Request codes passed when the album or camera is opened; onActivityResult tells the two
     * results apart by them.
     */
    public final static int REQUEST_PHOTO_LIBRARY = 1;
    public final static int REQUEST_IMAGE_CAPTURE = 2;
    private TextView mBtnComplete;
    private String mOrderId;
    /**
     * File-scheme URI of the camera's target image. It is set before the camera returns and saved
     * in onSaveInstanceState, so the result can still be used after the activity is recreated.
     */
    private String mImageUri;
    /**
     * Index of the row whose add-photo button was last tapped, or -1 before any tap. Both
     * onActivityResult and openPhotoLibrary read it to find the draft to change.
     */
    private int mPosition;
    /**
     * Upload token. An empty value means none has been fetched yet, and publicComment then
     * requests one before it uploads.
     */
    private String mQiNiuToken;

    /**
     * Server items and their local drafts. The two lists are kept the same length and
     * index-aligned, and publicComment and the row builders rely on that.
     */
    private List<OrderComment> mCommentList;
    private List<OrderCommentRaw> mCommentRawList;
    /**
     * Upload key to local URI for each upload in flight. The completion handler uses it to find
     * which photo URI to replace.
     */
    private Map<String, String> mUploadMap;
    /**
     * Photos returned by the camera or album while the list is still empty after a restore. The
     * load listener attaches them to the draft at mPosition.
     */
    private List<String> mPendingImages;

    private LinearLayout mLayoutComments;


    /**
     * Rebuilds every draft with its defaults (score 5, empty body, no photos), so any edits made
     * before a reload are discarded. state stays true only when every item already has a comment;
     * for example, three items with one uncommented gives false, and the complete button is shown.
     */
    private GetOrderCommentsRequest.OnGetOrderCommentsFinishedListener
            mOnGetOrderCommentsFinishedListener = new GetOrderCommentsRequest.OnGetOrderCommentsFinishedListener() {

        @Override
        public void onGetOrderCommentsFinished(Response response, List<OrderComment> commentList) {
            if (response.isSuccess()) {
                boolean state = true;
                int orderItemId;
                mCommentRawList.clear();
                for (int i = 0; i < commentList.size(); i++) {
                    // Once one item lacks a comment, the short-circuit keeps state false for the
                    // rest of the loop.
                    state = state && (commentList.get(i).getComment() != null);
                    orderItemId = commentList.get(i).getItem().getOrderItemId();
                    mCommentRawList.add(buildOrderCommentRaw(orderItemId));
                }
                // Photos returned while the list was still loading after a restore.
                if (mPosition >= 0 && mPosition < mCommentRawList.size()) {
                    List<PhotoAttribute> photos = mCommentRawList.get(mPosition).getPhotoAttributes();
                    for (String image : mPendingImages) {
                        photos.add(buildPhotoAttribute(image));
                    }
                }
                // Cleared even when mPosition is out of range, so pending photos for a row that no
                // longer exists are dropped.
                mPendingImages.clear();
                mBtnComplete.setVisibility(state ? View.GONE : View.VISIBLE);
                mCommentList.clear();
                mCommentList.addAll(commentList);
                updateCommentList();
            } else {
                AppUtils.handleErrorResponse(OrderCommentActivity.this, response);
            }
            // The progress dialog is hidden on both success and failure.
            hideProgressDialog();
        }
    };

    private OnItemViewClickListener mImageCoverOnItemViewClickListener = new OnItemViewClickListener() {

        @Override
        public void onClick(View v, int pos) {
            // Only read-only rows attach this listener, so the comment at pos is non-null here.
            // The large-size photos are previewed, while the row shows the gallery-size ones.
            List<Cover> photos = mCommentList.get(pos).getComment().getPhotos().getLarge();
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                images.add(photos.get(i).getImageUrl());
            }
            Intent intent = new Intent(OrderCommentActivity.this, PreviewImageActivity.class);
            intent.putStringArrayListExtra("images", images);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog stays up across the whole token, upload and publish chain. Each failing
            // step hides it, and so does the final publish response.
            showProgressDialog();
            publicComment();
        }
    };

    private PublishOrderCommentRequest.OnPublishOrderCommentFinishedListener
            mOnPublishOrderCommentFinishedListener = new PublishOrderCommentRequest.OnPublishOrderCommentFinishedListener() {

        @Override
        public void onPublishOrderCommentFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(OrderCommentActivity.this, response.getMessage());
                // Broadcast so other screens can refresh the order before this one closes.
                Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
                sendBroadcast(intent);
                finish();
            } else {
                AppUtils.handleErrorResponse(OrderCommentActivity.this, response);
            }
            hideProgressDialog();
        }
    };

    private GetQiNiuTokenRequest.OnGetQiNiuTokenFinishedListener
            mOnGetQiNiuTokenFinishedListener = new GetQiNiuTokenRequest.OnGetQiNiuTokenFinishedListener() {

        @Override
        public void onGetQiNiuTokenFinished(Response response, String qiNiuToken) {
            if (response.isSuccess()) {
                // Re-enters publicComment, which now finds the token set and starts the first
                // upload.
                mQiNiuToken = qiNiuToken;
                publicComment();
            } else {
                AppUtils.handleErrorResponse(OrderCommentActivity.this, response);
                hideProgressDialog();
            }
        }
    };


    private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler() {

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // On success the local URI is replaced, and publicComment picks the next local photo
            // or publishes. On failure the chain stops, but photos already uploaded keep their
            // online URLs, so a later retry skips them.
            if (info.isOK()) {
                updateImageUrl(key);
                publicComment();
            } else {
                Response fr = GardaFenApplication.getHttpManager().obtainErrorResponse(
                        R.string.upload_image_failed);
                AppUtils.handleErrorResponse(OrderCommentActivity.this, fr);
                hideProgressDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        mOrderId = getIntent().getStringExtra("id");
        // Defaults before any restore. The empty strings mean no capture is pending and no token
        // is held.
        mPosition = -1;
        mImageUri = "";
        mQiNiuToken = "";
        mUploadMap = new HashMap<>();
        mPendingImages = new ArrayList<>();
        // Restores the row and capture URI that were in use before recreation, so the camera or
        // album result can still be matched to a row.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("position", -1);
            mImageUri = savedInstanceState.getString("image_uri", "");
        }

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mBtnComplete = (TextView) findViewById(R.id.btn_complete);
        mBtnComplete.setOnClickListener(mBtnCompleteOnClickListener);
        // Hidden until the load finds at least one uncommented item.
        mBtnComplete.setVisibility(View.GONE);

        mCommentList = new ArrayList<>();
        mCommentRawList = new ArrayList<>();
        mLayoutComments = (LinearLayout) findViewById(R.id.layout_comments);
        // The load starts on every create. After a restore the lists are empty until it answers,
        // which is the case onActivityResult checks for.
        getOrderComments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", mPosition);
        outState.putString("image_uri", mImageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After recreation mCommentRawList is empty, so any saved position of 0 or more is out of
        // range. For example, mPosition 1 with size 0 takes this branch and keeps the photos in
        // mPendingImages.
        if (resultCode == RESULT_OK && mPosition >= mCommentRawList.size()) {
            // The comments are still loading after a restore. Keep the photos until they arrive.
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                mPendingImages.add(mImageUri);
            } else if (requestCode == REQUEST_PHOTO_LIBRARY) {
                mPendingImages.addAll(data.getStringArrayListExtra("images"));
            }
            return;
        }
        // The camera writes to the path chosen in openImageCapture, so the saved mImageUri is the
        // photo to add.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
            List<PhotoAttribute> photos = mCommentRawList.get(mPosition).getPhotoAttributes();
            photos.add(buildPhotoAttribute(mImageUri));
            updateCommentImageList(mPosition);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_LIBRARY) {
            List<PhotoAttribute> photos = mCommentRawList.get(mPosition).getPhotoAttributes();
            // The album returns the chosen photo URIs as a string list under "images".
            List<String> images = data.getStringArrayListExtra("images");
            for (int i = 0; i < images.size(); i++) {
                photos.add(buildPhotoAttribute(images.get(i)));
            }
            updateCommentImageList(mPosition);
        }
    }

    /**
     * A photo draft holds only its URI string. It keeps the file scheme until upload replaces it
     * with the online URL.
     */
    private PhotoAttribute buildPhotoAttribute(String imagePath) {
        PhotoAttribute photo = new PhotoAttribute();
        photo.setData(imagePath);
        return photo;
    }

    private void getOrderComments() {
        showProgressDialog();
        GetOrderCommentsRequest request = new GetOrderCommentsRequest(mOrderId);
        request.setListener(mOnGetOrderCommentsFinishedListener);
        request.send(this);
    }

    /**
     * New drafts default to score 5 with an empty body, so an untouched row is published with five
     * stars.
     */
    private OrderCommentRaw buildOrderCommentRaw(int orderItemId) {
        OrderCommentRaw comment = new OrderCommentRaw();
        comment.setPhotoAttributes(new ArrayList<PhotoAttribute>());
        comment.setOrderItemId(orderItemId);
        comment.setScore(5);
        comment.setBody("");
        return comment;
    }

    /**
     * Rebuilds every row in list order, so child index equals list index. updateCommentImageList
     * and updateCommentScore depend on that.
     */
    private void updateCommentList() {
        mLayoutComments.removeAllViews();
        for (int i = 0; i < mCommentList.size(); i++) {
            initCommentView(mLayoutComments, i);
        }
    }

    private void initCommentView(LinearLayout parent, int position) {
        // A null comment means the item has not been commented yet, so the editable form is shown.
        boolean isCreate = (mCommentList.get(position).getComment() == null);
        parent.addView(isCreate ? getCreateCommentView(parent, position)
                : getGoodsCommentView(parent, position));
    }

    private View getCreateCommentView(LinearLayout parent, int position) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_order_create_comment_item, parent, false);
        initGoodsLayout(view, position);
        initCreateCommentLayout(view, position);
        return view;
    }

    private View getGoodsCommentView(LinearLayout parent, int position) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_order_goods_comment_item, parent, false);
        initGoodsLayout(view, position);
        initViewCommentLayout(view, position);
        return view;
    }

    private void initGoodsLayout(View view, int position) {
        ImageView imgCover = (ImageView) view.findViewById(R.id.img_cover);
        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        TextView txtPrice = (TextView) view.findViewById(R.id.txt_price);
        TextView txtCount = (TextView) view.findViewById(R.id.txt_count);
        TextView txtProperty = (TextView) view.findViewById(R.id.txt_property);

        OrderGoods orderGoods = mCommentList.get(position).getItem();
        GardaFenApplication.getImageManager().setImage(imgCover, orderGoods.getImageUrl());
        txtName.setText(orderGoods.getName());
        txtPrice.setText(orderGoods.getPrice());
        txtCount.setText(getString(R.string.order_items_unit, orderGoods.getQuantity()));
        txtProperty.setText(getString(R.string.item_property, orderGoods.getProperties()));
        // The property line is hidden when the goods have no properties, rather than showing an
        // empty label.
        txtProperty.setVisibility(TextUtils.isEmpty(orderGoods.getProperties()) ? View.GONE
                : View.VISIBLE);
    }

    private void initViewCommentLayout(View view, int position) {
        TextView txtBody = (TextView) view.findViewById(R.id.txt_body);
        LinearLayout layoutScore = (LinearLayout) view.findViewById(R.id.layout_score);
        LinearLayout layoutImages = (LinearLayout) view.findViewById(R.id.layout_images);

        Comment comment = mCommentList.get(position).getComment();
        // A star is selected when its index is below the score. With a score of 3, the first three
        // star views are selected.
        for (int i = 0; i < layoutScore.getChildCount(); i++) {
            ImageView imgStar = (ImageView) layoutScore.getChildAt(i);
            imgStar.setSelected(i < comment.getScore());
        }

        String imageUrl;
        ImageView imgCover;
        // The thumbnails use the gallery-size photos, and a tap previews the large ones through
        // mImageCoverOnItemViewClickListener.
        List<Cover> photos = comment.getPhotos().getGallery();
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            View child = layoutImages.getChildAt(i);
            imgCover = (ImageView) child.findViewById(R.id.img_cover);
            // Slots beyond the photo count get a null URL and are made INVISIBLE, not GONE, so
            // they still take up their space.
            imageUrl = i < photos.size() ? photos.get(i).getImageUrl() : null;
            GardaFenApplication.getImageManager().setImage(imgCover, imageUrl);
            imgCover.setVisibility(i < photos.size() ? View.VISIBLE : View.INVISIBLE);
            imgCover.setOnClickListener(new ItemViewClickWrap(position,
                    mImageCoverOnItemViewClickListener));
        }

        txtBody.setText(comment.getBody());
        txtBody.setVisibility(TextUtils.isEmpty(comment.getBody()) ? View.GONE : View.VISIBLE);

        layoutImages.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void initCreateCommentLayout(View view, final int position) {
        EditText editContent = (EditText) view.findViewById(R.id.edit_content);
        ImageView btnAdd = (ImageView) view.findViewById(R.id.btn_add);
        LinearLayout layoutScore = (LinearLayout) view.findViewById(R.id.layout_score);
        final LinearLayout layoutImages = (LinearLayout) view.findViewById(R.id.layout_images);
        // Each edit writes the trimmed text into the draft, so the draft always holds the current
        // body without a separate save step.
        editContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCommentRawList.get(position).setBody(s.toString().trim());
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<PhotoAttribute> photos = mCommentRawList.get(position).getPhotoAttributes();
                // Refuses to open a picker once the draft holds the maximum. openPhotoLibrary also
                // caps the album at the remaining count.
                if (photos.size() == AppConstant.MAX_COMMENT_PHOTO_COUNT) {
                    String message = getString(R.string.max_photo_selected,
                            AppConstant.MAX_COMMENT_PHOTO_COUNT);
                    AppUtils.showAlertDialog(OrderCommentActivity.this, message);
                } else {
                    // Records the row before a picker opens, so the result, which comes back
                    // asynchronously, knows which draft gets the photos.
                    mPosition = position;
                    openSelectPhoto();
                }
            }
        });

        for (int i = 0; i < layoutScore.getChildCount(); i++) {
            final int index = i;
            ImageView imgStar = (ImageView) layoutScore.getChildAt(i);
            imgStar.setSelected(i < mCommentRawList.get(position).getScore());
            imgStar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping star i sets the score to i + 1; for example, the third star gives 3.
                    // Only this row's stars are then refreshed.
                    mCommentRawList.get(position).setScore(index + 1);
                    updateCommentScore(position);
                }
            });
        }

        List<PhotoAttribute> photos = mCommentRawList.get(position).getPhotoAttributes();
        String imageUrl;
        ImageView imgCover;
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            final int index = i;
            View child = layoutImages.getChildAt(i);
            imgCover = (ImageView) child.findViewById(R.id.img_cover);
            // Uses getData, which is a local file URI before upload, because the draft has no
            // server photo sizes.
            imageUrl = i < photos.size() ? photos.get(i).getData() : null;
            GardaFenApplication.getImageManager().setImage(imgCover, imageUrl);
            imgCover.setVisibility(i < photos.size() ? View.VISIBLE : View.INVISIBLE);
            imgCover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDeletePhoto(position, index);
                }
            });
        }

        // Runs after the watcher is attached, so setting the text fires afterTextChanged and
        // writes the trimmed body back into the draft.
        editContent.setText(mCommentRawList.get(position).getBody());
        layoutImages.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes only one row's thumbnails in place. The row is found by child index, which matches
     * the draft index.
     */
    private void updateCommentImageList(int position) {
        View itemView = mLayoutComments.getChildAt(position);
        LinearLayout layoutImages = (LinearLayout) itemView.findViewById(R.id.layout_images);
        List<PhotoAttribute> photos = mCommentRawList.get(position).getPhotoAttributes();
        String imageUrl;
        ImageView imgCover;
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            View child = layoutImages.getChildAt(i);
            imgCover = (ImageView) child.findViewById(R.id.img_cover);
            imageUrl = i < photos.size() ? photos.get(i).getData() : null;
            GardaFenApplication.getImageManager().setImage(imgCover, imageUrl);
            imgCover.setVisibility(i < photos.size() ? View.VISIBLE : View.INVISIBLE);
        }
        layoutImages.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-marks the stars of one row from the draft's score without rebuilding the row.
     */
    private void updateCommentScore(int position) {
        View itemView = mLayoutComments.getChildAt(position);
        LinearLayout layoutScore = (LinearLayout) itemView.findViewById(R.id.layout_score);
        for (int i = 0; i < layoutScore.getChildCount(); i++) {
            ImageView imgStar = (ImageView) layoutScore.getChildAt(i);
            imgStar.setSelected(i < mCommentRawList.get(position).getScore());
        }
    }

    /**
     * Re-entered from the token and upload callbacks. Each call starts at most one asynchronous
     * step and returns. With two local photos and no token, the chain runs: token request, upload,
     * upload, then publish. Only drafts of uncommented items are scanned.
     */
    private void publicComment() {
        // Upload local images one by one before publishing the comments
        for (int i = 0; i < mCommentRawList.size(); i++) {
            if (mCommentList.get(i).getComment() == null) {
                OrderCommentRaw comment = mCommentRawList.get(i);
                List<PhotoAttribute> photos = comment.getPhotoAttributes();
                for (int j = 0; j < photos.size(); j++) {
                    String imageUrl = photos.get(j).getData();
                    String scheme = Scheme.ofUri(imageUrl);
                    // Photos already uploaded carry the online URL, whose scheme is not file, so
                    // they are skipped on later passes.
                    if ("file".equals(scheme)) {
                        if (TextUtils.isEmpty(mQiNiuToken)) {
                            getQiNiuToken();
                        } else {
                            uploadImage(imageUrl);
                        }
                        return;
                    }
                }
            }
        }
        // Sends only drafts at indexes whose item has no comment yet, which matches the rows that
        // showed the editable form.
        List<OrderCommentRaw> commentList = new ArrayList<>();
        for (int i = 0; i < mCommentRawList.size(); i++) {
            if (mCommentList.get(i).getComment() == null) {
                commentList.add(mCommentRawList.get(i));
            }
        }
        PublishOrderCommentRequest request = new PublishOrderCommentRequest(mOrderId);
        request.setCommentList(commentList);
        request.setListener(mOnPublishOrderCommentFinishedListener);
        request.send(this);
    }

    public void getQiNiuToken() {
        GetQiNiuTokenRequest request = new GetQiNiuTokenRequest();
        request.setListener(mOnGetQiNiuTokenFinishedListener);
        request.send(this);
    }

    public void uploadImage(String imageUrl) {
        // Strips the file scheme to get a plain path that the compressor can read.
        String imagePath = Scheme.crop("file", imageUrl);
        int networkState = AppUtils.getNetworkState(this);
        // A MOBILE network state gives quality 70. Any other state gives 100.
        int quality = (networkState == NetworkType.MOBILE) ? 70 : 100;
        // The compressed file is uploaded, while mUploadMap stores the original URI, because that
        // is what the drafts contain.
        String filePath = ImageUtils.compressImage(this, imagePath, quality);
        // A random key per upload, so two uploads never share a key, even for the same photo.
        String key = String.format("app/%s.jpg", UUID.randomUUID().toString());

        // Stored before the upload starts, so the completion handler can always map the key back
        // to its local URI.
        mUploadMap.put(key, imageUrl);
        UploadManager uploadManager = new UploadManager(GardaFenApplication.getHttpManager().getUploadConfiguration());
        uploadManager.put(filePath, key, mQiNiuToken, mUpCompletionHandler, null);
    }

    private void updateImageUrl(String key) {
        // Removing the entry leaves only uploads still in flight in the map. All drafts are
        // scanned, so the same local URI attached in several rows is replaced everywhere.
        String localUrl = mUploadMap.remove(key);
        // The online URL is the fixed image host followed by the upload key.
        String onlineUrl = String.format("%s/%s", "http://cdn.images.example", key);
        for (OrderCommentRaw comment : mCommentRawList) {
            updateCommentImageUrl(comment, localUrl, onlineUrl);
        }
    }

    private void updateCommentImageUrl(OrderCommentRaw comment, String localUrl, String onlineUrl) {
        List<PhotoAttribute> photos = comment.getPhotoAttributes();
        for (int i = 0; i < photos.size(); i++) {
            // TextUtils.equals handles null values, so a photo whose data is null is simply left
            // alone.
            if (TextUtils.equals(photos.get(i).getData(), localUrl)) {
                photos.get(i).setData(onlineUrl);
            }
        }
    }

    private void openDeletePhoto(final int position, final int index) {
        DeleteDialog dialog = new DeleteDialog(this, R.style.custom_animation_dialog);
        dialog.setOnDeleteClickListener(new DeleteDialog.OnDeleteClickListener() {

            @Override
            public void onDeleteClick() {
                // Removing by index shifts the later photos left. The refresh that follows redraws
                // the thumbnails to match the new order.
                mCommentRawList.get(position).getPhotoAttributes().remove(index);
                updateCommentImageList(position);
            }
        });
        // Shows the delete sheet anchored to the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void openSelectPhoto() {
        final Dialog dialog = new Dialog(this, R.style.custom_animation_dialog);
        dialog.setContentView(R.layout.dialog_select_photo);
        dialog.findViewById(R.id.btn_image_capture).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openImageCapture();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_photo_library).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPhotoLibrary();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The photo-source sheet spans the full width and sits at the bottom of the screen.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void openImageCapture() {
        // The returned path is wrapped with the file scheme, so the captured photo passes
        // publicComment's file check and gets uploaded.
        String imagePath = ActivityHelper.openImageCapture(this, REQUEST_IMAGE_CAPTURE);
        mImageUri = Scheme.wrap("file", imagePath);
    }

    private void openPhotoLibrary() {
        List<PhotoAttribute> photos = mCommentRawList.get(mPosition).getPhotoAttributes();
        Intent intent = new Intent(this, NativeAlbumSelectActivity.class);
        // Lets the album pick only the remaining capacity. If the maximum were 9 and the draft
        // held 4 photos, the album would allow 5 more.
        intent.putExtra("max_photo_count", AppConstant.MAX_COMMENT_PHOTO_COUNT - photos.size());
        startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
    }

}
