/*
 * Shows a paged, searchable list of goods under a banner header. The keyword box, the filter
 * screen and the category screen each set query fields and then reload from page 1. Every load
 * goes through getMarketCares, which builds a request from the shared fields mKeyword, mSort,
 * mPriceMin, mPriceMax and mCategories. A single finish listener then fills the header, the result
 * count and the list. Pull-to-refresh reloads page 1, and scrolling to the end asks for
 * mCurrentPage + 1, so mCurrentPage must match the last page received.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.MarketDetail;
import com.gardafen.android.api.MarketHeader;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.request.GetMarketCaresRequest;
import com.gardafen.android.request.GetMarketCaresRequest.OnGetMarketCaresFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【关心】商品列表
 * 
 */
public class MarketCaresActivity extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell a result from the filter screen apart from one
	 * from the category screen.
	 */
	public static final int REQUEST_FILTER = 1;
	public static final int REQUEST_CATEGORY = 2;

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	private EditText mEditContent;
	private Button mBtnFilter;
	private Button mBtnCategory;
	private ImageView mBtnShare;

	private LinearLayout mLayoutHeader;
	private ImageView mImgBanner;
	private TextView mTxtDesc;

	private FrameLayout mLayoutResult;
	private TextView mTxtCount;
	
	private MarketDetail mMarketDetail;
	private List<GoodsItem> mGoodsList;
	private GoodsAdapter mGoodsAdapter;

	private String mKeyword;
	/**
	 * "default" counts as no sort choice; any other value turns the filter button red.
	 */
	private String mSort = "default";
	private String mPriceMin;
	private String mPriceMax;
	/**
	 * Selected category per filter key; it starts empty and is replaced as a whole when the
	 * category screen returns.
	 */
	private Map<String, String> mCategories;

	/**
	 * Page number reported by the latest successful response; it stays 0 until the first load
	 * succeeds.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_cares);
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
		// Share stays disabled until a successful response sets mMarketDetail, because the share
		// click reads its share content.
		mBtnShare.setEnabled(false);

		// The header sits inside a wrapper LinearLayout, and the wrapper is the list header, so
		// the inner header can be hidden with GONE. It is inflated against the wrapper without
		// being attached, so its layout params suit a LinearLayout.
		LinearLayout layoutRoot = new LinearLayout(this);
		mLayoutHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_market_items_header, layoutRoot, false);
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
		// The header is added before setAdapter, and passing false makes it non-selectable.
		mListView.addHeaderView(layoutRoot, null, false);
		mListView.setAdapter(mGoodsAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// Posting runs the first load from the view's message queue rather than in the middle of
		// onCreate.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of either screen keeps the previous query
		// unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_FILTER) {
			mSort = data.getStringExtra("sort");
			mPriceMax = data.getStringExtra("price_max");
			mPriceMin = data.getStringExtra("price_min");
			
			// Example: price_min "100", empty price_max and sort "default" make hasPriceSpan true,
			// so the button turns red; all empty with "default" leaves it black.
			boolean hasPriceSpan = !TextUtils.isEmpty(mPriceMax) || !TextUtils.isEmpty(mPriceMin);
			boolean hasSortType = !TextUtils.equals(mSort, "default");
			int textColor = hasPriceSpan || hasSortType ? R.color.red : R.color.black;
			mBtnFilter.setTextColor(getResources().getColor(textColor));
			
			mLayoutRefresh.post(mInitDataRunnable);
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CATEGORY) {
			// The returned categories replace the whole map rather than merging with it.
			Bundle categories = data.getBundleExtra("categories");
			mCategories = DataUtils.bundleToMap(categories);
			
			int textColor = mCategories.size() == 0 ? R.color.black : R.color.red;
			mBtnCategory.setTextColor(getResources().getColor(textColor));
			
			mLayoutRefresh.post(mInitDataRunnable);
		}
	}

	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			// Each new query starts at page 1, so updateGoodsList drops the old items instead of
			// appending.
			getMarketCares(1);
		}
	};

	/**
	 * Sends one request carrying every current query field; the result arrives at
	 * mOnGetMarketCaresFinishedListener.
	 */
	private void getMarketCares(int page) {
		GetMarketCaresRequest getMarketCaresRequest = new GetMarketCaresRequest();
		getMarketCaresRequest.setPage(page);
		getMarketCaresRequest.setKeyword(mKeyword);
		getMarketCaresRequest.setSort(mSort);
		getMarketCaresRequest.setPriceMax(mPriceMax);
		getMarketCaresRequest.setPriceMin(mPriceMin);
		getMarketCaresRequest.setCategories(mCategories);
		getMarketCaresRequest.setListener(mOnGetMarketCaresFinishedListener);
		getMarketCaresRequest.send(this);
	}

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mBtnFilterOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MarketCaresActivity.this, MarketFilterActivity.class);
			intent.putExtra("sort", mSort);
			intent.putExtra("price_max", mPriceMax);
			intent.putExtra("price_min", mPriceMin);
			startActivityForResult(intent, REQUEST_FILTER);
		}
	};

	private OnClickListener mBtnCategoryOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MarketCaresActivity.this, MarketCategoryActivity.class);
			// The "care" channel is forwarded to the category screen's filter request, and the
			// current selection is passed so its checkmarks start out set.
			intent.putExtra("channel", "care");

			Bundle categories = DataUtils.mapToBundle(mCategories);
			intent.putExtra("categories", categories);
			startActivityForResult(intent, REQUEST_CATEGORY);
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The keyword is trimmed, and any editor action, not only a search key, triggers a
			// reload from page 1.
			mKeyword = mEditContent.getText().toString().trim();
			AppUtils.hideSoftInput(MarketCaresActivity.this);
			mLayoutRefresh.post(mInitDataRunnable);
			mEditContent.clearFocus();
			return true;
		}
	};

	private OnClickListener mBtnShareOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareDialog dialog = new ShareDialog(MarketCaresActivity.this, R.style.custom_animation_dialog);
			// Relies on mMarketDetail being non-null, which the disabled share button guarantees
			// until the first success.
			dialog.setShareContent(mMarketDetail.getShare());
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}
	};

	private OnGetMarketCaresFinishedListener mOnGetMarketCaresFinishedListener = new OnGetMarketCaresFinishedListener() {
		@Override
		public void onGetMarketCaresFinished(Response response, MarketDetail marketDetail) {
			if (response.isSuccess()) {
				mMarketDetail = marketDetail;
				Page page = marketDetail.getPage();
				List<GoodsItem> goodsList = marketDetail.getGoodsList();

				updateMarketHeader(marketDetail.getHeader());
				updateCollectionResult(page.getTotalCount());
				updateGoodsList(page, goodsList);
			} else {
				AppUtils.handleErrorResponse(MarketCaresActivity.this, response);
			}

			// Runs on success and failure alike, so the load-more footer and the refresh spinner
			// always stop; with no detail returned, hasMore is false.
			mListView.setHasMore(marketDetail != null && marketDetail.getPage().hasMore());
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private void updateCollectionResult(int count) {
		// The count text combines the chosen categories with the total count, and the result bar
		// appears only when at least one category is chosen.
		mTxtCount.setText(DataUtils.getSearchResultCount(this, mCategories, count));
		mLayoutResult.setVisibility(mCategories.size() > 0 ? View.VISIBLE : View.GONE);
	}
	
	private void updateMarketHeader(MarketHeader header) {
		GardaFenApplication.getImageManager().setImage(mImgBanner, header.getImageUrl());
		mTxtDesc.setText(header.getDescription());
		mLayoutHeader.setVisibility(View.VISIBLE);
		mBtnShare.setEnabled(true);
	}
	
	private void updateGoodsList(Page page, List<GoodsItem> goodsList) {
		// Example: page 1 clears the list, refills it and invalidates the adapter; page 3 appends
		// to pages 1–2 and only notifies a change.
		mCurrentPage = page.getCurrentPage();
		if (mCurrentPage == 1) {
			mGoodsList.clear();
			mGoodsList.addAll(goodsList);
			mGoodsAdapter.notifyDataSetInvalidated();
		} else {
			mGoodsList.addAll(goodsList);
			mGoodsAdapter.notifyDataSetChanged();
		}
	}

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Reloads page 1 directly, since the swipe gesture already shows the spinner.
			getMarketCares(1);
		}
	};

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Example: after page 2 arrives, reaching the end requests page 3 with the same query
			// fields.
			getMarketCares(mCurrentPage + 1);
		}
	};

}
