/*
 * Shows one market goods item, fetched by the integer "id" extra, and the goods related to it, on
 * two screens that SplitScrollView pulls between. onCreate binds every view and listener, hides
 * the share, cart, bottom bar and scroll view, and posts a runnable that starts the detail request
 * and the first related page. The detail callback stores the result in mGoodsDetail, fills in the
 * seller, shop, price, gallery, web page and comments, and then reveals the hidden views. Most
 * click listeners and later callbacks read mGoodsDetail after that. Related goods are paged into
 * mGoodsList through LoadMoreListView, with mCurrentPage tracking the last loaded page, while the
 * like, follow and add-to-cart requests update the stored detail or broadcast a cart change.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Cover;
import com.gardafen.android.api.Goods;
import com.gardafen.android.api.GoodsDetail;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.FollowState;
import com.gardafen.android.dialog.SelectPropertyDialog;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.request.AddToCartRequest;
import com.gardafen.android.request.FollowRequest;
import com.gardafen.android.request.GetMarketItemDetailRequest;
import com.gardafen.android.request.GetMarketItemRelatedRequest;
import com.gardafen.android.request.LikeRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.util.ViewUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.SegmentBar;
import com.gardafen.android.widget.SplitScrollView;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MarketItemDetailActivity extends BaseActivity {

    /**
     * Screen indexes compared against the currentScreen value SplitScrollView passes to the pull
     * listener: 0 is the detail scroll view, and 1 is the second screen, where the segment bar
     * picks between the web view and the related list.
     */
    private static final int SCREEN_DETAIL = 0;
    private static final int SCREEN_RELATED = 1;

    private SplitScrollView mSplitScrollView;
    private ScrollView mScrollView;
    private ImageView mImgUser;
    private TextView mTxtUserName;
    private ImageView mImgCover;
    private TextView mTxtShopName;
    private TextView mTxtLocation;
    private LinearLayout mLayoutScore;
    private TextView mTxtName;
    private TextView mTxtFixedPrice;
    private FrameLayout mLayoutComment;
    private LinearLayoutCompat mLayoutComments;
    /**
     * Gallery entries shown by the pager. The detail callback replaces this reference with the
     * loaded list rather than copying into it. ImageAdapter reads the field on every call, so the
     * new list takes effect once notifyDataSetChanged is called.
     */
    private List<Cover> mImageList;
    private ImageAdapter mImageAdapter;
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private ImageView mBtnFollow;
    private Button mBtnAddCart;
    private Button mBtnBuyItem;
    private Button mBtnSoldOut;
    private LinearLayoutCompat mLayoutBottom;
    private SegmentBar mSegmentBar;
    private FrameLayout mLayoutContent;
    private WebView mWebView;
    /**
     * Backing list shared with mGoodsAdapter; it is cleared and refilled in place so the adapter
     * keeps working on the same list object.
     */
    private List<GoodsItem> mGoodsList;
    private GoodsAdapter mGoodsAdapter;
    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;

    private ImageView mBtnFavourite;
    private ImageView mBtnCart;
    private ImageView mBtnShare;

    /**
     * Null until the first successful detail response, and replaced by each later successful
     * refresh.
     */
    private GoodsDetail mGoodsDetail;
    /**
     * Goods id from the "id" intent extra, 0 when the extra is absent; sent with both the detail
     * and related requests and handed on to the comment screen.
     */
    private int mGoodsId;
    /**
     * Number of the last related page the server reported; it is 0 before any response, so the
     * first load-more after page 1 asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_item_detail);

        mGoodsId = getIntent().getIntExtra("id", 0);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        ImageView btnMessage = (ImageView) findViewById(R.id.btn_message);
        btnMessage.setOnClickListener(mBtnMessageOnClickListener);

        mBtnShare = (ImageView) findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(mBtnShareOnClickListener);

        mBtnCart = (ImageView) findViewById(R.id.btn_cart);
        mBtnCart.setOnClickListener(mBtnCartOnClickListener);

        mBtnFavourite = (ImageView) findViewById(R.id.btn_favourite);
        mBtnFavourite.setOnClickListener(mBtnFavouriteOnClickListener);

        mSplitScrollView = (SplitScrollView) findViewById(R.id.split_view);
        // The pull listener below answers per screen and tab, asking ViewUtils about the inner
        // view that is currently showing.
        mSplitScrollView.setOnPullScreenListener(mOnPullScreenListener);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        mImgUser = (ImageView) findViewById(R.id.img_user);
        mTxtUserName = (TextView) findViewById(R.id.txt_user_name);

        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mTxtShopName = (TextView) findViewById(R.id.txt_shop_name);
        mTxtLocation = (TextView) findViewById(R.id.txt_location);
        mLayoutScore = (LinearLayout) findViewById(R.id.layout_score);

        mTxtName = (TextView) findViewById(R.id.txt_name);
        mTxtFixedPrice = (TextView) findViewById(R.id.txt_fixed_price);

        // Both the comment list and the no-comment placeholder open the full comment screen for
        // mGoodsId.
        mLayoutComments = (LinearLayoutCompat) findViewById(R.id.layout_comments);
        mLayoutComments.setOnClickListener(mBtnCommentOnClickListener);

        mLayoutComment = (FrameLayout) findViewById(R.id.layout_comment);
        mLayoutComment.setOnClickListener(mBtnCommentOnClickListener);

        mImageList = new ArrayList<Cover>();
        mImageAdapter = new ImageAdapter();

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mImageAdapter);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        // The indicator uses solid white for the current page and translucent white for the
        // others, with no stroke. It follows mViewPager, so it must be notified whenever the pager
        // adapter changes.
        mPageIndicator.setFillColor(getResources().getColor(R.color.white));
        mPageIndicator.setPageColor(getResources().getColor(R.color.alpha_white));
        mPageIndicator.setStrokeWidth(0);
        mPageIndicator.setViewPager(mViewPager);

        FrameLayout layoutShop = (FrameLayout) findViewById(R.id.layout_shop);
        layoutShop.setOnClickListener(mBtnShopOnClickListener);

        LinearLayout layoutUser = (LinearLayout) findViewById(R.id.layout_user);
        layoutUser.setOnClickListener(mBtnUserOnClickListener);

        mBtnFollow = (ImageView) findViewById(R.id.btn_follow);
        mBtnFollow.setOnClickListener(mBtnFollowOnClickListener);

        mBtnAddCart = (Button) findViewById(R.id.btn_add);
        mBtnAddCart.setOnClickListener(mBtnAddOnClickListener);

        mBtnBuyItem = (Button) findViewById(R.id.btn_buy);
        mBtnBuyItem.setOnClickListener(mBtnBuyOnClickListener);

        mBtnSoldOut = (Button) findViewById(R.id.btn_sold);

        mLayoutBottom = (LinearLayoutCompat) findViewById(R.id.layout_bottom);

        mSegmentBar = (SegmentBar) findViewById(R.id.segment_bar);
        mSegmentBar.setTabSelectionListener(mOnTabSelectionChanged);

        mLayoutContent = (FrameLayout) findViewById(R.id.layout_content);

        mWebView = (WebView) findViewById(R.id.web_view);
        ViewCompat.setLayerType(mWebView, ViewCompat.LAYER_TYPE_SOFTWARE, null);

        mGoodsList = new ArrayList<GoodsItem>();
        mGoodsAdapter = new GoodsAdapter(this, mGoodsList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mGoodsAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted rather than called directly, so setRefreshing(true) and the first requests run on
        // a later main-thread pass, after onCreate has returned.
        mLayoutRefresh.post(mInitDataRunnable);

        // These stay hidden until a successful detail response makes them visible. The share
        // button reads mGoodsDetail, so keeping it hidden means it cannot be pressed before that
        // field is set. A failed first load leaves all four hidden.
        mBtnShare.setVisibility(View.GONE);
        mBtnCart.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
    }

    /**
     * Requests the detail for mGoodsId, with the answer arriving in
     * mOnGetMarketItemDetailFinishedListener; both the first load and pull-to-refresh use it.
     */
    private void getMarketItemDetail() {
        GetMarketItemDetailRequest request = new GetMarketItemDetailRequest(mGoodsId);
        request.setListener(mOnGetMarketItemDetailFinishedListener);
        request.send(this);
    }

    /**
     * Runs once, from onCreate. It shows the refresh spinner, then sends the detail request and
     * page 1 of related goods without waiting for either. Only the detail callback turns the
     * spinner off again.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getMarketItemDetail();
            getMarketItemRelated(1);
        }

    };

    private GetMarketItemDetailRequest.OnGetMarketItemDetailFinishedListener mOnGetMarketItemDetailFinishedListener = new GetMarketItemDetailRequest.OnGetMarketItemDetailFinishedListener() {

        @Override
        public void onGetMarketItemDetailFinished(Response response, GoodsDetail goodsDetail) {
            // On failure mGoodsDetail keeps its earlier value, so a failed refresh leaves the last
            // shown data on screen; the spinner is turned off on both paths.
            if (response.isSuccess()) {
                mGoodsDetail = goodsDetail;

                Goods goods = goodsDetail.getGoods();
                Shop shop = goodsDetail.getShop();
                User user = goodsDetail.getUser();

                // The favourite icon starts from goods.isFavouriting(); the like callback later
                // keeps the stored flag and this icon in step.
                mBtnFavourite.setImageResource(DataUtils.getFavouriteIcon(goods.isFavouriting()));

                GardaFenApplication.getImageManager().setImage(mImgUser, user.getAvatar(),
                        R.drawable.img_default_head);
                mTxtUserName.setText(user.getName());
                mBtnFollow.setImageResource(FollowState.getResIconByValue(user.getFollowState()));

                GardaFenApplication.getImageManager().setImage(mImgCover, shop.getLogoUrl());
                mTxtShopName.setText(shop.getName());
                mTxtLocation.setText(shop.getCity());
                // Selects the first score-many star children. With a shop score of 3 and five
                // children, children 0, 1 and 2 are selected and 3 and 4 are not. Because the test
                // is j < score, a score of 0 selects none.
                for (int j = 0; j < mLayoutScore.getChildCount(); j++) {
                    mLayoutScore.getChildAt(j).setSelected(j < shop.getScore());
                }

                mTxtName.setText(goods.getName());
                mTxtFixedPrice.setText(goods.getFixedPrice());

                // Exactly one of the two comment views is visible. With no comments, the
                // placeholder frame shows and the list hides; with one or more comments, the list
                // shows and the placeholder hides.
                mLayoutComment.setVisibility(goodsDetail.getComments().size() > 0 ? View.GONE
                        : View.VISIBLE);
                mLayoutComments.setVisibility(goodsDetail.getComments().size() > 0 ? View.VISIBLE
                        : View.GONE);

                // The indicator is notified as well as the adapter because it draws its dots from
                // the pager's page count.
                mImageList = mGoodsDetail.getPhotos().getGallery();
                mImageAdapter.notifyDataSetChanged();
                mPageIndicator.notifyDataSetChanged();

                mWebView.loadUrl(goods.getDetailUrl());

                // Rebuilt from scratch on every successful load, so a refresh does not stack
                // duplicate rows.
                updateCommentList(goods, goodsDetail.getComments());

                // The follow button is hidden when user.isSelf() is true.
                mBtnFollow.setVisibility(user.isSelf() ? View.GONE : View.VISIBLE);

                // Stock decides the bottom buttons. A total stock above 0 shows add-to-cart and
                // buy and hides sold-out; a stock of 0 or less shows only sold-out.
                mBtnAddCart.setVisibility(goods.getTotalStock() > 0 ? View.VISIBLE : View.GONE);
                mBtnBuyItem.setVisibility(goods.getTotalStock() > 0 ? View.VISIBLE : View.GONE);
                mBtnSoldOut.setVisibility(goods.getTotalStock() > 0 ? View.GONE : View.VISIBLE);

                mBtnShare.setVisibility(View.VISIBLE);
                mBtnCart.setVisibility(View.VISIBLE);
                mLayoutBottom.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
            } else {
                AppUtils.handleErrorResponse(MarketItemDetailActivity.this, response);
            }
            mLayoutRefresh.setRefreshing(false);
        }

    };

    /**
     * Requests one page of goods related to mGoodsId. Page 1 comes from the initial runnable and
     * later pages come from load-more.
     */
    private void getMarketItemRelated(int page) {
        GetMarketItemRelatedRequest request = new GetMarketItemRelatedRequest(mGoodsId);
        request.setPage(page);
        request.setListener(mOnGetMarketItemRelatedFinishedListener);
        request.send(this);
    }

    private GetMarketItemRelatedRequest.OnGetMarketItemRelatedFinishedListener mOnGetMarketItemRelatedFinishedListener = new GetMarketItemRelatedRequest.OnGetMarketItemRelatedFinishedListener() {

        @Override
        public void onGetMarketItemRelatedFinished(Response response, Page page,
                List<GoodsItem> goodsList) {
            if (response.isSuccess()) {

                // Page 1 replaces the whole list and invalidates the adapter, while any other page
                // is appended. For example, after pages 1 and 2 mCurrentPage is 2, so the next
                // load-more asks for page 3 and its items go after the first two pages.
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mGoodsList.clear();
                    mGoodsList.addAll(goodsList);
                    mGoodsAdapter.notifyDataSetInvalidated();
                } else {
                    mGoodsList.addAll(goodsList);
                    mGoodsAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(MarketItemDetailActivity.this, response);
            }
            // page is guarded against null here, and a null page sets hasMore to false.
            // Loading-more is cleared after both success and failure.
            mListView.setHasMore(page == null ? false : page.hasMore());
            mListView.setLoadingMore(false);
        }

    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Reachable only once the share button is visible, which happens after mGoodsDetail is set;
     * the share content comes from the detail response, and the dialog opens at the bottom of the
     * window.
     */
    private View.OnClickListener mBtnShareOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareDialog dialog = new ShareDialog(MarketItemDetailActivity.this,
                    R.style.custom_animation_dialog);
            dialog.setShareContent(mGoodsDetail.getShare());
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }

    };

    private View.OnClickListener mBtnCartOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MarketItemDetailActivity.this, CartActivity.class);
            startActivity(intent);
        }

    };

    /**
     * Opens a chat with the seller, passing the seller's name and their uid under "account";
     * clicks are ignored until the detail has loaded.
     */
    private View.OnClickListener mBtnMessageOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mGoodsDetail == null) {
                return;
            }
            Intent intent = new Intent(MarketItemDetailActivity.this, ChatActivity.class);
            intent.putExtra("name", mGoodsDetail.getUser().getName());
            intent.putExtra("account", mGoodsDetail.getUser().getUid());
            startActivity(intent);
        }

    };

    /**
     * Sends the opposite of the current flag, with target type "Item" and the goods id: a liked
     * item sends "unlike" and an unliked one sends "like". The stored flag changes only when the
     * server answers.
     */
    private View.OnClickListener mBtnFavouriteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mGoodsDetail == null) {
                return;
            }
            Goods goods = mGoodsDetail.getGoods();
            int itemId = goods.getId();
            boolean isLiked = goods.isFavouriting();

            LikeRequest request = new LikeRequest();
            request.setTargetId(itemId);
            request.setTargetType("Item");
            request.setAction(isLiked ? "unlike" : "like");
            request.setListener(mOnLikeFinishedListener);
            request.send(MarketItemDetailActivity.this);
        }

    };

    /**
     * Applies the liked state returned by the server, not the requested one, to both mGoodsDetail
     * and the icon.
     */
    private LikeRequest.OnLikeFinishedListener mOnLikeFinishedListener = new LikeRequest.OnLikeFinishedListener() {

        @Override
        public void onLikeFinished(Response response, boolean isLiked, int count) {
            if (response.isSuccess()) {
                AppUtils.showToast(MarketItemDetailActivity.this, response.getMessage());
                mGoodsDetail.getGoods().setFavouriting(isLiked);
                mBtnFavourite.setImageResource(DataUtils.getFavouriteIcon(isLiked));
            } else {
                AppUtils.handleErrorResponse(MarketItemDetailActivity.this, response);
            }
        }

    };

    private View.OnClickListener mBtnShopOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MarketItemDetailActivity.this, MarketShopDetailActivity.class);
            // The shop screen is keyed by the shop's subdomain rather than by a numeric id.
            intent.putExtra("subdomain", mGoodsDetail.getShop().getSubdomain());
            startActivity(intent);
        }

    };

    private View.OnClickListener mBtnUserOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MarketItemDetailActivity.this, UserDetailActivity.class);
            // UserDetailActivity receives the seller's uid under "id", whereas the follow request
            // below uses user.getId().
            intent.putExtra("id", mGoodsDetail.getUser().getUid());
            startActivity(intent);
        }

    };

    private View.OnClickListener mBtnFollowOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = mGoodsDetail.getUser();
            int userId = user.getId();
            // Only the UNFOLLOW state sends "follow"; every other follow state sends "unfollow".
            boolean isUnfollow = user.getFollowState() == FollowState.UNFOLLOW;

            FollowRequest request = new FollowRequest();
            request.setTargetId(userId);
            request.setTargetType("User");
            request.setAction(isUnfollow ? "follow" : "unfollow");
            request.setListener(mOnFollowFinishedListener);
            request.send(MarketItemDetailActivity.this);
        }

    };

    private FollowRequest.OnFollowFinishedListener mOnFollowFinishedListener = new FollowRequest.OnFollowFinishedListener() {

        @Override
        public void onFollowFinished(Response response, int followState, int count) {
            if (response.isSuccess()) {
                AppUtils.showToast(MarketItemDetailActivity.this, response.getMessage());
                // Stores the state the server returned and picks the icon from it through
                // FollowState, so the button shows what the server reports.
                mGoodsDetail.getUser().setFollowState(followState);
                mBtnFollow.setImageResource(FollowState.getResIconByValue(followState));
            } else {
                AppUtils.handleErrorResponse(MarketItemDetailActivity.this, response);
            }
        }

    };

    private View.OnClickListener mBtnCommentOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MarketItemDetailActivity.this,
                    MarketItemCommentActivity.class);
            intent.putExtra("id", mGoodsId);
            startActivity(intent);
        }

    };

    /**
     * Screen 0 checks the detail scroll view. Screen 1 checks the web view on tab 0 or the related
     * list on tab 1. Any other screen and tab combination answers false.
     */
    private SplitScrollView.OnPullScreenListener mOnPullScreenListener = new SplitScrollView.OnPullScreenListener() {

        @Override
        public boolean isReadyForPullStart(int currentScreen) {
            if (currentScreen == SCREEN_DETAIL) {
                return ViewUtils.isReadyForPullStart(mScrollView);
            } else if (currentScreen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 0) {
                return ViewUtils.isReadyForPullStart(mWebView);
            } else if (currentScreen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 1) {
                return ViewUtils.isReadyForPullStart(mListView);
            }
            return false;
        }

        // Same screen and tab mapping as isReadyForPullStart, but asks ViewUtils about the
        // opposite end of each view.
        @Override
        public boolean isReadyForPullEnd(int currentScreen) {
            if (currentScreen == SCREEN_DETAIL) {
                return ViewUtils.isReadyForPullEnd(mScrollView);
            } else if (currentScreen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 0) {
                return ViewUtils.isReadyForPullEnd(mWebView);
            } else if (currentScreen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 1) {
                return ViewUtils.isReadyForPullEnd(mListView);
            }
            return false;
        }

    };

    /**
     * Builds the URL list from the large photos and passes the tapped pager position unchanged as
     * the starting index. position indexes the gallery list that the pager shows; for example,
     * tapping the third gallery page sends index 2 along with every large URL.
     */
    private OnItemViewClickListener mImgCoverOnItemViewClickListener = new OnItemViewClickListener() {

        @Override
        public void onClick(View v, int position) {
            List<Cover> coverList = mGoodsDetail.getPhotos().getLarge();
            ArrayList<String> imageList = new ArrayList<String>();
            for (int i = 0; i < coverList.size(); i++) {
                imageList.add(coverList.get(i).getImageUrl());
            }
            Intent intent = new Intent(MarketItemDetailActivity.this, PreviewImageActivity.class);
            intent.putStringArrayListExtra("images", imageList);
            intent.putExtra("index", position);
            startActivity(intent);
        }

    };

    /**
     * Clears the comment block and rebuilds it: one score header from the goods' average score,
     * then one row per comment in list order. An empty comment list leaves only the header.
     */
    private void updateCommentList(Goods goods, List<Comment> commentList) {
        mLayoutComments.removeAllViews();

        initScoreView(mLayoutComments, goods);
        for (int i = 0; i < commentList.size(); i++) {
            initCommentView(mLayoutComments, commentList.get(i));
        }
    }

    /**
     * Inflates with attachToRoot false, so the view is attached once, by the addView at the end.
     * The stars follow the same j < score rule as the shop stars, using the average score, and the
     * text formats that score through the score_unit string.
     */
    private void initScoreView(LinearLayoutCompat layoutComments, Goods goods) {
        View commentLayout = getLayoutInflater().inflate(R.layout.layout_market_item_score,
                layoutComments, false);

        TextView txtScore = (TextView) commentLayout.findViewById(R.id.txt_score);
        LinearLayout layoutScore = (LinearLayout) commentLayout.findViewById(R.id.layout_score);

        for (int j = 0; j < mLayoutScore.getChildCount(); j++) {
            layoutScore.getChildAt(j).setSelected(j < goods.getAvgScore());
        }
        txtScore.setText(getString(R.string.score_unit, goods.getAvgScore()));

        layoutComments.addView(commentLayout);
    }

    /**
     * Inflates one comment row, detached like the score header, and fills it from the comment:
     * avatar (falling back to the default head image), name, creation time, body and stars, using
     * the same j < score star rule.
     */
    private void initCommentView(LinearLayoutCompat layoutComments, Comment comment) {
        View commentLayout = getLayoutInflater().inflate(
                R.layout.layout_market_item_comment_item, layoutComments, false);

        ImageView imgUser = (ImageView) commentLayout.findViewById(R.id.img_user);
        TextView txtUserName = (TextView) commentLayout.findViewById(R.id.txt_user_name);
        TextView txtTime = (TextView) commentLayout.findViewById(R.id.txt_time);
        TextView txtBody = (TextView) commentLayout.findViewById(R.id.txt_body);
        LinearLayout layoutScore = (LinearLayout) commentLayout.findViewById(R.id.layout_score);
        LinearLayout layoutImages = (LinearLayout) commentLayout.findViewById(R.id.layout_images);

        GardaFenApplication.getImageManager().setImage(imgUser, comment.getUser().getAvatar(),
                R.drawable.img_default_head);
        txtUserName.setText(comment.getUser().getName());
        txtTime.setText(comment.getCreatedAt());
        txtBody.setText(comment.getBody());
        for (int j = 0; j < layoutScore.getChildCount(); j++) {
            ImageView imageView = (ImageView) layoutScore.getChildAt(j);
            imageView.setSelected(j < comment.getScore());
        }

        // The row has a fixed number of image slots. With four slots and two photos, slots 0 and 1
        // load those photos, while slots 2 and 3 get a null URL and turn INVISIBLE, keeping their
        // space. Photos beyond the slot count are not shown.
        List<Cover> coverList = comment.getPhotos().getGallery();
        for (int j = 0; j < layoutImages.getChildCount(); j++) {
            View child = layoutImages.getChildAt(j);
            ImageView imgCover = (ImageView) child.findViewById(R.id.img_cover);
            GardaFenApplication.getImageManager().setImage(imgCover,
                    j < coverList.size() ? coverList.get(j).getImageUrl() : null);
            imgCover.setVisibility(j < coverList.size() ? View.VISIBLE : View.INVISIBLE);
        }

        // An empty body hides the text. A comment with no photos hides the whole image row with
        // GONE, so the row takes no space.
        txtBody.setVisibility(TextUtils.isEmpty(comment.getBody()) ? View.GONE : View.VISIBLE);
        layoutImages.setVisibility(coverList.size() > 0 ? View.VISIBLE : View.GONE);

        layoutComments.addView(commentLayout);
    }

    /**
     * Shows only the content child whose index equals the selected tab; with tab 1 selected, child
     * 0 becomes GONE and child 1 VISIBLE. The pull listener uses the same tab numbering.
     */
    private SegmentBar.OnTabSelectionChanged mOnTabSelectionChanged = new SegmentBar.OnTabSelectionChanged() {

        @Override
        public void onTabSelectionChanged(int currentTab) {
            for (int i = 0; i < mLayoutContent.getChildCount(); i++) {
                View child = mLayoutContent.getChildAt(i);
                child.setVisibility(i == currentTab ? View.VISIBLE : View.GONE);
            }
        }

    };

    /**
     * Pull-to-refresh reloads only the detail, leaving the related list as it is; the detail
     * callback turns the spinner off.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getMarketItemDetail();
        }
    };

    /**
     * Asks for the page after the last one reported; mCurrentPage only advances when a successful
     * related response arrives.
     */
    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getMarketItemRelated(mCurrentPage + 1);
        }

    };

    /**
     * One ImageView per gallery image. The view itself is the page key, which is why
     * isViewFromObject compares identity. getItemPosition reports every page as gone, so
     * notifyDataSetChanged rebuilds the pages from the new list.
     */
    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new full-size, center-cropped ImageView whose click wrapper carries
            // its position to the preview listener.
            ImageView imageView = new ImageView(MarketItemDetailActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new ItemViewClickWrap(position,
                    mImgCoverOnItemViewClickListener));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String imageUrl = mImageList.get(position).getImageUrl();
            GardaFenApplication.getImageManager().setImage(imageView, imageUrl);

            ((ViewPager) container).addView(imageView, 0);

            // destroyItem later removes this same view from the container.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Opens the property picker for the goods id, using the first gallery image as the thumbnail,
     * or null when the gallery is empty. The chosen selection goes to the add-to-cart listener.
     */
    private View.OnClickListener mBtnAddOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<Cover> coverList = mGoodsDetail.getPhotos().getGallery();
            String imageUrl = coverList.size() > 0 ? coverList.get(0).getImageUrl() : null;
            SelectPropertyDialog dialog = new SelectPropertyDialog(MarketItemDetailActivity.this,
                    R.style.custom_animation_dialog);
            dialog.setGoodsDetail(mGoodsDetail.getGoods().getId(), imageUrl);
            dialog.setOnSelectClickListener(mAddOnSelectClickListener);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }

    };

    private SelectPropertyDialog.OnSelectClickListener mAddOnSelectClickListener = new SelectPropertyDialog.OnSelectClickListener() {

        @Override
        public void onSelectClick(int itemId, int skuId, int amount) {
            // The cart request carries only skuId and amount.
            AddToCartRequest request = new AddToCartRequest();
            request.setSkuId(skuId);
            request.setAmount(amount);
            request.setListener(mOnAddToCartFinishedListener);
            request.send(MarketItemDetailActivity.this);
        }

    };

    private AddToCartRequest.OnAddToCartFinishedListener mOnAddToCartFinishedListener = new AddToCartRequest.OnAddToCartFinishedListener() {

        @Override
        public void onAddToCartFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(MarketItemDetailActivity.this, response.getMessage());
                // On success, shows the server message and broadcasts the UPDATE_CART action for
                // any registered receiver.
                Intent intent = new Intent("com.gardafen.android.UPDATE_CART");
                sendBroadcast(intent);
            } else {
                AppUtils.handleErrorResponse(MarketItemDetailActivity.this, response);
            }
        }

    };

    /**
     * Sets up the same picker as add-to-cart, but the selection goes to the buy listener instead.
     */
    private View.OnClickListener mBtnBuyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<Cover> coverList = mGoodsDetail.getPhotos().getGallery();
            String imageUrl = coverList.size() > 0 ? coverList.get(0).getImageUrl() : null;
            SelectPropertyDialog dialog = new SelectPropertyDialog(MarketItemDetailActivity.this,
                    R.style.custom_animation_dialog);
            dialog.setGoodsDetail(mGoodsDetail.getGoods().getId(), imageUrl);
            dialog.setOnSelectClickListener(mBuyOnSelectClickListener);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }

    };

    private SelectPropertyDialog.OnSelectClickListener mBuyOnSelectClickListener = new SelectPropertyDialog.OnSelectClickListener() {

        @Override
        public void onSelectClick(int itemId, int skuId, int amount) {
            // A direct purchase passes the item id, sku id and amount to the order confirmation
            // screen instead of sending a cart request.
            Intent intent = new Intent(MarketItemDetailActivity.this, OrderConfirmDirectActivity.class);
            intent.putExtra("item_id", itemId);
            intent.putExtra("sku_id", skuId);
            intent.putExtra("amount", amount);
            startActivity(intent);
        }

    };

}
