/*
 * Runs the signed-in user's profile screen. The header (avatar, name, bio) comes from the stored
 * session, while counts, order badges, shop info and role-based buttons come from a UserDetail
 * fetched from the server. getUserDetail sends the request, and the finished listener fills the
 * views, copies the user's avatar, name and bio into the session, then redraws the header from
 * that session. A fetch starts from the posted init runnable, from pull-to-refresh, and from any
 * of three broadcast actions. mUserDetail keeps the last successful result for the share and shop
 * click handlers.
 */
package com.gardafen.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.OrderCounts;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Session;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.User;
import com.gardafen.android.api.UserDetail;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.manager.ConfigManager;
import com.gardafen.android.request.GetUserDetailRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;

/**
 * Every click handler only opens another screen; the listeners for the user-content buttons pass
 * the session uid read at click time.
 */
public class ProfileActivity extends BaseActivity {
    private LinearLayout mBtnItems;
    private LinearLayout mBtnCollections;
    private LinearLayout mBtnChics;
    private LinearLayout mBtnFeatures;
    private LinearLayout mBtnFollowings;
    private LinearLayout mBtnFollowers;
    private ImageView mImgUser;
    private TextView mTxtUserName;
    private TextView mTxtUserBio;
    private ImageView mImgShop;
    private TextView mTxtShopName;
    private LinearLayout mLayoutShop;
    private LinearLayout mLayoutScore;
    private TextView mTxtPendingCount;
    private TextView mTxtPaidCount;
    private TextView mTxtDeliveredCount;
    private TextView mTxtFinishedCount;
    private TextView mTxtRefundCount;
    private TextView mTxtOrdersCount;
    private TextView mTxtFavoritesCount;
    private TextView mTxtCartCount;
    private TextView mTxtItemsCount;
    private TextView mTxtCollectionsCount;
    private TextView mTxtChicsCount;
    private TextView mTxtFeaturesCount;
    private TextView mTxtFollowingsCount;
    private TextView mTxtFollowersCount;
    private ImageView mBtnShare;

    private SwipeRefreshLayout mLayoutRefresh;

    /**
     * Null until the first successful fetch. The share handler reads it, and the share button
     * stays GONE until this field is assigned.
     */
    private UserDetail mUserDetail;

    /**
     * Posted from onCreate, so it runs from the message queue after onCreate returns. It turns the
     * spinner on itself because a programmatic fetch does not trigger the swipe indicator.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getUserDetail();
        }
    };

    /**
     * Refetches on any of the actions registered in onCreate without touching the spinner. The
     * finished listener still calls setRefreshing(false), which is harmless when the spinner is
     * already off.
     */
    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getUserDetail();
        }
    };

    /**
     * Handles both outcomes of GetUserDetailRequest. On success it updates every data-driven view
     * and the session. On failure it leaves the views showing the last good data.
     */
    private GetUserDetailRequest.OnGetUserDetailFinishedListener mOnGetUserDetailFinishedListener =
            new GetUserDetailRequest.OnGetUserDetailFinishedListener() {
        @Override
        public void onGetUserDetailFinished(Response response, UserDetail userDetail) {
            // Only a successful response replaces mUserDetail, so the share and shop handlers keep
            // the previous result after a failed refresh.
            if (response.isSuccess()) {
                mUserDetail = userDetail;

                User user = userDetail.getUser();
                Shop shop = userDetail.getShop();
                // The order counts come from a separate object in the detail. They drive both the
                // badge text and the badge visibility below.
                OrderCounts orderCounts = userDetail.getOrderCounts();
                int pendingCount = orderCounts.getPending();
                int paidCount = orderCounts.getPaid();
                int deliveredCount = orderCounts.getDelivered();
                int finishedCount = orderCounts.getFinished();
                int refundCount = orderCounts.getRefund();

                // Plain profile counts are shown as raw numbers with no cap and stay visible even
                // at zero.
                mTxtItemsCount.setText(String.valueOf(user.getItemsCount()));
                mTxtCollectionsCount.setText(String.valueOf(user.getCollectionsCount()));
                mTxtChicsCount.setText(String.valueOf(user.getChicsCount()));
                mTxtFeaturesCount.setText(String.valueOf(user.getFeaturesCount()));
                mTxtFollowingsCount.setText(String.valueOf(user.getFollowingsCount()));
                mTxtFollowersCount.setText(String.valueOf(user.getFollowersCount()));
                mTxtFavoritesCount.setText(String.valueOf(user.getFavoritesCount()));
                mTxtCartCount.setText(String.valueOf(user.getCartItemsCount()));
                mTxtOrdersCount.setText(String.valueOf(user.getOrdersCount()));
                // Order badge text comes from DataUtils.getUnreadCountText with 99 as its first
                // argument and the raw count as its second.
                mTxtPendingCount.setText(DataUtils.getUnreadCountText(99, pendingCount));
                mTxtPaidCount.setText(DataUtils.getUnreadCountText(99, paidCount));
                mTxtDeliveredCount.setText(DataUtils.getUnreadCountText(99, deliveredCount));
                mTxtFinishedCount.setText(DataUtils.getUnreadCountText(99, finishedCount));
                mTxtRefundCount.setText(DataUtils.getUnreadCountText(99, refundCount));

                // A badge shows only for a positive count. For example, a pending count of 0 hides
                // the payment badge, while 3 shows it with the text from the line above.
                mTxtPendingCount.setVisibility(pendingCount > 0 ? View.VISIBLE : View.GONE);
                mTxtPaidCount.setVisibility(paidCount > 0 ? View.VISIBLE : View.GONE);
                mTxtDeliveredCount.setVisibility(deliveredCount > 0 ? View.VISIBLE : View.GONE);
                mTxtFinishedCount.setVisibility(finishedCount > 0 ? View.VISIBLE : View.GONE);
                mTxtRefundCount.setVisibility(refundCount > 0 ? View.VISIBLE : View.GONE);
                // The shop row is visible only for shop owners, and it is the only way to reach
                // the shop handler, which reads the shop from mUserDetail.
                mLayoutShop.setVisibility(user.isShopOwner() ? View.VISIBLE : View.GONE);
                // Revealed now because mUserDetail is set, so the share handler has content to
                // read.
                mBtnShare.setVisibility(View.VISIBLE);
                // Merchants get the items button, and buyers get the chics and features buttons. A
                // user who is neither sees none of the three.
                mBtnItems.setVisibility(user.isMerchant() ? View.VISIBLE : View.GONE);
                mBtnChics.setVisibility(user.isBuyer() ? View.VISIBLE : View.GONE);
                mBtnFeatures.setVisibility(user.isBuyer() ? View.VISIBLE : View.GONE);

                // A missing shop is replaced by an empty Shop, so updateShopView never receives
                // null even when the shop row is hidden.
                updateShopView(null != shop ? shop : new Shop());
                // The session must be written before updateProfileView, because that method reads
                // the header values from the session rather than from the response.
                updateSession(user);
                updateProfileView();
            } else {
                // Error handling is delegated to AppUtils, and no view is changed on this branch.
                AppUtils.handleErrorResponse(ProfileActivity.this, response);
            }
            // Runs on both branches, so a failed fetch still stops the pull-to-refresh spinner.
            mLayoutRefresh.setRefreshing(false);
        }
    };

    /**
     * A swipe sets the refreshing state itself, so this only starts the fetch, and the finished
     * listener clears the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getUserDetail();
        }
    };

    private View.OnClickListener mBtnShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog uses a custom animation style and is pinned to the bottom of the window.
            // Its content is the share data from the last successful fetch.
            ShareDialog dialog = new ShareDialog(ProfileActivity.this, R.style.custom_animation_dialog);
            dialog.setShareContent(mUserDetail.getShare());
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

    private View.OnClickListener mBtnSettingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, SettingActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnUserOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The whole user header row opens account settings.
            Intent intent = new Intent(ProfileActivity.this, AccountSettingActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnShopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, MarketShopDetailActivity.class);
            // The shop screen is keyed by the subdomain from the last fetched detail.
            intent.putExtra("subdomain", mUserDetail.getShop().getSubdomain());
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnOrderPaymentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, OrdersActivity.class);
            // The "index" extra selects which order list OrdersActivity opens on. This screen uses
            // 0 for all orders and 1 through 4 for the payment, send, receive and comment buttons.
            intent.putExtra("index", 1);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnOrderSendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, OrdersActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnOrderReceiveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, OrdersActivity.class);
            intent.putExtra("index", 3);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnOrderCommentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, OrdersActivity.class);
            intent.putExtra("index", 4);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnOrderRefundOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Refunds open their own screen rather than an OrdersActivity index.
            Intent intent = new Intent(ProfileActivity.this, OrderRefundActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnOrderAllOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, OrdersActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnFavoritesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, FavoritesActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnCartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, CartActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnItemsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The uid is read from the session at click time, not cached, so it follows any
            // session change since the screen opened. The same pattern is used by the collections,
            // chics, features, followings and followers handlers.
            String userId = GardaFenApplication.getConfigManager().getSession().getUid();
            Intent intent = new Intent(ProfileActivity.this, UserGoodsActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnCollectionsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userId = GardaFenApplication.getConfigManager().getSession().getUid();
            Intent intent = new Intent(ProfileActivity.this, UserCollectionsActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnChicsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userId = GardaFenApplication.getConfigManager().getSession().getUid();
            Intent intent = new Intent(ProfileActivity.this, UserChicsActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnFeaturesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userId = GardaFenApplication.getConfigManager().getSession().getUid();
            Intent intent = new Intent(ProfileActivity.this, UserFeaturesActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnFollowingsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userId = GardaFenApplication.getConfigManager().getSession().getUid();
            Intent intent = new Intent(ProfileActivity.this, UserFollowingsActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnFollowersOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userId = GardaFenApplication.getConfigManager().getSession().getUid();
            Intent intent = new Intent(ProfileActivity.this, UserFollowersActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Profile, order and cart updates all trigger the same full refetch, since the detail
        // carries the counts for all three.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardafen.android.UPDATE_PROFILE");
        filter.addAction("com.gardafen.android.UPDATE_ORDER");
        filter.addAction("com.gardafen.android.UPDATE_CART");
        // This registration is paired with unregisterReceiver in onDestroy. Both must stay in
        // matching lifecycle callbacks, or the receiver outlives the activity.
        registerReceiver(mHandleMessageReceiver, filter);

        mBtnShare = (ImageView) findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(mBtnShareOnClickListener);

        ImageView btnSetting = (ImageView) findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(mBtnSettingOnClickListener);

        LinearLayout layoutUser = (LinearLayout) findViewById(R.id.layout_user);
        layoutUser.setOnClickListener(mBtnUserOnClickListener);

        FrameLayout btnOrderPayment = (FrameLayout) findViewById(R.id.btn_order_payment);
        btnOrderPayment.setOnClickListener(mBtnOrderPaymentOnClickListener);

        FrameLayout btnOrderSend = (FrameLayout) findViewById(R.id.btn_order_send);
        btnOrderSend.setOnClickListener(mBtnOrderSendOnClickListener);

        FrameLayout btnOrderReceive = (FrameLayout) findViewById(R.id.btn_order_receive);
        btnOrderReceive.setOnClickListener(mBtnOrderReceiveOnClickListener);

        FrameLayout btnOrderComment = (FrameLayout) findViewById(R.id.btn_order_comment);
        btnOrderComment.setOnClickListener(mBtnOrderCommentOnClickListener);

        FrameLayout btnOrderRefund = (FrameLayout) findViewById(R.id.btn_order_refund);
        btnOrderRefund.setOnClickListener(mBtnOrderRefundOnClickListener);

        LinearLayout btnOrderAll = (LinearLayout) findViewById(R.id.btn_order_all);
        btnOrderAll.setOnClickListener(mBtnOrderAllOnClickListener);

        LinearLayout btnFavorites = (LinearLayout) findViewById(R.id.btn_favorites);
        btnFavorites.setOnClickListener(mBtnFavoritesOnClickListener);

        LinearLayout btnCart = (LinearLayout) findViewById(R.id.btn_cart);
        btnCart.setOnClickListener(mBtnCartOnClickListener);

        mImgUser = (ImageView) findViewById(R.id.img_user);
        mTxtUserName = (TextView) findViewById(R.id.txt_user_name);
        mTxtUserBio = (TextView) findViewById(R.id.txt_user_bio);
        mImgShop = (ImageView) findViewById(R.id.img_cover);
        mTxtShopName = (TextView) findViewById(R.id.txt_shop_name);
        mLayoutScore = (LinearLayout) findViewById(R.id.layout_score);

        mTxtItemsCount = (TextView) findViewById(R.id.txt_items_count);
        mTxtCollectionsCount = (TextView) findViewById(R.id.txt_collections_count);
        mTxtChicsCount = (TextView) findViewById(R.id.txt_chics_count);
        mTxtFeaturesCount = (TextView) findViewById(R.id.txt_features_count);
        mTxtFollowingsCount = (TextView) findViewById(R.id.txt_followings_count);
        mTxtFollowersCount = (TextView) findViewById(R.id.txt_followers_count);
        mTxtFavoritesCount = (TextView) findViewById(R.id.txt_favorites_count);
        mTxtCartCount = (TextView) findViewById(R.id.txt_cart_count);
        // Every order button contains a child with the same txt_count id, so each badge is looked
        // up inside its own button. A lookup on the activity would return a single match for all
        // of them.
        mTxtPendingCount = (TextView) btnOrderPayment.findViewById(R.id.txt_count);
        mTxtPaidCount = (TextView) btnOrderSend.findViewById(R.id.txt_count);
        mTxtDeliveredCount = (TextView) btnOrderReceive.findViewById(R.id.txt_count);
        mTxtFinishedCount = (TextView) btnOrderComment.findViewById(R.id.txt_count);
        mTxtRefundCount = (TextView) btnOrderRefund.findViewById(R.id.txt_count);
        mTxtOrdersCount = (TextView) btnOrderAll.findViewById(R.id.txt_count);

        mLayoutShop = (LinearLayout) findViewById(R.id.layout_shop);
        // Hidden until a successful fetch shows the user owns a shop.
        mLayoutShop.setOnClickListener(mBtnShopOnClickListener);
        mLayoutShop.setVisibility(View.GONE);

        mBtnItems = (LinearLayout) findViewById(R.id.btn_items);
        mBtnItems.setOnClickListener(mBtnItemsOnClickListener);
        mBtnCollections = (LinearLayout) findViewById(R.id.btn_collections);
        mBtnCollections.setOnClickListener(mBtnCollectionsOnClickListener);
        mBtnChics = (LinearLayout) findViewById(R.id.btn_chics);
        mBtnChics.setOnClickListener(mBtnChicsOnClickListener);
        mBtnFeatures = (LinearLayout) findViewById(R.id.btn_features);
        mBtnFeatures.setOnClickListener(mBtnFeaturesOnClickListener);
        mBtnFollowings = (LinearLayout) findViewById(R.id.btn_followings);
        mBtnFollowings.setOnClickListener(mBtnFollowingsOnClickListener);
        mBtnFollowers = (LinearLayout) findViewById(R.id.btn_followers);
        mBtnFollowers.setOnClickListener(mBtnFollowersOnClickListener);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posting defers the first fetch until after onCreate finishes, including the hiding steps
        // below.
        mLayoutRefresh.post(mInitDataRunnable);

        // These controls start hidden and are revealed only by the finished listener once data has
        // loaded.
        mBtnShare.setVisibility(View.GONE);
        mBtnItems.setVisibility(View.GONE);
        mBtnChics.setVisibility(View.GONE);
        mBtnFeatures.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from firing into a destroyed
        // activity.
        unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the header from the session without a network call each time the screen comes
        // back to the foreground, so session changes made elsewhere show up here.
        updateProfileView();
    }

    private void updateProfileView() {
        // The header reads only the session, never the response, so it shows cached values before
        // the first fetch completes.
        Session session = GardaFenApplication.getConfigManager().getSession();
        // img_default_head is passed as the fallback image for the avatar.
        GardaFenApplication.getImageManager().setImage(mImgUser, session.getAvatar(), R.drawable.img_default_head);
        mTxtUserName.setText(session.getName());
        mTxtUserBio.setText(session.getBio());
    }

    /**
     * Expects a non-null shop, and the caller substitutes an empty Shop when needed.
     */
    private void updateShopView(Shop shop) {
        GardaFenApplication.getImageManager().setImage(mImgShop, shop.getLogoUrl());
        mTxtShopName.setText(shop.getName());

        // Each child of the score layout is one mark, and the first score-many are selected. With
        // five children and a score of 3, children 0 to 2 are selected and 3 to 4 are not. A score
        // of 0 selects none.
        for (int i = 0; i < mLayoutScore.getChildCount(); i ++) {
            mLayoutScore.getChildAt(i).setSelected(i < shop.getScore());
        }
    }

    /**
     * Copies only the avatar, name and bio from the fetched user into the stored session. All
     * other session fields are left as they were.
     */
    private void updateSession(User user) {
        ConfigManager manager = GardaFenApplication.getConfigManager();
        Session session = manager.getSession();
        session.setAvatar(user.getAvatar());
        session.setName(user.getName());
        session.setBio(user.getBio());
        // Hands the changed session back to ConfigManager so it holds the updated avatar, name and
        // bio.
        manager.setSession(session);
    }

    private void getUserDetail() {
        // The profile is always fetched for the session's own uid, so this screen shows only the
        // signed-in user.
        String userId = GardaFenApplication.getConfigManager().getSession().getUid();
        GetUserDetailRequest getUserDetailRequest = new GetUserDetailRequest(userId);
        getUserDetailRequest.setListener(mOnGetUserDetailFinishedListener);
        // The result arrives through mOnGetUserDetailFinishedListener, which must be set before
        // send.
        getUserDetailRequest.send(this);
    }
}
