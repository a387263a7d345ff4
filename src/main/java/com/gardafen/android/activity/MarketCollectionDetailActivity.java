/*
 * Shows one market collection: a detail screen with its photos, owner, tags, chics and comments
 * sits above a paged list of related goods, and a SplitScrollView pull gesture switches between
 * the two. onCreate wires the views and listeners, hides the content, and posts a runnable that
 * fetches the detail. The detail callback fills every section, seeds the related list with its
 * first page, and only then reveals the content and header buttons. Later pages come from the
 * list's load-more callback, which requests mCurrentPage + 1. Click handlers read the cached
 * mGoodsDetail, and a comment-update broadcast for the same collection id triggers a fresh detail
 * fetch.
 */
package com.gardafen.android.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.Chic;
import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Cover;
import com.gardafen.android.api.Goods;
import com.gardafen.android.api.GoodsDetail;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Tag;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.FollowState;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.listener.UserOnClickListener;
import com.gardafen.android.request.FollowRequest;
import com.gardafen.android.request.GetMarketCollectionDetailRequest;
import com.gardafen.android.request.GetMarketCollectionRelatedRequest;
import com.gardafen.android.request.LikeRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.util.ViewUtils;
import com.gardafen.android.widget.AdjustImageView;
import com.gardafen.android.widget.FlowLayout;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.SplitScrollView;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品市场品味收藏页
 */
public class MarketCollectionDetailActivity extends BaseActivity {

	/**
	 * Screen indices that SplitScrollView reports to the pull listener: 0 is the detail ScrollView
	 * and 1 is the related goods list.
	 */
	private static final int SCREEN_DETAIL = 0;
	private static final int SCREEN_RELATED = 1;
	/**
	 * Collection id from the launching intent's "id" extra, or 0 when the extra is absent; it
	 * drives the detail and related requests, the comment screen and broadcast matching.
	 */
	private int mGoodsId;
	/**
	 * Backing list shared with mGoodsAdapter; the callbacks change it in place and then notify the
	 * adapter, so it must not be swapped for a new list.
	 */
	private List<GoodsItem> mGoodsList;
	private GoodsAdapter mGoodsAdapter;
	/**
	 * Last related page loaded. It is 0 until the detail arrives, which sets it to 1 because the
	 * detail already carries the first page of related goods.
	 */
	private int mCurrentPage = 0;
	/**
	 * Cached result of the last successful detail fetch; the click handlers read it, so it is null
	 * until that first success.
	 */
	private GoodsDetail mGoodsDetail;

	private SplitScrollView mSplitScrollView;
	private ScrollView mScrollView;
	private LoadMoreListView mListView;
	private LinearLayout mLayoutImages;
	private ImageView mImgUser;
	private TextView mTxtUserName;
	private TextView mTxtName;
	private TextView mTxtItemsCount;
	private TextView mTxtBody;
	private TextView mTxtFixedPrice;
	private FrameLayout mLayoutBottom;
	private ImageView mBtnFollow;
	private LinearLayout mLayoutTag;
	private FlowLayout mLayoutTags;
	private LinearLayout mLayoutChic;
	private LinearLayout mLayoutChics;
	private LinearLayout mLayoutComments;

	private SwipeRefreshLayout mLayoutRefresh;
	private ImageView mBtnShare;
	private ImageView mBtnFavourite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_collection_detail);

		// The receiver registered here is unregistered in onDestroy, and the two calls must stay
		// paired, because unregistering a receiver that was never registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardafen.android.UPDATE_COMMENT");
		registerReceiver(mHandleMessageReceiver, filter);

		mGoodsId = getIntent().getIntExtra("id", 0);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
		mBtnShare = (ImageView) findViewById(R.id.btn_share);
		mBtnShare.setOnClickListener(mBtnShareOnClickListener);
		mBtnFavourite = (ImageView) findViewById(R.id.btn_favourite);
		mBtnFavourite.setOnClickListener(mBtnFavouriteOnClickListener);

		mSplitScrollView = (SplitScrollView) findViewById(R.id.split_view);
		mSplitScrollView.setOnPullScreenListener(mOnPullScreenListener);

		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mLayoutImages = (LinearLayout) findViewById(R.id.layout_images);
		mImgUser = (ImageView) findViewById(R.id.img_user);
		mTxtUserName = (TextView) findViewById(R.id.txt_user_name);
		mTxtName = (TextView) findViewById(R.id.txt_name);
		mTxtItemsCount = (TextView) findViewById(R.id.txt_items_count);
		mTxtBody = (TextView) findViewById(R.id.txt_body);
		mTxtFixedPrice = (TextView) findViewById(R.id.txt_fixed_price);

		mLayoutBottom = (FrameLayout) findViewById(R.id.layout_bottom);
		LinearLayout layoutUser = (LinearLayout) findViewById(R.id.layout_user);
		layoutUser.setOnClickListener(mBtnUserOnClickListener);
		mBtnFollow = (ImageView) findViewById(R.id.btn_follow);
		mBtnFollow.setOnClickListener(mBtnFollowOnClickListener);
		FrameLayout btnComment = (FrameLayout) findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(mBtnCommentOnClickListener);

		mLayoutTag = (LinearLayout) findViewById(R.id.layout_tag);
		mLayoutTags = (FlowLayout) findViewById(R.id.layout_tags);
		mLayoutChic = (LinearLayout) findViewById(R.id.layout_chic);
		mLayoutChics = (LinearLayout) findViewById(R.id.layout_chics);
		mLayoutComments = (LinearLayout) findViewById(R.id.layout_comments);
		mLayoutComments.setOnClickListener(mBtnCommentOnClickListener);

		Button btnBuy = (Button) findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(mBtnBuyOnClickListener);

		mGoodsList = new ArrayList<GoodsItem>();
		mGoodsAdapter = new GoodsAdapter(this, mGoodsList);
		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setAdapter(mGoodsAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// Posted rather than called directly, so the refresh indicator and the first fetch run
		// after onCreate returns, from the main thread's message queue.
		mLayoutRefresh.post(mInitDataRunnable);

		// The header buttons, bottom bar and detail content stay hidden until a successful detail
		// response shows them, so the share and favourite handlers, which read mGoodsDetail,
		// cannot be tapped before it is set.
		mBtnShare.setVisibility(View.GONE);
		mBtnFavourite.setVisibility(View.GONE);
		mLayoutBottom.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so that no broadcast reaches the activity once its
		// teardown has begun.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 获取商品市场品味收藏详情
	 */
	private void getMarketCollectionDetail() {
		// Fetches the whole detail for mGoodsId and delivers it to
		// mOnGetMarketCollectionDetailFinishedListener; it runs on first load, on pull-to-refresh
		// and on a matching comment broadcast.
		GetMarketCollectionDetailRequest getMarketCollectionDetailRequest = new GetMarketCollectionDetailRequest(
				mGoodsId);
		getMarketCollectionDetailRequest
				.setListener(mOnGetMarketCollectionDetailFinishedListener);
		getMarketCollectionDetailRequest.send(this);
	}

	/**
	 * 获取商品市场品味收藏相关商品
	 * 
	 * @param page
	 */
	private void getMarketCollectionRelated(int page) {
		// Requests one page of related goods; the callback uses the returned page number to decide
		// whether to replace the list or append to it.
		GetMarketCollectionRelatedRequest getMarketCollectionRelatedRequest = new GetMarketCollectionRelatedRequest(
				mGoodsId);
		getMarketCollectionRelatedRequest.setPage(page);
		getMarketCollectionRelatedRequest
				.setListener(mOnGetMarketCollectionRelatedFinishedListener);
		getMarketCollectionRelatedRequest.send(this);
	}

	/**
	 * 更新图片列表
	 * 
	 * @param images
	 */
	private void updateImageList(List<Cover> images) {
		// Rebuilt from scratch so a refresh does not duplicate images; the loop index becomes the
		// click index passed on to the preview.
		mLayoutImages.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			initImageView(mLayoutImages, images.get(i), i);
		}
	}

	/**
	 * 初始化图片列表项
	 * 
	 * @param cover
	 */
	private void initImageView(LinearLayout layout, Cover cover, int index) {
		View view = getLayoutInflater().inflate(
				R.layout.layout_collection_image_item, layout, false);
		AdjustImageView imgCover = (AdjustImageView) view
				.findViewById(R.id.img_cover);
		imgCover.setOnClickListener(new ItemViewClickWrap(index,
				mImgCoverOnItemViewClickListener));
		// The aspect ratio is set from the cover's scale before the image loads, so the view can
		// take its final height up front.
		imgCover.setDesiredAspect((float) cover.getScale());
		GardaFenApplication.getImageManager().setImage(imgCover,
				cover.getImageUrl());
		// The cast holds because inflating with the parent as root, without attaching, gives the
		// view the parent's LinearLayout params; the 1 pixel bottom margin leaves a thin gap
		// between stacked images.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = 1;
		layout.addView(view);
	}

	/**
	 * 更新标签列表
	 * 
	 * @param tags
	 */
	private void updateTagList(List<Tag> tags) {
		// Cleared before refilling so a refresh replaces the old tags. Each view's index matches
		// its position in goodsDetail.getTags(), which the tag click handler relies on.
		mLayoutTags.removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			initTagView(mLayoutTags, tags.get(i), i);
		}
	}

	/**
	 * 初始化标签列表项
	 * 
	 * @param tag
	 */
	private void initTagView(FlowLayout layout, Tag tag, int index) {
		TextView view = (TextView) getLayoutInflater().inflate(
				R.layout.layout_collection_tag_item, layout, false);
		// Wiki tags get a black background with white text; all other tags get a gray background
		// with gray text.
		view.setBackgroundResource(tag.isWiki() ? R.drawable.img_round_black_bg
				: R.drawable.img_round_gray_bg);
		view.setTextColor(getResources().getColor(
				tag.isWiki() ? R.color.white : R.color.gray));
		view.setOnClickListener(new ItemViewClickWrap(index,
				mBtnTagOnItemViewClickListener));
		view.setText(tag.getName());
		layout.addView(view);
	}

	/**
	 * 更新搭配列表
	 * 
	 * @param chics
	 */
	private void updateChicList(List<Chic> chics) {
		// Cleared and rebuilt on each detail response, with one row per chic in list order.
		mLayoutChics.removeAllViews();
		for (int i = 0; i < chics.size(); i++) {
			initChicView(mLayoutChics, chics.get(i));
		}
	}

	/**
	 * 初始化搭配列表项
	 * 
	 * @param chic
	 */
	private void initChicView(LinearLayout layout, Chic chic) {
		View view = getLayoutInflater().inflate(R.layout.layout_chic_item,
				layout, false);
		ImageView imgUser = (ImageView) view.findViewById(R.id.img_user);
		TextView txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
		TextView txtBody = (TextView) view.findViewById(R.id.txt_body);

		GardaFenApplication.getImageManager().setImage(imgUser,
				chic.getUserAvatar());
		txtUserName.setText(chic.getUserName());
		txtBody.setText(chic.getBody());

		// Tapping a chic row opens the profile of that chic's author through UserOnClickListener.
		view.setOnClickListener(new UserOnClickListener(this, chic.getUserId()));
		layout.addView(view);
	}

	/**
	 * 更新评论列表
	 * 
	 * @param comments
	 * @param commentsCount
	 */
	private void updateCommentList(List<Comment> comments, int commentsCount) {
		// The rows go in this order: a header with the total count, then the returned comments,
		// then an optional "more" row. For example, a total of 12 with 3 comments returned adds
		// the more row, while a total of 3 with 3 returned does not.
		mLayoutComments.removeAllViews();

		initCommentHeader(mLayoutComments, commentsCount);

		for (int i = 0; i < comments.size(); i++) {
			initCommentView(mLayoutComments, comments.get(i));
		}

		if (commentsCount > comments.size()) {
			initCommentMore(mLayoutComments);
		}
	}

	/**
	 * 初始化评论头部
	 * 
	 * @param count
	 */
	private void initCommentHeader(LinearLayout layout, int count) {
		View view = getLayoutInflater().inflate(R.layout.layout_comment_header,
				layout, false);
		TextView txtCommentsCount = (TextView) view
				.findViewById(R.id.txt_comments_count);
		txtCommentsCount.setText(String.valueOf(count));
		layout.addView(view);
	}

	/**
	 * 初始化评论更多项
	 * 
	 * @param layout
	 */
	private void initCommentMore(LinearLayout layout) {
		View view = getLayoutInflater().inflate(R.layout.layout_comment_more,
				layout, false);
		layout.addView(view);
	}

	/**
	 * 初始化评论列表项
	 * 
	 * @param comment
	 */
	private void initCommentView(LinearLayout layout, Comment comment) {
		View view = getLayoutInflater().inflate(R.layout.layout_comment_item,
				layout, false);
		ImageView imgUser = (ImageView) view.findViewById(R.id.img_user);
		TextView txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
		TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
		TextView txtBody = (TextView) view.findViewById(R.id.txt_body);

		// The default head drawable is passed for the avatar, the same way the owner's avatar is
		// set.
		GardaFenApplication.getImageManager().setImage(imgUser,
				comment.getUser().getAvatar(), R.drawable.img_default_head);
		txtUserName.setText(comment.getUser().getName());
		txtTime.setText(comment.getCreatedAt());
		// The body goes through the emoji manager, so expression codes in the text are shown in
		// their converted form.
		txtBody.setText(GardaFenApplication.getEmojiManager()
				.getExpressionString(comment.getBody()));

		layout.addView(view);
	}

	/** 初始化数据 */
	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Turns the spinner on by hand, since a programmatic fetch does not trigger
			// SwipeRefreshLayout's own indicator; the detail callback turns it off.
			mLayoutRefresh.setRefreshing(true);
			getMarketCollectionDetail();
		}
	};
	/** 接收消息 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only when the broadcast names a "Collection" whose target_id equals mGoodsId,
			// and a missing target_id reads as 0. The refetch runs without the refresh spinner.
			String targetType = intent.getStringExtra("target_type");
			int targetId = intent.getIntExtra("target_id", 0);
			if (TextUtils.equals(targetType, "Collection")
					&& mGoodsId == targetId) {
				getMarketCollectionDetail();
			}
		}
	};

	/** 获取商品市场品味收藏详情监听器 */
	private GetMarketCollectionDetailRequest.OnGetMarketCollectionDetailFinishedListener mOnGetMarketCollectionDetailFinishedListener = new GetMarketCollectionDetailRequest.OnGetMarketCollectionDetailFinishedListener() {

		@Override
		public void onGetMarketCollectionDetailFinished(Response response,
				GoodsDetail goodsDetail) {
			// On failure nothing is cached or shown and the error goes to AppUtils; the spinner is
			// stopped in both cases.
			if (response.isSuccess()) {
				mGoodsDetail = goodsDetail;
				Goods goods = goodsDetail.getGoods();
				User user = goodsDetail.getUser();

				mBtnFavourite.setImageResource(DataUtils
						.getFavouriteIcon(goods.isFavouriting()));
				GardaFenApplication.getImageManager().setImage(mImgUser,
						user.getAvatar(), R.drawable.img_default_head);
				mTxtUserName.setText(user.getName());
				mBtnFollow.setImageResource(FollowState
						.getResIconByValue(user.getFollowState()));
				mTxtName.setText(goods.getName());
				mTxtItemsCount.setText(getString(R.string.items_count,
						user.getItemsCount()));
				mTxtBody.setText(goods.getDescription());
				mTxtFixedPrice.setText(goods.getFixedPrice());
				// The tag, chic and comment sections are each shown only when their list in the
				// response is non-empty.
				mLayoutTag.setVisibility(goodsDetail.getTags().size() > 0 ? View.VISIBLE
						: View.GONE);
				mLayoutChic
						.setVisibility(goodsDetail.getChics().size() > 0 ? View.VISIBLE
								: View.GONE);
				mLayoutComments.setVisibility(goodsDetail.getComments().size() > 0 ? View.VISIBLE
						: View.GONE);

				// The detail carries the first related page, so the page counter is set to 1 and
				// the list is replaced; load-more will then request page 2. hasMore is true
				// whenever that first page was non-empty.
				mCurrentPage = 1;
				mGoodsList.clear();
				mGoodsList.addAll(goodsDetail.getRelated());
				mGoodsAdapter.notifyDataSetInvalidated();
				mListView.setHasMore(goodsDetail.getRelated().size() > 0);

				updateImageList(goodsDetail.getPhotos().getGallery());
				updateTagList(goodsDetail.getTags());
				updateChicList(goodsDetail.getChics());
				updateCommentList(goodsDetail.getComments(),
						goods.getCommentsCount());

				// Favourite and follow are hidden when the owner is the current user, while share,
				// the bottom bar and the content are shown on every success.
				mBtnFavourite.setVisibility(user.isSelf() ? View.GONE
						: View.VISIBLE);
				mBtnFollow.setVisibility(user.isSelf() ? View.GONE
						: View.VISIBLE);
				mBtnShare.setVisibility(View.VISIBLE);
				mLayoutBottom.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.VISIBLE);
			} else {
				AppUtils.handleErrorResponse(
						MarketCollectionDetailActivity.this, response);
			}
			mLayoutRefresh.setRefreshing(false);
		}
	};
	/** 获取商品市场品味收藏相关商品监听器 */
	private GetMarketCollectionRelatedRequest.OnGetMarketCollectionRelatedFinishedListener mOnGetMarketCollectionRelatedFinishedListener = new GetMarketCollectionRelatedRequest.OnGetMarketCollectionRelatedFinishedListener() {

		@Override
		public void onGetMarketCollectionRelatedFinished(Response response,
				Page page, List<GoodsItem> items) {
			if (response.isSuccess()) {
				// Page 1 replaces the list and invalidates the adapter; any later page is appended
				// and the adapter is told the data changed. For example, after the detail sets
				// mCurrentPage to 1, load-more asks for page 2 and its items are appended.
				mCurrentPage = page.getCurrentPage();
				if (mCurrentPage == 1) {
					mGoodsList.clear();
					mGoodsList.addAll(items);
					mGoodsAdapter.notifyDataSetInvalidated();
				} else {
					mGoodsList.addAll(items);
					mGoodsAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(
						MarketCollectionDetailActivity.this, response);
			}
			// A null page ends paging. The loading flag is cleared on every outcome so the list
			// can request again.
			mListView.setHasMore(page == null ? false : page.hasMore());
			mListView.setLoadingMore(false);
		}
	};
	/** 返回按钮点击监听器 */
	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/** 分享按钮点击监听器 */
	private View.OnClickListener mBtnShareOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog sits at the bottom of the window and shares the content carried by the
			// cached detail.
			ShareDialog dialog = new ShareDialog(
					MarketCollectionDetailActivity.this,
					R.style.custom_animation_dialog);
			dialog.setShareContent(mGoodsDetail.getShare());
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}
	};
	/** 收藏按钮点击监听器 */
	private View.OnClickListener mBtnFavouriteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends "unlike" when the cached goods is already favourited and "like" otherwise,
			// with target type "Collection".
			Goods goods = mGoodsDetail.getGoods();
			int id = goods.getId();
			boolean isFavouriting = goods.isFavouriting();
			LikeRequest likeRequest = new LikeRequest();
			likeRequest.setTargetId(id);
			likeRequest.setTargetType("Collection");
			likeRequest.setAction(isFavouriting ? "unlike" : "like");
			likeRequest.setListener(mOnLikeFinishedListener);
			likeRequest.send(MarketCollectionDetailActivity.this);
		}
	};
	/** 点赞监听器 */
	private LikeRequest.OnLikeFinishedListener mOnLikeFinishedListener = new LikeRequest.OnLikeFinishedListener() {

		@Override
		public void onLikeFinished(Response response, boolean isFavouriting,
				int likesCount) {
			// The cached flag and the icon take the favourite state returned by the server instead
			// of toggling the old value; the returned likes count is not used.
			if (response.isSuccess()) {
				AppUtils.showToast(MarketCollectionDetailActivity.this,
						response.getMessage());
				mGoodsDetail.getGoods().setFavouriting(isFavouriting);
				mBtnFavourite.setImageResource(DataUtils
						.getFavouriteIcon(isFavouriting));
			} else {
				AppUtils.handleErrorResponse(
						MarketCollectionDetailActivity.this, response);
			}
		}
	};
	/** 评论点击监听器 */
	private View.OnClickListener mBtnCommentOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses mGoodsId rather than the cached detail, so it works even before the detail has
			// loaded.
			Intent intent = new Intent(MarketCollectionDetailActivity.this,
					CommentActivity.class);
			intent.putExtra("target_type", "Collection");
			intent.putExtra("target_id", mGoodsId);
			startActivity(intent);
		}
	};
	/** 购买点击监听器 */
	private View.OnClickListener mBtnBuyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The item URL opens in whatever app handles ACTION_VIEW; if no app does, the
			// exception is caught and only printed.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mGoodsDetail.getGoods().getItemUrl()));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	/** 用户点击监听器 */
	private View.OnClickListener mBtnUserOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MarketCollectionDetailActivity.this,
					UserDetailActivity.class);
			// Opens the owner's profile by getUid(), while the follow handler targets the owner by
			// getId().
			intent.putExtra("id", mGoodsDetail.getUser().getUid());
			startActivity(intent);
		}
	};
	/** 关注按钮点击监听器 */
	private View.OnClickListener mBtnFollowOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			User user = mGoodsDetail.getUser();
			int id = user.getId();
			// Only the UNFOLLOW state sends "follow"; every other state sends "unfollow". Either
			// way the target is the owner, as a "User".
			boolean isUnfollow = user.getFollowState() == FollowState.UNFOLLOW;
			FollowRequest followRequest = new FollowRequest();
			followRequest.setTargetId(id);
			followRequest.setTargetType("User");
			followRequest.setAction(isUnfollow ? "follow" : "unfollow");
			followRequest.setListener(mOnFollowFinishedListener);
			followRequest.send(MarketCollectionDetailActivity.this);
		}
	};
	/** 关注监听器 */
	private FollowRequest.OnFollowFinishedListener mOnFollowFinishedListener = new FollowRequest.OnFollowFinishedListener() {

		@Override
		public void onFollowFinished(Response response, int followState,
				int followsCount) {
			// Stores the follow state returned by the server on the cached user and redraws the
			// icon from it; followsCount is not used.
			if (response.isSuccess()) {
				AppUtils.showToast(MarketCollectionDetailActivity.this,
						response.getMessage());
				mGoodsDetail.getUser().setFollowState(followState);
				mBtnFollow.setImageResource(FollowState
						.getResIconByValue(followState));
			} else {
				AppUtils.handleErrorResponse(
						MarketCollectionDetailActivity.this, response);
			}
		}
	};
	/** 分割滚动视图拉取视图监听器 */
	private SplitScrollView.OnPullScreenListener mOnPullScreenListener = new SplitScrollView.OnPullScreenListener() {

		@Override
		public boolean isReadyForPullStart(int index) {
			// A pull may start from the detail screen only when the ScrollView is at its edge, and
			// from the related screen only when the list is; any other index is refused.
			if (index == SCREEN_DETAIL) {
				return ViewUtils.isReadyForPullStart(mScrollView);
			} else if (index == SCREEN_RELATED) {
				return ViewUtils.isReadyForPullStart(mListView);
			}
			return false;
		}

		@Override
		public boolean isReadyForPullEnd(int index) {
			// Applies the same edge checks for the end direction, and again refuses any other
			// index.
			if (index == SCREEN_DETAIL) {
				return ViewUtils.isReadyForPullEnd(mScrollView);
			} else if (index == SCREEN_RELATED) {
				return ViewUtils.isReadyForPullEnd(mListView);
			}
			return false;
		}
	};
	/** 图片点击监听器 */
	private OnItemViewClickListener mImgCoverOnItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void onClick(View v, int index) {
			// The preview receives the large versions of all photos, while the thumbnails come
			// from the gallery list, so the tapped index must line up in both lists.
			List<Cover> covers = mGoodsDetail.getPhotos().getLarge();
			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0; i < covers.size(); i++) {
				images.add(covers.get(i).getImageUrl());
			}

			Intent intent = new Intent(MarketCollectionDetailActivity.this,
					PreviewImageActivity.class);
			intent.putStringArrayListExtra("images", images);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	};
	/** 标签点击监听器 */
	private OnItemViewClickListener mBtnTagOnItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void onClick(View v, int index) {
			// Opens a search with the tapped tag's name as the keyword, found by its position in
			// the cached tag list.
			Intent intent = new Intent(MarketCollectionDetailActivity.this,
					SearchResultActivity.class);
			intent.putExtra("keyword",
					mGoodsDetail.getTags().get(index).getName());
			startActivity(intent);
		}
	};
	/** 刷新监听器 */
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads the whole detail, which also resets the related list to its
			// first page.
			getMarketCollectionDetail();
		}
	};
	/** 加载更多监听器 */
	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Requests the page after the last one loaded; mCurrentPage changes only when the
			// response arrives.
			getMarketCollectionRelated(mCurrentPage + 1);
		}
	};
}
