/*
 * Shows one market feature as a header (cover, title, body, fan and view counts, author) above a
 * paged list of goods, with share, favourite, follow and author-profile actions. onCreate wires
 * the views and posts a runnable that shows the refresh spinner and requests page 1.
 * Pull-to-refresh also requests page 1, and load-more requests mCurrentPage + 1. Every reply goes
 * to one listener: on success it stores the detail in mFeatureDetail, fills the header, and
 * replaces or appends goods according to the page number the server returns; on success or failure
 * it then resets the more, loading and refreshing states. The action handlers read mFeatureDetail,
 * so they rely on their buttons staying hidden until the first successful load.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.Feature;
import com.gardafen.android.api.FeatureDetail;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.FollowState;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.request.FollowRequest;
import com.gardafen.android.request.FollowRequest.OnFollowFinishedListener;
import com.gardafen.android.request.GetMarketFeatureDetailRequest;
import com.gardafen.android.request.GetMarketFeatureDetailRequest.OnGetMarketFeatureDetailFinishedListener;
import com.gardafen.android.request.LikeRequest;
import com.gardafen.android.request.LikeRequest.OnLikeFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MarketFeatureDetailActivity extends BaseActivity {

	/**
	 * Read from the intent extra "id" (0 if the extra is absent) and sent with every detail
	 * request, whatever the page.
	 */
	private int mFeatureId;
	/**
	 * Holds the last successful reply and is null before it. The share, favourite, follow and user
	 * handlers all dereference it.
	 */
	private FeatureDetail mFeatureDetail;
	private LinearLayout mLayoutHeader;
	private ImageView mImgCover;
	private ImageView mBtnShare;
	private TextView mTxtTitle;
	private TextView mTxtBody;
	private TextView mTxtDesc;
	private ImageView mBtnFavourite;
	private LinearLayout mLayoutUser;
	private ImageView mImgUser;
	private TextView mTxtUserName;
	private ImageView mBtnFollow;

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	private GoodsAdapter mGoodsAdapter;

	private List<GoodsItem> mGoodsList;
	/**
	 * Holds the page number the server last returned, not the one requested. It starts at 0, so a
	 * load-more before any success asks for page 1.
	 */
	private int mCurrentPage = 0;

	/**
	 * Posted to the refresh layout from onCreate, so it runs on the main thread once the view is
	 * attached, where the spinner can be shown before the first fetch.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getFeatureDetail(1);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mBtnShareOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareDialog shareDialog = new ShareDialog(MarketFeatureDetailActivity.this, R.style.custom_animation_dialog);
			// The share button only becomes visible in updateFeatureDetail, which runs after
			// mFeatureDetail has been set, so this read happens after a load.
			shareDialog.setShareContent(mFeatureDetail.getShare());
			shareDialog.getWindow().setGravity(Gravity.BOTTOM);
			shareDialog.show();
		}
	};

	private OnClickListener mBtnFavouriteOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Feature feature = mFeatureDetail.getFeature();
			int id = feature.getId();
			// The current favourite flag picks the action: true sends "unlike" and false sends
			// "like", with the feature id as target and "Event" as target type.
			boolean button = feature.isFavouriting();

			LikeRequest likeRequest = new LikeRequest();
			likeRequest.setTargetId(id);
			likeRequest.setTargetType("Event");
			likeRequest.setAction(button ? "unlike" : "like");
			likeRequest.setListener(mOnLikeFinishedListener);
			likeRequest.send(MarketFeatureDetailActivity.this);
		}
	};

	private OnLikeFinishedListener mOnLikeFinishedListener = new OnLikeFinishedListener() {
		@Override
		public void onLikeFinished(Response response, boolean isFavourit, int count) {
			// On success the stored flag and the icon take the server's isFavourit rather than a
			// local toggle. The returned count is not used here.
			if (response.isSuccess()) {
				AppUtils.showToast(MarketFeatureDetailActivity.this, response.getMessage());
				mFeatureDetail.getFeature().setFavouriting(isFavourit);
				mBtnFavourite.setImageResource(DataUtils.getFavouriteIcon(isFavourit));
			} else {
				AppUtils.handleErrorResponse(MarketFeatureDetailActivity.this, response);
			}
		}
	};

	private OnClickListener mBtnUserOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MarketFeatureDetailActivity.this, UserDetailActivity.class);
			intent.putExtra("id", mFeatureDetail.getUser().getUid());
			startActivity(intent);
		}
	};

	private OnClickListener mBtnFollowOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			User user = mFeatureDetail.getUser();
			int id = user.getId();
			// Only FollowState.UNFOLLOW counts as not followed. Any other state sends "unfollow",
			// and UNFOLLOW sends "follow".
			boolean unfollow = user.getFollowState() == FollowState.UNFOLLOW;

			FollowRequest followRequest = new FollowRequest();
			followRequest.setTargetId(id);
			followRequest.setTargetType("User");
			followRequest.setAction(unfollow ? "follow" : "unfollow");
			followRequest.setListener(mOnFollowFinishedListener);
			followRequest.send(MarketFeatureDetailActivity.this);
		}
	};

	private OnFollowFinishedListener mOnFollowFinishedListener = new OnFollowFinishedListener() {
		@Override
		public void onFollowFinished(Response response, int followState, int count) {
			if (response.isSuccess()) {
				AppUtils.showToast(MarketFeatureDetailActivity.this, response.getMessage());
				// The server's followState is stored on the cached user, so the next click picks
				// its action from the new state.
				mFeatureDetail.getUser().setFollowState(followState);
				mBtnFollow.setImageResource(FollowState.getResIconByValue(followState));
			} else {
				AppUtils.handleErrorResponse(MarketFeatureDetailActivity.this, response);
			}
		}
	};

	private OnGetMarketFeatureDetailFinishedListener mOnGetMarketFeatureDetailFinishedListener = new OnGetMarketFeatureDetailFinishedListener() {
		@Override
		public void onGetMarketFeatureDetailFinished(Response response, FeatureDetail featureDetail) {
			// 如果返回成功，更新数据
			if (response.isSuccess()) {
				// Stored before the UI update so later clicks act on this reply. A load-more reply
				// therefore also replaces the header data.
				mFeatureDetail = featureDetail;

				Feature feature = featureDetail.getFeature();
				User user = featureDetail.getUser();
				Page page = featureDetail.getPage();
				List<GoodsItem> goodsList = featureDetail.getGoodsList();
				updateFeatureDetail(feature, user);
				updateFeatureItemList(page, goodsList);
			} else {
				AppUtils.handleErrorResponse(MarketFeatureDetailActivity.this, response);
			}
			// 设置是否还有更多数据
			mListView.setHasMore(featureDetail != null && featureDetail.getPage().hasMore());
			// 设置停止加载更多
			mListView.setLoadingMore(false);
			// 设置停止刷新
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			getFeatureDetail(1);
		}
	};

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Example: after the server has returned page 2, the next load-more requests page 3.
			int page = mCurrentPage + 1;
			getFeatureDetail(page);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用父类的onCreate
		super.onCreate(savedInstanceState);
		// 设置本Activity的布局
		setContentView(R.layout.activity_market_feature_detail);
		// 获取上一个Activity传递的参数
		mFeatureId = getIntent().getIntExtra("id", 0);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mBtnShare = (ImageView) findViewById(R.id.btn_share);
		mBtnShare.setOnClickListener(mBtnShareOnClickListener);

		mBtnFavourite = (ImageView) findViewById(R.id.btn_favourite);
		mBtnFavourite.setOnClickListener(mBtnFavouriteOnClickListener);

		// The header is inflated against layoutRoot without attaching it, so it gets that parent's
		// layout params. It is then added to layoutRoot, which becomes the list header, and stays
		// GONE until data arrives.
		LinearLayout layoutRoot = new LinearLayout(this);
		mLayoutHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_market_feature_detail_header, layoutRoot, false);
		mImgCover = (ImageView) mLayoutHeader.findViewById(R.id.img_cover);
		mTxtTitle = (TextView) mLayoutHeader.findViewById(R.id.txt_title);
		mTxtBody = (TextView) mLayoutHeader.findViewById(R.id.txt_body);
		mTxtDesc = (TextView) mLayoutHeader.findViewById(R.id.txt_desc);
		mImgUser = (ImageView) mLayoutHeader.findViewById(R.id.img_user);
		mTxtUserName = (TextView) mLayoutHeader.findViewById(R.id.txt_user_name);
		mLayoutUser = (LinearLayout) mLayoutHeader.findViewById(R.id.layout_user);
		mLayoutUser.setOnClickListener(mBtnUserOnClickListener);
		mBtnFollow = (ImageView) mLayoutHeader.findViewById(R.id.btn_follow);
		mBtnFollow.setOnClickListener(mBtnFollowOnClickListener);
		mLayoutHeader.setVisibility(View.GONE);
		layoutRoot.addView(mLayoutHeader);

		// 初始化数据集合
		mGoodsList = new ArrayList<GoodsItem>();
		// 初始化Adapter
		mGoodsAdapter = new GoodsAdapter(this, mGoodsList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		// The header is added as non-selectable, before setAdapter, which older platform versions
		// require for header views.
		mListView.addHeaderView(layoutRoot, null, false);
		mListView.setAdapter(mGoodsAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);

		// Share and favourite stay hidden until updateFeatureDetail, because their handlers need
		// mFeatureDetail.
		mBtnShare.setVisibility(View.GONE);
		mBtnFavourite.setVisibility(View.GONE);
	}

	private void getFeatureDetail(int page) {
		GetMarketFeatureDetailRequest listRequest = new GetMarketFeatureDetailRequest(mFeatureId);
		listRequest.setPage(page);
		listRequest.setListener(mOnGetMarketFeatureDetailFinishedListener);
		listRequest.send(this);
	}

	private void updateFeatureDetail(Feature feature, User user) {
		// Each count is formatted through its string resource template, and the two results are
		// then joined with " · " into the description line.
		String txtFansCount = getString(R.string.fans_count, feature.getFansCount());
		String txtViewsCount = getString(R.string.views_count, feature.getViewsCount());

		mBtnFavourite.setImageResource(DataUtils.getFavouriteIcon(feature.isFavouriting()));
		GardaFenApplication.getImageManager().setImage(mImgCover, feature.getCover());
		mTxtTitle.setText(feature.getTitle());
		mTxtBody.setText(feature.getBody());
		mTxtDesc.setText(String.format("%s · %s", txtFansCount, txtViewsCount));
		GardaFenApplication.getImageManager().setImage(mImgUser, user.getAvatar(), R.drawable.img_default_head);
		mTxtUserName.setText(user.getName());
		mBtnFollow.setImageResource(FollowState.getResIconByValue(user.getFollowState()));

		// On the user's own feature, favourite and follow are hidden. Share is always shown, and
		// the header is revealed here.
		mBtnFavourite.setVisibility(user.isSelf() ? View.GONE : View.VISIBLE);
		mBtnFollow.setVisibility(user.isSelf() ? View.GONE : View.VISIBLE);
		mBtnShare.setVisibility(View.VISIBLE);
		mLayoutHeader.setVisibility(View.VISIBLE);
	}

	private void updateFeatureItemList(Page page, List<GoodsItem> goodsList) {
		// The page number comes from the server. Page 1 replaces the list (refresh or first load)
		// and invalidates the adapter; any other page, e.g. 3, appends its items.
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
}
