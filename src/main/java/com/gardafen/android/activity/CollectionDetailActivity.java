/*
 * Shows one collection, chosen by the "id" extra: its photos, owner, description, tags, valuation
 * and latest comments on a scrolling detail screen, with a paged grid of related collections
 * below. The first load runs from a runnable posted to the refresh layout. The detail response
 * fills every view, stores the CollectionDetail that later click handlers read, and fills the
 * related grid with page 1; the grid's load-more callback then fetches the following pages. Like,
 * follow and valuation requests update both the stored detail and the matching views when they
 * succeed. A broadcast receiver, registered in onCreate and removed in onDestroy, reloads or
 * closes the screen when a broadcast names this collection.
 */
package com.gardafen.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gardafen.android.R;
import com.gardafen.android.adapter.CollectionAdapter;
import com.gardafen.android.api.Collection;
import com.gardafen.android.api.CollectionDetail;
import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Cover;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Tag;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.FollowState;
import com.gardafen.android.dialog.ShareDialog;
import com.gardafen.android.request.FollowRequest;
import com.gardafen.android.request.FollowRequest.OnFollowFinishedListener;
import com.gardafen.android.request.GetCollectionDetailRequest;
import com.gardafen.android.request.GetCollectionRelatedRequest;
import com.gardafen.android.request.LikeRequest;
import com.gardafen.android.request.LikeRequest.OnLikeFinishedListener;
import com.gardafen.android.request.WishCollectionRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.util.ViewUtils;
import com.gardafen.android.widget.AdjustImageView;
import com.gardafen.android.widget.FlowLayout;
import com.gardafen.android.widget.LoadMoreStaggeredGridView;
import com.gardafen.android.widget.LoadMoreStaggeredGridView.OnLoadMoreListener;
import com.gardafen.android.widget.SplitScrollView;
import com.gardafen.android.widget.SplitScrollView.OnPullScreenListener;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class CollectionDetailActivity extends BaseActivity {

	/**
	 * Screen indexes handed to mOnPullScreenListener: SCREEN_DETAIL is checked against mScrollView
	 * and SCREEN_RELATED against mGridView.
	 */
	private static final int SCREEN_DETAIL = 0;
	private static final int SCREEN_RELATED = 1;
	
	private ImageView mBtnShare;
	private ImageView mBtnEdit;
	private ImageView mBtnFavourite;
	private SplitScrollView mSplitScrollView;
	private ScrollView mScrollView;
	private LinearLayout mLayoutImages;
	private ImageView mImgUser;
	private TextView mTxtUserName;
	private ImageView mBtnFollow;
	private TextView mTxtName;
	private TextView mTxtBody;
	private TextView mTxtCommentsCount;
	private TextView mTxtFavouriteCount;
	private TextView mTxtIdentifiable;
	private LinearLayout mLayoutTag;
	private FlowLayout mLayoutTags;
	private LinearLayout mLayoutValuation;
	private TextView mTxtValuation;
	private LinearLayout mLayoutComments;
	private LoadMoreStaggeredGridView mGridView;
	private SwipeRefreshLayout mLayoutRefresh;

	private CollectionAdapter mCollectionAdapter;
	/**
	 * The adapter is built with this list, so it is cleared and refilled in place and each change
	 * is followed by a notify call on the adapter.
	 */
	private List<CollectionItem> mCollectionList;

	/**
	 * Comes from the "id" extra and falls back to 0 when the extra is absent; every request uses
	 * it, and broadcasts are matched against it.
	 */
	private int mCollectionId;
	/**
	 * Null until the first successful detail response; the share, edit and favourite handlers and
	 * the follow, user, tag and cover handlers all read from it.
	 */
	private CollectionDetail mCollectionDetail;

	/**
	 * The last related page shown. The detail response sets it to 1, because the detail already
	 * carries the first related page; related responses set it from page.getCurrentPage().
	 * Load-more asks for this value plus one.
	 */
	private int mCurrentPage = 0;

	/**
	 * Filters broadcasts by action. Each handled action acts only when the broadcast's id matches
	 * mCollectionId.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A comment change matters here only if it targets a "Collection" with this id. The
			// whole detail is reloaded so that both the comment count and the comment list are
			// refreshed.
			if (TextUtils.equals(action, "com.gardafen.android.UPDATE_COMMENT")) {
				String type = intent.getStringExtra("target_type");
				// A broadcast without "target_id" reads as 0, which matches only an activity that
				// was itself started without an id.
				int id = intent.getIntExtra("target_id", 0);
				if (TextUtils.equals(type, "Collection")
						&& mCollectionId == id) {
					getCollectionDetail();
				}
			} else if (TextUtils.equals(action, "com.gardafen.android.UPDATE_COLLECTION")) {
				int collectionId = intent.getIntExtra("id", 0);
				if (mCollectionId == collectionId) {
					getCollectionDetail();
				}
			} else if (TextUtils.equals(action, "com.gardafen.android.DELETE_COLLECTION")) {
				int collectionId = intent.getIntExtra("id", 0);
				if (mCollectionId == collectionId) {
					// A deleted collection leaves nothing to show, so the screen closes itself.
					CollectionDetailActivity.this.finish();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_detail);

		// The receiver is registered before the first load starts, so updates sent during that
		// load are not missed. It must stay paired with the unregisterReceiver call in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardafen.android.UPDATE_COLLECTION");
		filter.addAction("com.gardafen.android.DELETE_COLLECTION");
		filter.addAction("com.gardafen.android.UPDATE_COMMENT");
		registerReceiver(mHandleMessageReceiver, filter);

		mCollectionId = getIntent().getIntExtra("id", 0);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
		mBtnShare = (ImageView) findViewById(R.id.btn_share);
		mBtnShare.setOnClickListener(mBtnShareOnClickListener);
		mBtnEdit = (ImageView) findViewById(R.id.btn_edit);
		mBtnEdit.setOnClickListener(mBtnEditOnClickListener);
		mBtnFavourite = (ImageView) findViewById(R.id.btn_favourite);
		mBtnFavourite.setOnClickListener(mBtnFavouriteOnClickListener);

		mSplitScrollView = (SplitScrollView) findViewById(R.id.split_view);
		mSplitScrollView.setOnPullScreenListener(mOnPullScreenListener);

		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mLayoutImages = (LinearLayout) findViewById(R.id.layout_images);
		mImgUser = (ImageView) findViewById(R.id.img_user);
		mTxtUserName = (TextView) findViewById(R.id.txt_user_name);
		mTxtName = (TextView) findViewById(R.id.txt_name);
		mTxtBody = (TextView) findViewById(R.id.txt_body);
		mTxtCommentsCount = (TextView) findViewById(R.id.txt_comments_count);
		mTxtFavouriteCount = (TextView) findViewById(R.id.txt_favourite_count);
		mTxtIdentifiable = (TextView) findViewById(R.id.txt_identifiable);
		LinearLayout layoutUser = (LinearLayout) findViewById(R.id.layout_user);
		layoutUser.setOnClickListener(mBtnUserOnClickListener);
		mBtnFollow = (ImageView) findViewById(R.id.btn_follow);
		mBtnFollow.setOnClickListener(mBtnFollowOnClickListener);
		FrameLayout btnComment = (FrameLayout) findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(mBtnCommentOnClickListener);
		mLayoutTag = (LinearLayout) findViewById(R.id.layout_tag);
		mLayoutTags = (FlowLayout) findViewById(R.id.layout_tags);
		mLayoutValuation = (LinearLayout) findViewById(R.id.layout_valuation);
		mTxtValuation = (TextView) findViewById(R.id.txt_valuation);
		Button btnValuation = (Button) findViewById(R.id.btn_valuation);
		btnValuation.setOnClickListener(mBtnValuationOnClickListener);
		mLayoutComments = (LinearLayout) findViewById(R.id.layout_comments);
		mLayoutComments.setOnClickListener(mBtnCommentOnClickListener);
		mLayoutComments = (LinearLayout) findViewById(R.id.layout_comments);

		mCollectionList = new ArrayList<CollectionItem>();
		// The adapter gets the same list object that the response listeners later clear and
		// refill.
		mCollectionAdapter = new CollectionAdapter(this, mCollectionList);

		mGridView = (LoadMoreStaggeredGridView) findViewById(R.id.grid_view);
		mGridView.setOnLoadMoreListener(mOnLoadMoreListener);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mGridView.setListAdapter(mCollectionAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// Posting delays the first load until the layout is attached. This lets
		// setRefreshing(true) in mInitDataRunnable show the spinner.
		mLayoutRefresh.post(mInitDataRunnable);

		// The action buttons and the detail content stay hidden until a detail response succeeds.
		// If the first load fails they remain hidden and only the grid area is left.
		mBtnShare.setVisibility(View.GONE);
		mBtnEdit.setVisibility(View.GONE);
		mBtnFavourite.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getCollectionDetail();
		}

	};

	/**
	 * Used for the first load, pull-to-refresh and matching broadcasts. Its reply rebuilds the
	 * whole screen and resets the related grid to page 1.
	 */
	private void getCollectionDetail() {

		GetCollectionDetailRequest getCollectionDetailRequest = new GetCollectionDetailRequest(
				mCollectionId);
		getCollectionDetailRequest
				.setListener(mOnGetCollectionDetailFinishedListener);
		getCollectionDetailRequest.send(this);

	}

	/**
	 * page is 1-based. The reply replaces the grid contents when it reports page 1 and appends to
	 * them otherwise.
	 */
	private void getCollectionRelated(int page) {

		GetCollectionRelatedRequest getCollectionRelatedRequest = new GetCollectionRelatedRequest(
				mCollectionId);
		getCollectionRelatedRequest.setPage(page);
		getCollectionRelatedRequest
				.setListener(mOnGetCollectionRelatedFinishedListener);
		getCollectionRelatedRequest.send(this);

	}

	/**
	 * Removing all old views first keeps a reload from duplicating photos. The loop index is
	 * passed on so that a tap opens the preview at the same position.
	 */
	private void updateImageList(List<Cover> images) {
		mLayoutImages.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			initImageView(mLayoutImages, images.get(i), i);
		}
	}

	private void initImageView(LinearLayout layout, Cover image, int position) {

		View view = getLayoutInflater().inflate(
				R.layout.layout_collection_image_item, layout, false);
		AdjustImageView imgCover = (AdjustImageView) view
				.findViewById(R.id.img_cover);
		imgCover.setOnClickListener(new ItemViewClickWrap(position,
				mImgCoverOnItemViewClickListener));
		// The aspect comes from the cover's scale value, which lets each image view get its shape
		// before the image arrives.
		imgCover.setDesiredAspect((float) image.getScale());
		GardaFenApplication.getImageManager().setImage(imgCover,
				image.getImageUrl());

		// Because the view was inflated against the LinearLayout with attachToRoot false, its
		// params are LinearLayout params and the cast holds. The 1-pixel bottom margin leaves a
		// thin gap between stacked photos.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.bottomMargin = 1;

		layout.addView(view);

	}

	/**
	 * Rebuilt from scratch on each detail response, in list order, so each view's position matches
	 * its index in getTags().
	 */
	private void updateTagList(List<Tag> tags) {
		mLayoutTags.removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			initTagView(mLayoutTags, tags.get(i), i);
		}
	}

	private void initTagView(FlowLayout layout, Tag tag, int position) {

		TextView textView = (TextView) getLayoutInflater().inflate(
				R.layout.layout_collection_tag_item, layout, false);
		// Wiki tags get a black background with white text; other tags get a gray background with
		// gray text.
		textView.setBackgroundResource(tag.isWiki() ? R.drawable.img_round_black_bg
				: R.drawable.img_round_gray_bg);
		textView.setTextColor(getResources().getColor(
				tag.isWiki() ? R.color.white : R.color.gray));
		// The position is used later as an index into mCollectionDetail.getTags() to pick the
		// search keyword.
		textView.setOnClickListener(new ItemViewClickWrap(position,
				mBtnTagOnItemViewClickListener));
		textView.setText(tag.getName());

		layout.addView(textView);

	}

	/**
	 * Adds a header with the total count, then one row per returned comment, then a "more" footer
	 * only if the total is larger. For example, a total of 12 with 3 returned adds the footer,
	 * while 3 of 3 does not.
	 */
	private void updateCommentList(List<Comment> comments, int commentsCount) {
		mLayoutComments.removeAllViews();
		initCommentHeader(mLayoutComments, commentsCount);
		for (int i = 0; i < comments.size(); i++) {
			initCommentView(mLayoutComments, comments.get(i));
		}
		if (commentsCount > comments.size()) {
			initCommentMore(mLayoutComments);
		}
	}

	private void initCommentHeader(LinearLayout layout, int commentsCount) {

		View view = getLayoutInflater().inflate(R.layout.layout_comment_header,
				layout, false);
		TextView txtCommentsCount = (TextView) view
				.findViewById(R.id.txt_comments_count);
		txtCommentsCount.setText(String.valueOf(commentsCount));

		layout.addView(view);

	}

	/**
	 * The footer gets no listener of its own; onCreate sets the comment click handler on the whole
	 * mLayoutComments.
	 */
	private void initCommentMore(LinearLayout layout) {

		View view = getLayoutInflater().inflate(R.layout.layout_comment_more,
				layout, false);

		layout.addView(view);

	}

	private void initCommentView(LinearLayout layout, Comment comment) {

		View view = getLayoutInflater().inflate(R.layout.layout_comment_item,
				layout, false);

		ImageView imgUser = (ImageView) view.findViewById(R.id.img_user);
		TextView txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
		TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
		TextView txtBody = (TextView) view.findViewById(R.id.txt_body);
		GardaFenApplication.getImageManager().setImage(imgUser,
				comment.getUser().getAvatar(), R.drawable.img_default_head);
		txtUserName.setText(comment.getUser().getName());
		txtTime.setText(comment.getCreatedAt());
		// The body goes through the emoji manager before display, so expression codes in the
		// comment text render as expressions.
		txtBody.setText(GardaFenApplication.getEmojiManager()
				.getExpressionString(comment.getBody()));

		layout.addView(view);

	}

	private GetCollectionDetailRequest.OnGetCollectionDetailFinishedListener mOnGetCollectionDetailFinishedListener = new GetCollectionDetailRequest.OnGetCollectionDetailFinishedListener() {

		@Override
		public void onGetCollectionDetailFinished(Response response,
				CollectionDetail collectionDetail) {

			// On failure nothing on screen changes and the error goes to AppUtils; the spinner is
			// still stopped below.
			if (response.isSuccess()) {

				// Stored first, because every later click handler reads the collection and user
				// from this object.
				mCollectionDetail = collectionDetail;

				Collection collection = collectionDetail.getCollection();
				User user = collectionDetail.getUser();
				mBtnFavourite.setImageResource(DataUtils.getFavouriteIcon(
						collection.isFavouriting()));
				GardaFenApplication.getImageManager().setImage(mImgUser,
						user.getAvatar(), R.drawable.img_default_head);
				mTxtUserName.setText(user.getName());
				mBtnFollow.setImageResource(
						FollowState.getResIconByValue(user.getFollowState()));
				mTxtName.setText(collection.getName());
				mTxtBody.setText(collection.getDescription());
				// An empty or missing description hides the body view rather than leaving a blank
				// line.
				mTxtBody.setVisibility(TextUtils.isEmpty(collection.getDescription()) ? View.GONE
						: View.VISIBLE);
				mTxtCommentsCount.setText(String.valueOf(collection.getCommentsCount()));
				mTxtFavouriteCount.setText(String.valueOf(collection.getFansCount()));
				mTxtValuation.setText(collection.getValuationRange());
				// One flag, isIdentifiable, controls both the identifiable label and the valuation
				// section.
				mTxtIdentifiable.setVisibility(collection.isIdentifiable() ? View.VISIBLE
						: View.GONE);
				mLayoutValuation.setVisibility(collection.isIdentifiable() ? View.VISIBLE
						: View.GONE);
				// The tag and comment sections collapse when their lists are empty.
				mLayoutTag.setVisibility(collectionDetail.getTags().size() > 0 ? View.VISIBLE
						: View.GONE);
				mLayoutComments.setVisibility(collectionDetail.getComments()
						.size() > 0 ? View.VISIBLE : View.GONE);

				// The detail already holds related page 1, so the counter is set to 1 and the next
				// load-more asks for page 2. More pages are assumed whenever this first page is
				// non-empty.
				mCurrentPage = 1;
				mGridView.setHasMore(collectionDetail.getRelated().size() > 0);
				mCollectionList.clear();
				mCollectionList.addAll(collectionDetail.getRelated());
				// The whole list was replaced, so the adapter is invalidated instead of being told
				// about an append.
				mCollectionAdapter.notifyDataSetInvalidated();

				updateImageList(collectionDetail.getPhotos().getGallery());
				updateTagList(collectionDetail.getTags());
				updateCommentList(collectionDetail.getComments(), collection.getCommentsCount());

				// The owner sees the edit button; any other user sees the favourite and follow
				// buttons instead.
				mBtnEdit.setVisibility(user.isSelf() ? View.VISIBLE : View.GONE);
				mBtnFavourite.setVisibility(user.isSelf() ? View.GONE
						: View.VISIBLE);
				mBtnFollow.setVisibility(user.isSelf() ? View.GONE
						: View.VISIBLE);
				mBtnShare.setVisibility(View.VISIBLE);
				mScrollView.setVisibility(View.VISIBLE);

			} else {
				AppUtils.handleErrorResponse(
						CollectionDetailActivity.this, response);
			}

			// Runs on both success and failure, so the refresh spinner always stops.
			mLayoutRefresh.setRefreshing(false);

		}

	};

	private GetCollectionRelatedRequest.OnGetCollectionRelatedFinishedListener mOnGetCollectionRelatedFinishedListener = new GetCollectionRelatedRequest.OnGetCollectionRelatedFinishedListener() {

		@Override
		public void onGetCollectionRelatedFinished(Response response,
				Page page, List<CollectionItem> collectionList) {

			if (response.isSuccess()) {

				// The page number comes from the server's reply, not from the number that was
				// requested.
				mCurrentPage = page.getCurrentPage();

				// Page 1 replaces the list and invalidates the adapter; later pages append and
				// only call notifyDataSetChanged.
				if (mCurrentPage == 1) {
					mCollectionList.clear();
					mCollectionList.addAll(collectionList);
					mCollectionAdapter.notifyDataSetInvalidated();
				} else {
					mCollectionList.addAll(collectionList);
					mCollectionAdapter.notifyDataSetChanged();
				}

			} else {
				AppUtils.handleErrorResponse(
						CollectionDetailActivity.this, response);
			}

			// On failure the page may be null; hasMore then becomes false and the grid stops
			// asking for pages. Clearing loadingMore lets the grid trigger the next load.
			mGridView.setHasMore(page != null && page.hasMore());
			mGridView.setLoadingMore(false);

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
			ShareDialog dialog = new ShareDialog(CollectionDetailActivity.this,
					R.style.custom_animation_dialog);
			// The share content comes from the stored detail, so this needs a successful load
			// first; that load is also what makes the button visible.
			dialog.setShareContent(mCollectionDetail.getShare());
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}

	};

	private OnClickListener mBtnEditOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CollectionDetailActivity.this,
					CollectionPublishActivity.class);
			intent.putExtra("id", mCollectionId);
			startActivity(intent);
		}

	};

	private OnClickListener mBtnFavouriteOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The action is chosen from the stored state: an item being favourited sends "unlike",
			// anything else sends "like". The icon and count do not change until the reply
			// arrives.
			Collection collection = mCollectionDetail.getCollection();
			int collectionId = collection.getId();
			boolean isFavouriting = collection.isFavouriting();

			LikeRequest likeRequest = new LikeRequest();
			likeRequest.setTargetId(collectionId);
			likeRequest.setTargetType("Collection");
			likeRequest.setAction(isFavouriting ? "unlike"
					: "like");
			likeRequest.setListener(mOnLikeFinishedListener);
			likeRequest.send(CollectionDetailActivity.this);

		}

	};

	private OnLikeFinishedListener mOnLikeFinishedListener = new LikeRequest.OnLikeFinishedListener() {

		@Override
		public void onLikeFinished(Response response, boolean isFavouriting,
				int count) {

			if (response.isSuccess()) {
				AppUtils.showToast(
						CollectionDetailActivity.this, response.getMessage());
				// The state and count returned by the server replace both the stored values and
				// the displayed ones, so the next tap builds its action from the new state.
				mCollectionDetail.getCollection().setFavouriting(isFavouriting);
				mCollectionDetail.getCollection().setFansCount(count);
				mBtnFavourite.setImageResource(DataUtils.getFavouriteIcon(
						isFavouriting));
				mTxtFavouriteCount.setText(String.valueOf(count));
			} else {
				AppUtils.handleErrorResponse(
						CollectionDetailActivity.this, response);
			}

		}

	};

	private OnClickListener mBtnValuationOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A bottom-anchored, full-width dialog that forces the soft keyboard open; the
			// valuation is sent from the keyboard's editor action, not from a button.
			final Dialog dialog = new Dialog(CollectionDetailActivity.this,
					R.style.custom_animation_dialog);
			dialog.setContentView(R.layout.dialog_valuation);
			final EditText editValuation = (EditText) dialog
					.findViewById(R.id.edit_valuation);
			editValuation
					.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {

							// Input is trimmed. Blank input sends nothing and keeps the dialog
							// open. Returning true consumes the editor action in both cases.
							String valuation = editValuation.getText()
									.toString().trim();
							if (!TextUtils.isEmpty(valuation)) {
								WishCollectionRequest wishCollectionRequest = new WishCollectionRequest(
										mCollectionId);
								wishCollectionRequest.setValuation(valuation);
								wishCollectionRequest
										.setListener(mOnWishCollectionFinishedListener);
								wishCollectionRequest
										.send(CollectionDetailActivity.this);
								dialog.dismiss();
							}
							return true;

						}

					});
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();

		}

	};

	private WishCollectionRequest.OnWishCollectionFinishedListener mOnWishCollectionFinishedListener = new WishCollectionRequest.OnWishCollectionFinishedListener() {

		@Override
		public void onWishCollectionFinished(Response response,
				String valuationRange) {

			if (response.isSuccess()) {
				AppUtils.showToast(
						CollectionDetailActivity.this, response.getMessage());
				// The server answers with a range string, which replaces the stored and displayed
				// valuation instead of the raw text the user entered.
				mCollectionDetail.getCollection().setValuationRange(valuationRange);
				mTxtValuation.setText(valuationRange);
			} else {
				AppUtils.handleErrorResponse(
						CollectionDetailActivity.this, response);
			}

		}

	};

	private OnClickListener mBtnCommentOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(CollectionDetailActivity.this,
					CommentActivity.class);
			// These extras use the same target_type and target_id keys, and the same "Collection"
			// value, that the receiver checks for UPDATE_COMMENT broadcasts.
			intent.putExtra("target_type", "Collection");
			intent.putExtra("target_id", mCollectionId);
			startActivity(intent);

		}

	};

	private OnClickListener mBtnUserOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(CollectionDetailActivity.this,
					UserDetailActivity.class);
			// The profile screen gets the user's uid, while the follow request below targets
			// user.getId().
			intent.putExtra("id", mCollectionDetail.getUser().getUid());
			startActivity(intent);

		}

	};

	private OnClickListener mBtnFollowOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			User user = mCollectionDetail.getUser();
			int userId = user.getId();
			// Only the UNFOLLOW state leads to a "follow" action; every other follow state sends
			// "unfollow".
			boolean isUnfollow = user.getFollowState() == FollowState.UNFOLLOW;

			FollowRequest followRequest = new FollowRequest();
			followRequest.setTargetId(userId);
			followRequest.setTargetType("User");
			followRequest.setAction(isUnfollow ? "follow"
					: "unfollow");
			followRequest.setListener(mOnFollowFinishedListener);
			followRequest.send(CollectionDetailActivity.this);

		}

	};

	private OnFollowFinishedListener mOnFollowFinishedListener = new FollowRequest.OnFollowFinishedListener() {

		@Override
		public void onFollowFinished(Response response, int followState,
				int count) {

			if (response.isSuccess()) {
				AppUtils.showToast(CollectionDetailActivity.this, response.getMessage());
				// Only the new follow state is stored and shown; the count passed in is not used
				// here.
				mCollectionDetail.getUser().setFollowState(followState);
				mBtnFollow.setImageResource(FollowState.getResIconByValue(followState));
			} else {
				AppUtils.handleErrorResponse(CollectionDetailActivity.this, response);
			}

		}

	};

	private OnPullScreenListener mOnPullScreenListener = new OnPullScreenListener() {

		@Override
		public boolean isReadyForPullStart(int screen) {
			// For the screen index given by SplitScrollView, reports whether that screen's view is
			// at the edge where a pull may start. Any other index returns false, so no pull
			// begins.
			if (screen == SCREEN_DETAIL) {
				return ViewUtils.isReadyForPullStart(mScrollView);
			} else if (screen == SCREEN_RELATED) {
				return ViewUtils.isReadyForPullStart(mGridView);
			} else {
				return false;
			}
		}

		@Override
		public boolean isReadyForPullEnd(int screen) {
			if (screen == SCREEN_DETAIL) {
				return ViewUtils.isReadyForPullEnd(mScrollView);
			} else if (screen == SCREEN_RELATED) {
				return ViewUtils.isReadyForPullEnd(mGridView);
			} else {
				return false;
			}
		}

	};

	private OnItemViewClickListener mImgCoverOnItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void onClick(View view, int position) {

			// The tapped position is an index into the gallery list shown on screen, but it is
			// used here as the start index into the large list handed to the preview.
			List<Cover> images = mCollectionDetail.getPhotos().getLarge();
			ArrayList<String> imageList = new ArrayList<String>();
			for (int i = 0; i < images.size(); i++) {
				imageList.add(images.get(i).getImageUrl());
			}
			Intent intent = new Intent(CollectionDetailActivity.this,
					PreviewImageActivity.class);
			intent.putStringArrayListExtra("images", imageList);
			intent.putExtra("index", position);
			startActivity(intent);

		}

	};

	private OnItemViewClickListener mBtnTagOnItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void onClick(View view, int position) {

			Intent intent = new Intent(CollectionDetailActivity.this,
					SearchResultActivity.class);
			// The tag's name becomes the search keyword for the results screen.
			intent.putExtra("keyword", mCollectionDetail.getTags().get(position).getName());
			startActivity(intent);

		}

	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Opens a new instance of this same activity for the tapped related collection, so
			// detail screens stack on top of each other.
			Intent intent = new Intent(CollectionDetailActivity.this,
					CollectionDetailActivity.class);
			intent.putExtra("id", mCollectionList.get(position).getCollection()
					.getId());
			startActivity(intent);

		}

	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads the full detail, which also resets the related grid to page
			// 1.
			getCollectionDetail();
		}

	};

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// After a detail load mCurrentPage is 1, so this asks for page 2. A reply that reports
			// page 2 makes the next request ask for page 3.
			getCollectionRelated(mCurrentPage + 1);
		}

	};

}
