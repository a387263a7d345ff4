/*
 * Shows a searchable, filterable, pull-to-refresh list of GoodsItem entries under a header with a
 * banner, a description and a result count. The keyword, sort, price range and category map are
 * kept in fields, and each change re-runs mInitDataRunnable, which sends them all with page 1
 * through getMarketCollections. The filter and category screens are opened with
 * startActivityForResult, and their choices come back in onActivityResult. One listener handles
 * every reply: on success it stores the MarketDetail and fills the header, count and list, and in
 * all cases it resets the load-more and refresh indicators.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.MarketDetail;
import com.gardafen.android.api.MarketHeader;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.request.GetMarketCollectionsRequest;
import com.gardafen.android.request.GetMarketCollectionsRequest.OnGetMarketCollectionsFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketCollectionsActivity extends BaseActivity {

    /**
     * Request codes for the two result screens, matched in onActivityResult to tell which one
     * returned.
     */
    public static final int REQUEST_FILTER = 1;
    public static final int REQUEST_CATEGORY = 2;

    /**
     * The value "default" means no sort chosen, and onActivityResult compares against it to pick
     * the filter button color; the price bounds and keyword start as null and are sent as they
     * are.
     */
    private String mSort = "default";
    private String mPriceMin;
    private String mPriceMax;
    private String mKeyword;
    /**
     * Category selections passed to and returned from MarketCategoryActivity as a Bundle; an empty
     * map means no category filter.
     */
    private Map<String, String> mCategories;

    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;

    private Button mBtnFilter;
    private Button mBtnCategory;
    private EditText mEditContent;
    private ImageView mBtnShare;

    private LinearLayout mLayoutHeader;
    private ImageView mImgBanner;
    private TextView mTxtDesc;
    private FrameLayout mLayoutResult;
    private TextView mTxtCount;

    /**
     * Null until the first successful reply; the share button stays disabled until then because
     * its listener reads the share content from this field.
     */
    private MarketDetail mMarketDetail;
    private List<GoodsItem> mGoodsList;
    private GoodsAdapter mGoodsAdapter;

    /**
     * Page number from the last successful reply; it is 0 before any, so a load-more at that point
     * asks for page 1.
     */
    private int mCurrentPage = 0;

    /**
     * Used for the first load and for every search or filter change, always starting from page 1
     * so the old list is replaced rather than appended to.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getMarketCollections(1);
        }

    };

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private OnClickListener mBtnFilterOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current sort and price bounds are passed in so the filter screen opens with the
            // choices already applied.
            Intent intent = new Intent(MarketCollectionsActivity.this, MarketFilterActivity.class);
            intent.putExtra("sort", mSort);
            intent.putExtra("price_max", mPriceMax);
            intent.putExtra("price_min", mPriceMin);
            startActivityForResult(intent, REQUEST_FILTER);
        }

    };

    private OnClickListener mBtnCategoryOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MarketCollectionsActivity.this, MarketCategoryActivity.class);
            intent.putExtra("channel", "collection");
            // The map travels as a Bundle through DataUtils, and the same "categories" key comes
            // back in onActivityResult.
            Bundle bundle = DataUtils.mapToBundle(mCategories);
            intent.putExtra("categories", bundle);
            startActivityForResult(intent, REQUEST_CATEGORY);
        }

    };

    private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Every editor action is handled the same way: the trimmed text becomes the keyword,
            // the keyboard is hidden and page 1 is reloaded; returning true marks the action as
            // consumed.
            mKeyword = mEditContent.getText().toString().trim();
            AppUtils.hideSoftInput(MarketCollectionsActivity.this);
            mLayoutRefresh.post(mInitDataRunnable);
            mEditContent.clearFocus();
            return true;
        }

    };

    private OnClickListener mBtnShareOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareDialog shareDialog = new ShareDialog(MarketCollectionsActivity.this, R.style.custom_animation_dialog);
            shareDialog.setShareContent(mMarketDetail.getShare());
            shareDialog.getWindow().setGravity(Gravity.BOTTOM);
            shareDialog.show();
        }

    };

    private OnGetMarketCollectionsFinishedListener mOnGetMarketCollectionsFinishedListener = new OnGetMarketCollectionsFinishedListener() {

        @Override
        public void onGetMarketCollectionsFinished(Response response, MarketDetail detail) {
            if (response.isSuccess()) {
                mMarketDetail = detail;
                Page page = detail.getPage();
                List<GoodsItem> goodsList = detail.getGoodsList();
                updateMarketHeader(detail.getHeader());
                updateCollectionResult(page.getTotalCount());
                updateGoodsList(page, goodsList);
            }
            else {
                AppUtils.handleErrorResponse(MarketCollectionsActivity.this, response);
            }
            // Runs on failure too, so the spinner and load-more state are always reset; a null
            // detail turns further loading off.
            mListView.setHasMore(detail != null && detail.getPage().hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            getMarketCollections(1);
        }

    };

    private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getMarketCollections(mCurrentPage + 1);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_collections);
        // Keeps the keyboard closed when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mCategories = new HashMap<String, String>();

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mBtnFilter = (Button) findViewById(R.id.btn_filter);
        mBtnFilter.setOnClickListener(mBtnFilterOnClickListener);

        mBtnCategory = (Button) findViewById(R.id.btn_category);
        mBtnCategory.setOnClickListener(mBtnCategoryOnClickListener);

        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContent.setOnEditorActionListener(mOnEditorActionListener);

        mBtnShare = (ImageView) findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(mBtnShareOnClickListener);
        mBtnShare.setEnabled(false);

        // The header is wrapped in a root layout so it can be hidden until data arrives
        LinearLayout layoutRoot = new LinearLayout(this);
        LayoutInflater inflater = getLayoutInflater();
        mLayoutHeader = (LinearLayout) inflater.inflate(R.layout.layout_market_items_header, layoutRoot, false);

        mImgBanner = (ImageView) mLayoutHeader.findViewById(R.id.img_banner);
        mTxtDesc = (TextView) mLayoutHeader.findViewById(R.id.txt_desc);

        mLayoutResult = (FrameLayout) mLayoutHeader.findViewById(R.id.layout_result);
        mTxtCount = (TextView) mLayoutHeader.findViewById(R.id.txt_count);

        mLayoutHeader.setVisibility(View.GONE);
        layoutRoot.addView(mLayoutHeader);

        mGoodsList = new ArrayList<GoodsItem>();
        mGoodsAdapter = new GoodsAdapter(this, mGoodsList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        // Added before setAdapter, which older ListView versions require for header views; the
        // false flag makes the header non-selectable.
        mListView.addHeaderView(layoutRoot, null, false);
        mListView.setAdapter(mGoodsAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return leaves the current filters untouched and sends no request.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FILTER) {
            mSort = data.getStringExtra("sort");
            mPriceMax = data.getStringExtra("price_max");
            mPriceMin = data.getStringExtra("price_min");

            // The filter button turns red when any filter is active, e.g. sort "default" with
            // price_min "10" gives red, while sort "default" with both prices empty gives black.
            boolean hasPrice = !TextUtils.isEmpty(mPriceMax) || !TextUtils.isEmpty(mPriceMin);
            boolean hasSort = !TextUtils.equals(mSort, "default");
            int color = hasPrice || hasSort ? R.color.red : R.color.black;
            mBtnFilter.setTextColor(getResources().getColor(color));

            mLayoutRefresh.post(mInitDataRunnable);
        }
        else if (resultCode == RESULT_OK && requestCode == REQUEST_CATEGORY) {
            Bundle bundle = data.getBundleExtra("categories");
            mCategories = DataUtils.bundleToMap(bundle);

            // The same rule applies to categories: red when at least one entry is selected, black
            // for an empty map.
            int color = mCategories.size() != 0 ? R.color.red : R.color.black;
            mBtnCategory.setTextColor(getResources().getColor(color));

            mLayoutRefresh.post(mInitDataRunnable);
        }
    }

    private void getMarketCollections(int page) {
        GetMarketCollectionsRequest request = new GetMarketCollectionsRequest();
        request.setPage(page);
        request.setKeyword(mKeyword);
        request.setSort(mSort);
        request.setPriceMax(mPriceMax);
        request.setPriceMin(mPriceMin);
        request.setCategories(mCategories);
        request.setListener(mOnGetMarketCollectionsFinishedListener);
        request.send(this);
    }

    private void updateCollectionResult(int count) {
        // The result row shows only when categories are selected; the count text is still set, so
        // it is current when the row appears.
        mTxtCount.setText(DataUtils.getSearchResultCount(this, mCategories, count));
        mLayoutResult.setVisibility(mCategories.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on every successful reply, so the banner and description follow the latest response,
     * and the share button is enabled only once mMarketDetail has been set.
     */
    private void updateMarketHeader(MarketHeader header) {
        GardaFenApplication.getImageManager().setImage(mImgBanner, header.getImageUrl());
        mTxtDesc.setText(header.getDescription());
        mLayoutHeader.setVisibility(View.VISIBLE);
        mBtnShare.setEnabled(true);
    }

    /**
     * A reply for page 1 replaces the list and invalidates the adapter, while any later page is
     * appended, e.g. pages 1, 2 and 3 loaded by scrolling, then a swipe refresh, leave only page
     * 1's items.
     */
    private void updateGoodsList(Page page, List<GoodsItem> goodsList) {
        mCurrentPage = page.getCurrentPage();
        if (mCurrentPage == 1) {
            mGoodsList.clear();
            mGoodsList.addAll(goodsList);
            mGoodsAdapter.notifyDataSetInvalidated();
        }
        else {
            mGoodsList.addAll(goodsList);
            mGoodsAdapter.notifyDataSetChanged();
        }
    }

}
