/*
 * Shows one user's profile. onCreate binds the views, registers the four tab fragments with the
 * user id, hides the role-specific panels and the action buttons, and then sends a single detail
 * request. When that request succeeds, the listener stores the UserDetail in mUserDetail and fills
 * the header, counts and shop panel, revealing sections by the user's roles. The message, share
 * and follow handlers read mUserDetail, and their buttons only become visible after that response.
 * A follow click sends a follow or unfollow request whose result updates the stored follow state
 * and the button's look, while segment bar selection switches the tab host.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.User;
import com.gardafen.android.api.UserDetail;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.FollowState;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.fragment.UserCollectionsFragment;
import com.gardafen.android.fragment.UserFollowersFragment;
import com.gardafen.android.fragment.UserFollowingsFragment;
import com.gardafen.android.fragment.UserGoodsFragment;
import com.gardafen.android.request.FollowRequest;
import com.gardafen.android.request.GetUserDetailRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.SegmentBar;

public class UserDetailActivity extends BaseFragmentActivity {
    /**
     * Tab indices. They must match the order of the addTab calls in onCreate, because the segment
     * bar index is passed straight to setCurrentTab; TAB_GOODS also picks which segment bar child
     * is hidden for non-merchants.
     */
    public static final int TAB_GOODS = 0;
    public static final int TAB_COLLECTIONS = 1;
    public static final int TAB_FOLLOWINGS = 2;
    public static final int TAB_FOLLOWERS = 3;

    private String mUserId;
    private ImageView mBtnMessage;
    private ImageView mBtnShare;
    private Button mBtnFollow;
    private ImageView mImgUser;
    private TextView mTxtUserName;
    private TextView mTxtUserBio;
    private ImageView mImgShop;
    private TextView mTxtShopName;
    private LinearLayout mLayoutScore;
    private LinearLayout mLayoutShop;
    private LinearLayout mLayoutBuyer;
    private TextView mTxtChicsCount;
    private TextView mTxtFeaturesCount;
    private LinearLayout mBtnChics;
    private LinearLayout mBtnFeatures;
    private TextView mTxtItemsCount;
    private TextView mTxtCollectionsCount;
    private TextView mTxtFollowingsCount;
    private TextView mTxtFollowersCount;
    private SegmentBar mSegmentBar;
    private FragmentTabHost mFragmentTabHost;

    /**
     * Null until the first successful detail response. Every later read of it happens in a click
     * handler whose view is hidden until then.
     */
    private UserDetail mUserDetail;

    private GetUserDetailRequest.OnGetUserDetailFinishedListener mOnGetUserDetailFinishedListener = new GetUserDetailRequest
            .OnGetUserDetailFinishedListener() {
        @Override
        public void onGetUserDetailFinished(Response response, UserDetail userDetail) {
            // On failure nothing is filled in, so the action buttons and role panels keep the
            // hidden state set in onCreate.
            if (response.isSuccess()) {
                mUserDetail = userDetail;

                User user = userDetail.getUser();
                Shop shop = userDetail.getShop();

                // The follow state alone chooses the button's text, text color and background
                // through FollowState lookups; the follow-finished listener repeats the same three
                // calls.
                mBtnFollow.setText(FollowState.getResTextByValue(user.getFollowState()));
                mBtnFollow.setTextColor(getResources().getColor(FollowState.getResTextColorByValue(user.getFollowState())));
                mBtnFollow.setBackgroundResource(FollowState.getResBackgroundByValue(user.getFollowState()));
                GardaFenApplication.getImageManager().setImage(mImgUser, user.getAvatar(), R.drawable.img_default_head);
                mTxtUserName.setText(user.getName());
                mTxtUserBio.setText(user.getBio());
                mTxtChicsCount.setText(String.valueOf(user.getChicsCount()));
                mTxtFeaturesCount.setText(String.valueOf(user.getFeaturesCount()));
                mTxtItemsCount.setText(String.valueOf(user.getItemsCount()));
                mTxtCollectionsCount.setText(String.valueOf(user.getCollectionsCount()));
                mTxtFollowingsCount.setText(String.valueOf(user.getFollowingsCount()));
                mTxtFollowersCount.setText(String.valueOf(user.getFollowersCount()));

                // The goods tab shows only for merchants. onCreate already selected
                // TAB_COLLECTIONS, so hiding goods here does not hide the selected tab.
                mSegmentBar.getChildAt(TAB_GOODS).setVisibility(user.isMerchant() ? View.VISIBLE : View.GONE);
                mLayoutShop.setVisibility(user.isShopOwner() ? View.VISIBLE : View.GONE);
                mLayoutBuyer.setVisibility(user.isBuyer() ? View.VISIBLE : View.GONE);

                // On the viewer's own profile, message and follow are hidden; share is shown for
                // every loaded profile.
                mBtnMessage.setVisibility(user.isSelf() ? View.GONE : View.VISIBLE);
                mBtnFollow.setVisibility(user.isSelf() ? View.GONE : View.VISIBLE);
                mBtnShare.setVisibility(View.VISIBLE);

                // A null shop is replaced by an empty Shop so updateShopView can call its getters
                // directly. The shop panel itself stays hidden unless the user is a shop owner.
                updateShopView(shop == null ? new Shop() : shop);
            }

            else {
                AppUtils.handleErrorResponse(UserDetailActivity.this, response);
            }
        }
    };

    private Button.OnClickListener mBtnBackOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private Button.OnClickListener mBtnMessageOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
            // The chat screen gets the display name and the uid, passed as "account".
            intent.putExtra("name", mUserDetail.getUser().getName());
            intent.putExtra("account", mUserDetail.getUser().getUid());
            startActivity(intent);
        }
    };

    private ImageView.OnClickListener mBtnShareOnClickListener = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareDialog dialog = new ShareDialog(UserDetailActivity.this, R.style.custom_animation_dialog);
            dialog.setShareContent(mUserDetail.getShare());
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

    private Button.OnClickListener mBtnFollowOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = mUserDetail.getUser();
            int targetId = user.getId();
            // Only the UNFOLLOW state leads to a follow action; any other state value sends
            // "unfollow".
            boolean follow = (user.getFollowState() == FollowState.UNFOLLOW);

            FollowRequest request = new FollowRequest();
            request.setTargetId(targetId);
            request.setTargetType("User");
            request.setAction(follow ? "follow" : "unfollow");
            request.setListener(mOnFollowFinishedListener);
            request.send(UserDetailActivity.this);
        }
    };

    private FollowRequest.OnFollowFinishedListener mOnFollowFinishedListener = new FollowRequest.OnFollowFinishedListener() {
        @Override
        public void onFollowFinished(Response response, int followState, int targetFansCount) {
            // The returned fans count is not used here, so the followers count shown stays as
            // first loaded.
            if (response.isSuccess()) {
                AppUtils.showToast(UserDetailActivity.this, response.getMessage());
                // Storing the new state makes the next click choose the opposite action.
                mUserDetail.getUser().setFollowState(followState);

                mBtnFollow.setText(FollowState.getResTextByValue(followState));
                mBtnFollow.setTextColor(getResources().getColor(FollowState.getResTextColorByValue(followState)));
                mBtnFollow.setBackgroundResource(FollowState.getResBackgroundByValue(followState));
            }

            else {
                AppUtils.handleErrorResponse(UserDetailActivity.this, response);
            }
        }
    };

    private ImageView.OnClickListener mBtnChicsOnClickListener = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserDetailActivity.this, UserChicsActivity.class);
            // The chics and features screens get the id from the launching intent, not a value
            // from the detail response.
            intent.putExtra("id", mUserId);
            startActivity(intent);
        }
    };

    private ImageView.OnClickListener mBtnFeaturesOnClickListener = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserDetailActivity.this, UserFeaturesActivity.class);
            intent.putExtra("id", mUserId);
            startActivity(intent);
        }
    };

    private ImageView.OnClickListener mBtnShopOnClickListener = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserDetailActivity.this, MarketShopDetailActivity.class);
            // The shop screen is opened by the shop's subdomain.
            intent.putExtra("subdomain", mUserDetail.getShop().getSubdomain());
            startActivity(intent);
        }
    };

    private SegmentBar.OnTabSelectionChanged mOnTabSelectionChanged = new SegmentBar.OnTabSelectionChanged() {
        @Override
        public void onTabSelectionChanged(int tabIndex) {
            // The segment index is used directly as the tab index, which relies on the TAB_
            // constants matching the addTab order.
            mFragmentTabHost.setCurrentTab(tabIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        // This id drives the detail request, every tab fragment and the chics and features
        // screens.
        mUserId = getIntent().getStringExtra("id");

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);
        mBtnMessage = (ImageView) findViewById(R.id.btn_message);
        mBtnMessage.setOnClickListener(mBtnMessageOnClickListener);
        mBtnShare = (ImageView) findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(mBtnShareOnClickListener);
        mBtnFollow = (Button) findViewById(R.id.btn_follow);
        mBtnFollow.setOnClickListener(mBtnFollowOnClickListener);
        mImgUser = (ImageView) findViewById(R.id.img_user);
        mTxtUserName = (TextView) findViewById(R.id.txt_user_name);
        mTxtUserBio = (TextView) findViewById(R.id.txt_user_bio);
        mImgShop = (ImageView) findViewById(R.id.img_cover);
        mTxtShopName = (TextView) findViewById(R.id.txt_shop_name);
        mLayoutScore = (LinearLayout) findViewById(R.id.layout_score);

        mLayoutShop = (LinearLayout) findViewById(R.id.layout_shop);
        mLayoutShop.setOnClickListener(mBtnShopOnClickListener);

        mLayoutBuyer = (LinearLayout) findViewById(R.id.layout_buyer);
        mTxtChicsCount = (TextView) findViewById(R.id.txt_chics_count);
        mTxtFeaturesCount = (TextView) findViewById(R.id.txt_features_count);

        mBtnChics = (LinearLayout) findViewById(R.id.btn_chics);
        mBtnChics.setOnClickListener(mBtnChicsOnClickListener);

        mBtnFeatures = (LinearLayout) findViewById(R.id.btn_features);
        mBtnFeatures.setOnClickListener(mBtnFeaturesOnClickListener);

        mTxtItemsCount = (TextView) findViewById(R.id.txt_items_count);
        mTxtCollectionsCount = (TextView) findViewById(R.id.txt_collections_count);
        mTxtFollowingsCount = (TextView) findViewById(R.id.txt_followings_count);
        mTxtFollowersCount = (TextView) findViewById(R.id.txt_followers_count);
        mSegmentBar = (SegmentBar) findViewById(R.id.segment_bar);
        mSegmentBar.setTabSelectionListener(mOnTabSelectionChanged);

        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed in layout_content.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.layout_content);

        // One Bundle, holding only the user id, is shared by all four tabs.
        Bundle args = new Bundle();
        args.putString("id", mUserId);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("GOODS").setIndicator(""), UserGoodsFragment.class, args);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("COLLECTIONS").setIndicator(""), UserCollectionsFragment.class, args);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("FOLLOWINGS").setIndicator(""), UserFollowingsFragment.class, args);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("FOLLOWERS").setIndicator(""), UserFollowersFragment.class, args);

        // State before data arrives: goods hidden, collections selected, and the role panels and
        // action buttons hidden until the detail listener decides.
        mSegmentBar.getChildAt(TAB_GOODS).setVisibility(View.GONE);
        mSegmentBar.setCurrentTab(TAB_COLLECTIONS);
        mLayoutShop.setVisibility(View.GONE);
        mLayoutBuyer.setVisibility(View.GONE);

        mBtnMessage.setVisibility(View.GONE);
        mBtnFollow.setVisibility(View.GONE);
        mBtnShare.setVisibility(View.GONE);

        // The detail is requested once per onCreate; this screen has no refresh path.
        getUserDetail();
    }

    private void getUserDetail() {
        GetUserDetailRequest request = new GetUserDetailRequest(mUserId);
        request.setListener(mOnGetUserDetailFinishedListener);
        request.send(this);
    }

    /**
     * Sets the logo and name, then marks the score as selected children of mLayoutScore. Child i
     * is selected while i is below the score; for example, a score of 3 with five children selects
     * children 0, 1 and 2. A score of 0 selects none, and a score at or above the child count
     * selects all.
     */
    private void updateShopView(Shop shop) {
        GardaFenApplication.getImageManager().setImage(mImgShop, shop.getLogoUrl());
        mTxtShopName.setText(shop.getName());
        for (int i = 0; i < mLayoutScore.getChildCount(); i ++) {
            mLayoutScore.getChildAt(i).setSelected(i < shop.getScore());
        }
    }
}
