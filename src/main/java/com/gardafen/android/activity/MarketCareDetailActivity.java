/*
 * Shows one goods item: an image gallery, name and price, a web detail page and a paged list of
 * related goods, with share, cart, favourite, add-to-cart and buy actions. After the layout is
 * attached, a posted runnable shows the refresh spinner and requests the detail and the first
 * related page. The detail callback fills the views and reveals the controls that onCreate hid.
 * mGoodsDetail stays null until that callback succeeds; favourite checks for null, and the other
 * handlers that read it are reached through views that are hidden or empty until then. A
 * SplitScrollView moves between the detail screen and a second screen whose visible child the
 * segment bar picks, and it asks this activity whether the current content has reached its edge.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.Cover;
import com.gardafen.android.api.Goods;
import com.gardafen.android.api.GoodsDetail;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.dialog.SelectPropertyDialog;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.request.AddToCartRequest;
import com.gardafen.android.request.GetMarketCareDetailRequest;
import com.gardafen.android.request.GetMarketCareRelatedRequest;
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

public class MarketCareDetailActivity extends BaseActivity {

    /**
     * Screen indices that SplitScrollView passes to the pull listener: 0 is the detail scroll
     * view, 1 the screen that holds the web view and the related list.
     */
    private static final int SCREEN_DETAIL = 0;
    private static final int SCREEN_RELATED = 1;

    /**
     * Read from the "id" extra; it falls back to 0 when the extra is absent and is sent unchanged
     * in every request.
     */
    private int mGoodsId;
    private ImageView mBtnShare;
    private ImageView mBtnCart;
    private ImageView mBtnFavourite;
    private TextView mTxtName;
    private TextView mTxtFixedPrice;
    private ViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private ImageAdapter mImageAdapter;
    private Button mBtnAddCart;
    private Button mBtnBuyItem;
    private Button mBtnSoldOut;

    private SegmentBar mSegmentBar;
    private FrameLayout mLayoutContent;
    private WebView mWebView;
    private SplitScrollView mSplitScrollView;
    private ScrollView mScrollView;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private GoodsAdapter mGoodsAdapter;
    private LinearLayoutCompat mLayoutBottom;
    private GoodsDetail mGoodsDetail;
    /**
     * Replaced by the gallery list from the detail response, not copied into; ImageAdapter reads
     * this field on every call.
     */
    private List<Cover> mImageList;
    private List<GoodsItem> mGoodsList;
    /**
     * Page number of the last related page the server returned; 0 until the first success, and
     * load-more asks for one beyond it.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_care_detail);

        mGoodsId = getIntent().getIntExtra("id", 0);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mBtnShare = (ImageView) findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(mBtnShareOnClickListener);

        mBtnCart = (ImageView) findViewById(R.id.btn_cart);
        mBtnCart.setOnClickListener(mBtnCartOnClickListener);

        mBtnFavourite = (ImageView) findViewById(R.id.btn_favourite);
        mBtnFavourite.setOnClickListener(mBtnFavouriteOnClickListener);

        mSplitScrollView = (SplitScrollView) findViewById(R.id.split_view);
        mSplitScrollView.setOnPullScreenListener(mOnPullScreenListener);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        mTxtName = (TextView) findViewById(R.id.txt_name);

        mTxtFixedPrice = (TextView) findViewById(R.id.txt_fixed_price);

        mImageList = new ArrayList<Cover>();
        mImageAdapter = new ImageAdapter();

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mImageAdapter);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        mPageIndicator.setFillColor(getResources().getColor(R.color.white));
        mPageIndicator.setPageColor(getResources().getColor(R.color.alpha_white));
        mPageIndicator.setStrokeWidth(0);
        mPageIndicator.setViewPager(mViewPager);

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
        ViewCompat.setLayerType(mWebView, View.LAYER_TYPE_SOFTWARE, null);

        mGoodsList = new ArrayList<GoodsItem>();
        mGoodsAdapter = new GoodsAdapter(this, mGoodsList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mGoodsAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posting defers the first load until the layout is attached, so the spinner set in the
        // runnable is drawn.
        mLayoutRefresh.post(mInitDataRunnable);

        // These stay hidden until the detail callback succeeds, so share, cart, add and buy are
        // not reachable before mGoodsDetail is set.
        mBtnShare.setVisibility(View.GONE);
        mBtnCart.setVisibility(View.GONE);
        mLayoutBottom.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the detail callback clears the spinner; the related callback never touches it.
            mLayoutRefresh.setRefreshing(true);
            getMarketCareDetail();
            // Page 1 makes the related callback clear the list before filling it.
            getMarketCareRelated(1);
        }
    };

    private void getMarketCareDetail() {
        GetMarketCareDetailRequest request = new GetMarketCareDetailRequest(mGoodsId);
        request.setListener(mOnGetMarketCareDetailFinishedListener);
        request.send(this);
    }

    private void getMarketCareRelated(int page) {
        GetMarketCareRelatedRequest request = new GetMarketCareRelatedRequest(mGoodsId);
        request.setPage(page);
        request.setListener(mOnGetMarketCareRelatedFinishedListener);
        request.send(this);
    }

    private GetMarketCareDetailRequest.OnGetMarketCareDetailFinishedListener mOnGetMarketCareDetailFinishedListener =
            new GetMarketCareDetailRequest.OnGetMarketCareDetailFinishedListener() {
        @Override
        public void onGetMarketCareDetailFinished(Response response, GoodsDetail goodsDetail) {
            // On failure the controls stay hidden and mGoodsDetail keeps its previous value, which
            // is null on the first load.
            if (response.isSuccess()) {
                mGoodsDetail = goodsDetail;
                Goods goods = mGoodsDetail.getGoods();

                int resId = DataUtils.getFavouriteIcon(goods.isFavouriting());
                mBtnFavourite.setImageResource(resId);

                mTxtName.setText(goods.getName());
                mTxtFixedPrice.setText(goods.getFixedPrice());

                // Both the pager and the indicator must be notified after the list is swapped, or
                // they keep the old count and the indicator dots do not redraw.
                mImageList = mGoodsDetail.getPhotos().getGallery();
                mImageAdapter.notifyDataSetChanged();
                mPageIndicator.notifyDataSetChanged();

                mWebView.loadUrl(goods.getDetailUrl());

                // Stock above zero shows add and buy; stock 0 shows only the sold-out button.
                mBtnAddCart.setVisibility(goods.getTotalStock() > 0 ? View.VISIBLE : View.GONE);
                mBtnBuyItem.setVisibility(goods.getTotalStock() > 0 ? View.VISIBLE : View.GONE);
                mBtnSoldOut.setVisibility(goods.getTotalStock() > 0 ? View.GONE : View.VISIBLE);

                mBtnShare.setVisibility(View.VISIBLE);
                mBtnCart.setVisibility(View.VISIBLE);
                mLayoutBottom.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
            } else {
                AppUtils.handleErrorResponse(MarketCareDetailActivity.this, response);
            }
            // Runs on success and failure alike, so both the first load and a pull-to-refresh end
            // their spinner here.
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private GetMarketCareRelatedRequest.OnGetMarketCareRelatedFinishedListener mOnGetMarketCareRelatedFinishedListener =
            new GetMarketCareRelatedRequest.OnGetMarketCareRelatedFinishedListener() {
        @Override
        public void onGetMarketCareRelatedFinished(Response response, Page page,
                List<GoodsItem> goodsList) {
            if (response.isSuccess()) {
                // The page number from the server decides between replace and append: page 1
                // replaces the whole list and invalidates the adapter, later pages append and only
                // notify a change.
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
                AppUtils.handleErrorResponse(MarketCareDetailActivity.this, response);
            }
            // A failed response may carry no page; then has-more turns off and load-more stops
            // asking.
            mListView.setHasMore(page != null && page.hasMore());
            // Cleared whatever the outcome so the list view can start another load.
            mListView.setLoadingMore(false);
        }
    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mBtnShareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ShareDialog shareDialog = new ShareDialog(MarketCareDetailActivity.this,
                    R.style.custom_animation_dialog);
            // mGoodsDetail is set here because the share button only becomes visible after a
            // successful detail load.
            shareDialog.setShareContent(mGoodsDetail.getShare());
            shareDialog.getWindow().setGravity(Gravity.BOTTOM);
            shareDialog.show();
        }
    };

    private View.OnClickListener mBtnCartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MarketCareDetailActivity.this, CartActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnFavouriteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is shown before the detail has loaded
            if (mGoodsDetail == null) {
                return;
            }
            Goods goods = mGoodsDetail.getGoods();

            int id = goods.getId();
            // Current favourite state; true sends "unlike", false sends "like", so each tap
            // toggles.
            boolean isResponse = goods.isFavouriting();

            LikeRequest request = new LikeRequest();
            request.setTargetId(id);
            request.setTargetType("Item");
            request.setAction(isResponse ? "unlike" : "like");
            request.setListener(mOnLikeFinishedListener);
            request.send(MarketCareDetailActivity.this);
        }
    };

    private LikeRequest.OnLikeFinishedListener mOnLikeFinishedListener = new LikeRequest.OnLikeFinishedListener() {
        @Override
        public void onLikeFinished(Response response,
                boolean isLiking, int likesCount) {
            if (response.isSuccess()) {
                AppUtils.showToast(MarketCareDetailActivity.this, response.getMessage());
                // Stores the state the server reports, so the next tap sends the opposite action.
                mGoodsDetail.getGoods().setFavouriting(isLiking);
                int resId = DataUtils.getFavouriteIcon(isLiking);
                mBtnFavourite.setImageResource(resId);
            } else {
                AppUtils.handleErrorResponse(MarketCareDetailActivity.this, response);
            }
        }
    };

    // The second screen hosts either the web detail or the related list, depending on the tab
    private SplitScrollView.OnPullScreenListener mOnPullScreenListener = new SplitScrollView.OnPullScreenListener() {
        // Tells SplitScrollView whether the content on the given screen is scrolled to its start;
        // on the second screen the segment bar tab decides which view is asked, and any other
        // combination returns false and blocks the pull.
        @Override
        public boolean isReadyForPullStart(int screen) {
            if (screen == SCREEN_DETAIL) {
                return ViewUtils.isReadyForPullStart(mScrollView);
            } else if (screen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 0) {
                return ViewUtils.isReadyForPullStart(mWebView);
            } else if (screen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 1) {
                return ViewUtils.isReadyForPullStart(mListView);
            }
            return false;
        }

        // Same choice of view as isReadyForPullStart, but it checks whether that view is scrolled
        // to its end.
        @Override
        public boolean isReadyForPullEnd(int screen) {
            if (screen == SCREEN_DETAIL) {
                return ViewUtils.isReadyForPullEnd(mScrollView);
            } else if (screen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 0) {
                return ViewUtils.isReadyForPullEnd(mWebView);
            } else if (screen == SCREEN_RELATED
                    && mSegmentBar.getCurrentTab() == 1) {
                return ViewUtils.isReadyForPullEnd(mListView);
            }
            return false;
        }
    };

    private OnItemViewClickListener mImgCoverOnItemViewClickListener =
            new OnItemViewClickListener() {
        @Override
        public void onClick(View v, int position) {
            // The preview shows the large photos, while the pager shows the gallery; the gallery
            // position is passed as the starting index into this large-photo list.
            List<Cover> large = mGoodsDetail.getPhotos().getLarge();
            ArrayList<String> images = new ArrayList<String>();
            for(int i=0; i<large.size(); i++){
                images.add(large.get(i).getImageUrl());
            }

            Intent intent = new Intent(MarketCareDetailActivity.this, PreviewImageActivity.class);

            intent.putStringArrayListExtra("images", images);
            intent.putExtra("index", position);
            startActivity(intent);
        }
    };

    private SegmentBar.OnTabSelectionChanged mOnTabSelectionChanged = new SegmentBar.OnTabSelectionChanged() {
        @Override
        public void onTabSelectionChanged(int index) {
            // The tab index is the child index in mLayoutContent: one child is shown and the rest
            // are hidden. The pull listener treats tab 0 as the web view and tab 1 as the related
            // list, so the children must stay in that order.
            for (int i=0; i<mLayoutContent.getChildCount(); i++) {
                View child = mLayoutContent.getChildAt(i);
                child.setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads only the detail; the related list keeps its loaded pages.
            getMarketCareDetail();
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Requests the page after the last one loaded; for example, after page 2 it asks for
            // page 3.
            getMarketCareRelated(mCurrentPage+1);
        }
    };

    private View.OnClickListener mBtnAddOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Cover> covers = mGoodsDetail.getPhotos().getGallery();
            // The first gallery image becomes the dialog's cover, or null when the gallery is
            // empty.
            String coverUrl = covers.size() > 0 ? covers.get(0).getImageUrl() : null;

            SelectPropertyDialog dialog = new SelectPropertyDialog(MarketCareDetailActivity.this,
                    R.style.custom_animation_dialog);
            dialog.setGoodsDetail(mGoodsDetail.getGoods().getId(), coverUrl);
            dialog.setOnSelectClickListener(mAddOnSelectClickListener);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

    private SelectPropertyDialog.OnSelectClickListener mAddOnSelectClickListener = new SelectPropertyDialog.OnSelectClickListener() {
        @Override
        public void onSelectClick(int itemId, int skuId, int amount) {
            AddToCartRequest request = new AddToCartRequest();
            request.setSkuId(skuId);
            request.setAmount(amount);
            request.setListener(mOnAddToCartFinishedListener);
            request.send(MarketCareDetailActivity.this);
        }
    };

    private AddToCartRequest.OnAddToCartFinishedListener mOnAddToCartFinishedListener =
            new AddToCartRequest.OnAddToCartFinishedListener() {
        @Override
        public void onAddToCartFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(MarketCareDetailActivity.this, response.getMessage());
                // Broadcast so that any registered cart view can refresh its contents.
                Intent intent = new Intent("com.gardafen.android.UPDATE_CART");
                sendBroadcast(intent);
            } else {
                AppUtils.handleErrorResponse(MarketCareDetailActivity.this, response);
            }

        }
    };

    private View.OnClickListener mBtnBuyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Cover> covers = mGoodsDetail.getPhotos().getGallery();
            String coverUrl = covers.size() > 0 ? covers.get(0).getImageUrl() : null;

            SelectPropertyDialog dialog = new SelectPropertyDialog(MarketCareDetailActivity.this,
                    R.style.custom_animation_dialog);
            dialog.setGoodsDetail(mGoodsDetail.getGoods().getId(), coverUrl);
            dialog.setOnSelectClickListener(mBuyOnSelectClickListener);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

    private SelectPropertyDialog.OnSelectClickListener mBuyOnSelectClickListener = new SelectPropertyDialog.OnSelectClickListener() {
        @Override
        public void onSelectClick(int itemId, int skuId, int amount) {
            // Buying skips the cart and passes the item, sku and amount straight to the direct
            // order screen.
            Intent intent = new Intent(MarketCareDetailActivity.this,
                    OrderConfirmDirectActivity.class);
            intent.putExtra("item_id", itemId);
            intent.putExtra("sku_id", skuId);
            intent.putExtra("amount", amount);
            startActivity(intent);
        }
    };

    /**
     * Builds one ImageView per gallery cover and loads its image through the application's image
     * manager.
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
            // POSITION_NONE makes the pager drop and rebuild every page on notify, which is needed
            // because mImageList is swapped for a new list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(MarketCareDetailActivity.this);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The wrapper binds this page's position, which the click listener uses as the preview
            // start index.
            img.setOnClickListener(new ItemViewClickWrap(position,
                    mImgCoverOnItemViewClickListener));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String url = mImageList.get(position).getImageUrl();
            GardaFenApplication.getImageManager().setImage(img, url);

            ViewPager pager = (ViewPager) container;
            // The insertion index does not matter to paging, because isViewFromObject matches
            // pages by view identity.
            pager.addView(img, 0);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Destroyed pages are removed, not cached, and instantiateItem builds a fresh view
            // when the page returns.
            container.removeView((View) view);
        }
    }
}
