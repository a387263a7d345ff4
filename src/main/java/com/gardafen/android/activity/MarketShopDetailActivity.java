/*
 * Shows one market shop, picked by the "subdomain" extra, as a header of shop and owner info above
 * a paged goods list that keyword search, a filter screen and a category screen can narrow. Every
 * load goes through getShopDetail, which builds a request from the current filter fields and
 * reports to one listener that fills the result count, the header and the list. Refresh, search
 * and returned filter or category choices reload page 1 through mInitDataRunnable, while scrolling
 * to the end asks for mCurrentPage + 1. Share and follow read mShopDetail; the share button stays
 * disabled and the header hidden until a load succeeds.
 */
package com.gardafen.android.activity;

import android.app.Activity;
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
import android.widget.TextView.OnEditorActionListener;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.ShopDetail;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.FollowState;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.request.FollowRequest;
import com.gardafen.android.request.FollowRequest.OnFollowFinishedListener;
import com.gardafen.android.request.GetMarketShopDetailRequest;
import com.gardafen.android.request.GetMarketShopDetailRequest.OnGetMarketShopDetailFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketShopDetailActivity extends BaseActivity {
	
	/**
	 * Request codes that onActivityResult uses to tell which child screen returned.
	 */
	public static final int REQUEST_FILTER = 1;
	public static final int REQUEST_CATEGORY = 2;
	
	private ImageView mImgBanner;
	private ImageView mImgCover;
	private TextView mTxtName;
	private LinearLayout mLayoutScore;
	private TextView mTxtLocation;
	private TextView mTxtDesc;
	private ImageView mImgUser;
	private TextView mTxtUserName;
	private LinearLayout mLayoutUser;
	private ImageView mBtnFollow;
	private FrameLayout mLayoutResult;
	private TextView mTxtCount;
	
	private LinearLayout mLayoutHeader;
	private Button mBtnFilter;
	private Button mBtnCategory;
	private EditText mEditContent;
	private ImageView mBtnShare;
	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	
	/**
	 * Filter values sent with every request; the price bounds start null and sort starts as
	 * "default", and all three are replaced by the filter screen's result.
	 */
	private String mPriceMin;
	private String mPriceMax;
	private String mSort = "default";
	private String mKeyword;
	private String mSubdomain;
	/**
	 * Selected categories, an empty map from onCreate on; its size decides the category button
	 * color and whether the result count bar shows.
	 */
	private Map<String, String> mCategories;
	
	private List<GoodsItem> mGoodsList;
	private GoodsAdapter mGoodsAdapter;
	/**
	 * Page number last reported by the server; 0 before any load, so load-more then asks for page
	 * 1.
	 */
	private int mCurrentPage = 0;
	/**
	 * Latest successful response; null until the first load succeeds and left as it was when a
	 * later load fails.
	 */
	private ShopDetail mShopDetail;
	
	/**
	 * Shows the spinner and reloads from page 1; it is posted on mLayoutRefresh rather than called
	 * directly, so it runs from that view's message queue.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getShopDetail(1);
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
			// Passes the current filter so the filter screen opens preset; its answer comes back
			// under REQUEST_FILTER.
			Intent intent = new Intent(MarketShopDetailActivity.this, MarketFilterActivity.class);
			intent.putExtra("sort", mSort);
			intent.putExtra("price_max", mPriceMax);
			intent.putExtra("price_min", mPriceMin);
			startActivityForResult(intent, REQUEST_FILTER);
		}
	};
	
	private OnClickListener mBtnCategoryOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MarketShopDetailActivity.this, MarketShopCategoryActivity.class);
			intent.putExtra("subdomain", mSubdomain);
			// The map goes as a Bundle extra, and the category screen returns its new selection
			// under the same "categories" key.
			Bundle categories = DataUtils.mapToBundle(mCategories);
			intent.putExtra("categories", categories);
			startActivityForResult(intent, REQUEST_CATEGORY);
		}
	};
	
	// search by keyword
	private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Runs for any editor action; trimming means a search of only spaces sends an empty
			// keyword, and returning true consumes the action.
			mKeyword = mEditContent.getText().toString().trim();
			
			// hide keyboard
			AppUtils.hideSoftInput(MarketShopDetailActivity.this);
			// request data
			mLayoutRefresh.post(mInitDataRunnable);
			
			mEditContent.clearFocus();
			return true;
		}
	};
	
	private OnClickListener mBtnShareOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ShareDialog dialog = new ShareDialog(MarketShopDetailActivity.this,
					R.style.custom_animation_dialog);
			// mShopDetail is set by now, because the share button is only enabled by
			// updateShopDetail after a successful load.
			dialog.setShareContent(mShopDetail.getShare());
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}
	};
	
	private OnClickListener mBtnUserOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MarketShopDetailActivity.this, UserDetailActivity.class);
			// The profile is opened by the user's uid, while following uses getId.
			intent.putExtra("id", mShopDetail.getUser().getUid());
			startActivity(intent);
		}
	};
	
	private OnClickListener mBtnFollowOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			User user = mShopDetail.getUser();
			int targetId = user.getId();
			// The action sent is the opposite of the current state: UNFOLLOW sends "follow", any
			// other state sends "unfollow".
			boolean isUnfollow = user.getFollowState() == FollowState.UNFOLLOW;
			
			FollowRequest request = new FollowRequest();
			request.setTargetId(targetId);
			request.setTargetType("User");
			request.setAction(isUnfollow ? "follow" : "unfollow");
			request.setListener(mOnFollowFinishedListener);
			request.send(MarketShopDetailActivity.this);
		}
	};
	
	private OnFollowFinishedListener mOnFollowFinishedListener = new OnFollowFinishedListener() {
		
		@Override
		public void onFollowFinished(Response response, int followState, int followerCount) {
			if (response.isSuccess()) {
				AppUtils.showToast(MarketShopDetailActivity.this, response.getMessage());
				// Storing the returned state makes the next tap pick the opposite action; the
				// follower count is not shown here.
				mShopDetail.getUser().setFollowState(followState);
				mBtnFollow.setImageResource(
						FollowState.getResIconByValue(followState));
			} else {
				AppUtils.handleErrorResponse(MarketShopDetailActivity.this, response);
			}
		}
	};
	
	private OnGetMarketShopDetailFinishedListener mOnGetMarketShopDetailFinishedListener 
			= new OnGetMarketShopDetailFinishedListener() {

		@Override
		public void onGetMarketShopDetailFinished(Response response, ShopDetail shopDetail) {
			if (response.isSuccess()) {
				// Kept for the share and follow handlers, which read it later.
				mShopDetail = shopDetail;
				Shop shop = shopDetail.getShop();
				User user = shopDetail.getUser();
				Page page = shopDetail.getPage();
				List<GoodsItem> itemList = shopDetail.getGoodsList();
				
				// update collection result count
				updateCollectionResult(page.getTotalCount());
				// update shop detail info
				updateShopDetail(shop, user);
				// update shop item list
				updateShopItemList(page, itemList);
				
			} else {
				AppUtils.handleErrorResponse(MarketShopDetailActivity.this, response);
			}
			
			// On failure shopDetail may be null, so has-more falls back to false and no further
			// page is requested until a refresh; both spinners are stopped in either case.
			mListView.setHasMore(
					(shopDetail != null ? shopDetail.getPage().hasMore() 
							: false));
			mListView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};
	
	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// get shop detail on page 1
			getShopDetail(1);
		}
	};
	
	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			// get shop detail on following page
			getShopDetail(mCurrentPage + 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_shop_detail);
		// Keeps the keyboard closed when the screen opens, even though it holds a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mCategories = new HashMap<String, String>();
		mSubdomain = getIntent().getStringExtra("subdomain");
		
		// back button
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
		
		// filter button
		mBtnFilter = (Button) findViewById(R.id.btn_filter);
		mBtnFilter.setOnClickListener(mBtnFilterOnClickListener);
		
		// category button
		mBtnCategory = (Button) findViewById(R.id.btn_category);
		mBtnCategory.setOnClickListener(mBtnCategoryOnClickListener);
		
		// search edit
		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);
		
		// share button
		mBtnShare = (ImageView) findViewById(R.id.btn_share);
		mBtnShare.setOnClickListener(mBtnShareOnClickListener);
		mBtnShare.setEnabled(false);
		
		// header
		LinearLayout layoutRoot = new LinearLayout(this);
		mLayoutHeader = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_market_shop_header, layoutRoot, false);
		mImgBanner = (ImageView) mLayoutHeader.findViewById(R.id.img_banner);
		mImgCover = (ImageView) mLayoutHeader.findViewById(R.id.img_cover);
		mTxtName = (TextView) mLayoutHeader.findViewById(R.id.txt_name);
		mLayoutScore = (LinearLayout) mLayoutHeader.findViewById(R.id.layout_score);
		mTxtLocation = (TextView) mLayoutHeader.findViewById(R.id.txt_location);
		mTxtDesc = (TextView) mLayoutHeader.findViewById(R.id.txt_desc);
		mImgUser = (ImageView) mLayoutHeader.findViewById(R.id.img_user);
		mTxtUserName = (TextView) mLayoutHeader.findViewById(R.id.txt_user_name);
		mLayoutUser = (LinearLayout) mLayoutHeader.findViewById(R.id.layout_user);
		mLayoutUser.setOnClickListener(mBtnUserOnClickListener);
		mBtnFollow = (ImageView) mLayoutHeader.findViewById(R.id.btn_follow);
		mBtnFollow.setOnClickListener(mBtnFollowOnClickListener);
		mLayoutResult = (FrameLayout) mLayoutHeader.findViewById(R.id.layout_result);
		mTxtCount = (TextView) mLayoutHeader.findViewById(R.id.txt_count);
		mLayoutHeader.setVisibility(View.GONE);
		layoutRoot.addView(mLayoutHeader);
		
		// list view & adapter
		mGoodsList = new ArrayList<GoodsItem>();
		mGoodsAdapter = new GoodsAdapter(this, mGoodsList);
		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		// The header goes in before setAdapter, as older ListView versions require, and is marked
		// not selectable.
		mListView.addHeaderView(layoutRoot, null, false);
		mListView.setAdapter(mGoodsAdapter);
		
		// refresh layout
		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// First load of page 1.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FILTER) {
			// result come from market filter activity
			mSort = data.getStringExtra("sort");
			mPriceMax = data.getStringExtra("price_max");
			mPriceMin = data.getStringExtra("price_min");
			// The button turns red when any filter differs from the defaults; for example sort
			// "default" with price_min "10" still gives red, and only "default" with both prices
			// empty gives black.
			boolean defaultSort = TextUtils.equals(mSort, "default");
			boolean emptyPrice = (TextUtils.isEmpty(mPriceMax) 
					&& TextUtils.isEmpty(mPriceMin));
			int colorResId = R.color.black;
			if (!emptyPrice || !defaultSort) {
				colorResId = R.color.red;
			}
			mBtnFilter.setTextColor(getResources().getColor(colorResId));
			mLayoutRefresh.post(mInitDataRunnable);
			
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CATEGORY) {
			// result come from market shop category activity
			Bundle categories = data.getBundleExtra("categories");
			// Any non-empty selection turns the button red; either result then reloads from page
			// 1.
			mCategories = DataUtils.bundleToMap(categories);
			int colorResId = R.color.black;
			if (mCategories.size() != 0) {
				colorResId = R.color.red;
			}
			mBtnCategory.setTextColor(getResources().getColor(colorResId));
			mLayoutRefresh.post(mInitDataRunnable);
		}
	}

	/**
	 * Every page, first or later, carries all current filter fields, so changing a filter only
	 * takes effect with the page-1 reload that follows it.
	 */
	private void getShopDetail(int page) {
		GetMarketShopDetailRequest request 
				= new GetMarketShopDetailRequest(mSubdomain);
		request.setPage(page);
		request.setKeyword(mKeyword);
		request.setSort(mSort);
		request.setPriceMax(mPriceMax);
		request.setPriceMin(mPriceMin);
		request.setCategories(mCategories);
		request.setListener(mOnGetMarketShopDetailFinishedListener);
		request.send(this);
	}
	
	// update the collection result view
	private void updateCollectionResult(int totalCount) {
		// The count text also depends on the chosen categories, and the bar shows only when at
		// least one is chosen.
		mTxtCount.setText(
				DataUtils.getSearchResultCount(this, mCategories, totalCount));
		mLayoutResult.setVisibility(
				(mCategories.size() > 0 ? View.VISIBLE : View.GONE));
	}
	
	// update the shop detail header view
	private void updateShopDetail(Shop shop, User user) {
		// shop info
		GardaFenApplication.getImageManager()
			.setImage(mImgBanner, shop.getBannerUrl());
		GardaFenApplication.getImageManager()
			.setImage(mImgCover, shop.getLogoUrl());
		mTxtName.setText(shop.getName());
		mTxtLocation.setText(shop.getCity());
		mTxtDesc.setText(shop.getDescription());
		// Each child of the score row stands for one point; with a score of 3 and five children,
		// the first three are selected and the last two are not.
		for (int i=0; i<mLayoutScore.getChildCount(); i++) {
			mLayoutScore.getChildAt(i).setSelected(
					(i < shop.getScore() ? true : false));
		}
		// user info
		GardaFenApplication.getImageManager()
			.setImage(mImgUser, user.getAvatar(), R.drawable.img_default_head);
		mTxtUserName.setText(user.getName());
		mBtnFollow.setImageResource(
				FollowState.getResIconByValue(user.getFollowState()));
		// The follow button is hidden when the shop belongs to the current user.
		mBtnFollow.setVisibility(
				(user.isSelf() ? View.GONE : View.VISIBLE));
		
		mLayoutHeader.setVisibility(View.VISIBLE);
		mBtnShare.setEnabled(true);
	}
	
	private void updateShopItemList(Page page, List<GoodsItem> itemList) {
		// Page 1 replaces the list and invalidates the adapter, while later pages append; for
		// example a page 2 response adds its items after the page 1 items already shown.
		mCurrentPage = page.getCurrentPage();
		if (mCurrentPage == 1) {
			mGoodsList.clear();
			mGoodsList.addAll(itemList);
			mGoodsAdapter.notifyDataSetInvalidated();
		} else {
			mGoodsList.addAll(itemList);
			mGoodsAdapter.notifyDataSetChanged();
		}
	}

}
