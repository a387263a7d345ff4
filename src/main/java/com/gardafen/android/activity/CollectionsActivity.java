/*
 * Shows the user's collections in a paged, pull-to-refresh staggered grid loaded through
 * GetCollectionsRequest, and reloads page 1 whenever an update or delete collection broadcast
 * arrives. A response for page 1 replaces the shared list and later pages append to it, with the
 * grid's load-more state taken from the returned page. The publish button opens a bottom dialog:
 * choosing a plain or identifiable publish records that choice, then a second dialog picks camera
 * or album, and the image result starts CollectionPublishActivity with the image list and the
 * recorded flag. The pending camera file URI is kept in instance state because the camera result
 * carries no image data of its own.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.CollectionAdapter;
import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.request.GetCollectionsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.Scheme;
import com.gardafen.android.widget.LoadMoreStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class CollectionsActivity extends BaseActivity {

	/**
	 * Request codes must stay distinct, since onActivityResult tells the camera and album results
	 * apart only by them.
	 */
	public static final int REQUEST_PHOTO_LIBRARY = 1;

	public static final int REQUEST_IMAGE_CAPTURE = 2;

	private SwipeRefreshLayout mLayoutRefresh;

	private LoadMoreStaggeredGridView mGridView;

	private CollectionAdapter mCollectionAdapter;

	private List<CollectionItem> mCollectionList;

	/**
	 * File-scheme URI of the photo the camera is writing; saved in onSaveInstanceState and
	 * restored in onCreate so it is still known if the activity is recreated while the camera is
	 * open.
	 */
	private String mImageUri = "";

	/**
	 * Set by whichever publish button was tapped, before the photo source dialog opens, and read
	 * only later when the publish screen is started.
	 */
	private boolean mIsIdentifiable = false;

	/**
	 * Last page number reported by the server, 0 before anything has loaded; load-more always asks
	 * for this plus one.
	 */
	private int mCurrentPage = 0;

	/**
	 * Posted to the refresh layout rather than run directly so the refresh indicator is turned on
	 * once the layout is in the view hierarchy.
	 */
	private Runnable mInitDataRunnable = new Runnable() {

		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getCollections(1);
		}
	};

	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any update or delete broadcast reloads from page 1, which replaces the whole list
			// rather than patching one item.
			getCollections(1);
		}
	};

	private GetCollectionsRequest.OnGetCollectionsFinishedListener mOnGetCollectionsFinishedListener = new GetCollectionsRequest.OnGetCollectionsFinishedListener() {

		public void onGetCollectionsFinished(Response response, Page page,
				List<CollectionItem> collectionList) {
			if (response.isSuccess()) {
				// Takes the page number from the server rather than the one requested, so later
				// load-more requests follow what was actually returned.
				mCurrentPage = page.getCurrentPage();

				// Example: after page 2 is shown, load-more asks for page 3, whose items are
				// appended; a pull-to-refresh asks for page 1 and the list is rebuilt from
				// scratch.
				if (mCurrentPage == 1) {
					mCollectionList.clear();
					mCollectionList.addAll(collectionList);
					mCollectionAdapter.notifyDataSetInvalidated();
				} else {
					mCollectionList.addAll(collectionList);
					mCollectionAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(CollectionsActivity.this, response);
			}

			// A null page counts as no more data; these lines run on success and error alike, so
			// both the load-more footer and the refresh indicator stop either way.
			mGridView.setHasMore(page == null ? false : page.hasMore());
			mGridView.setLoadingMore(false);

			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		public void onRefresh() {
			getCollections(1);
		}
	};

	private LoadMoreStaggeredGridView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreStaggeredGridView.OnLoadMoreListener() {

		public void onLoadMore() {
			getCollections(mCurrentPage + 1);
		}
	};

	private View.OnClickListener mBtnPublishOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			final Dialog dialog = new Dialog(CollectionsActivity.this,
					R.style.custom_animation_dialog);
			dialog.setContentView(R.layout.dialog_publish_collection);

			dialog.findViewById(R.id.btn_publish_collection)
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// The flag is set before openSelectPhoto so the chosen mode is already
							// stored when the image result comes back.
							mIsIdentifiable = false;
							openSelectPhoto();
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.btn_publish_identify)
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							mIsIdentifiable = true;
							openSelectPhoto();
							dialog.dismiss();
						}
					});
			// Drafts skip photo selection and open the drafts screen directly.
			dialog.findViewById(R.id.btn_publish_draft).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							startCollectionDraftsActivity();
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							dialog.cancel();
						}
					});

			// Full-width and bottom-aligned so the dialog appears as a sheet along the bottom
			// edge.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(CollectionsActivity.this,
					CollectionDetailActivity.class);
			// The click position indexes mCollectionList directly, which is the same list the
			// adapter displays.
			intent.putExtra("id", mCollectionList.get(position).getCollection()
					.getId());

			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collections);
		if (savedInstanceState != null) {
			mImageUri = savedInstanceState.getString("image_uri", "");
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gardafen.android.UPDATE_COLLECTION");
		intentFilter.addAction("com.gardafen.android.DELETE_COLLECTION");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(mHandleMessageReceiver, intentFilter);

		ImageView btnPublish = (ImageView) findViewById(R.id.btn_publish);
		btnPublish.setOnClickListener(mBtnPublishOnClickListener);

		// This list is shared with the adapter; the finish callback mutates it in place, so it
		// must not be replaced with a new list.
		mCollectionList = new ArrayList<CollectionItem>();
		mCollectionAdapter = new CollectionAdapter(this, mCollectionList);

		mGridView = (LoadMoreStaggeredGridView) findViewById(R.id.grid_view);
		mGridView.setOnLoadMoreListener(mOnLoadMoreListener);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mGridView.setListAdapter(mCollectionAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_uri", mImageUri);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera result is read from mImageUri, stored when the camera was opened, while the
		// album result supplies its paths in the "images" extra.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_IMAGE_CAPTURE) {
			ArrayList<String> images = new ArrayList<String>();
			images.add(mImageUri);

			startCollectionPublishActivity(images);
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_PHOTO_LIBRARY) {
			ArrayList<String> images = data
					.getStringArrayListExtra("images");

			startCollectionPublishActivity(images);
		}
	}

	/**
	 * Each call sends a new request; whatever page it asked for, the response lands in
	 * mOnGetCollectionsFinishedListener.
	 */
	private void getCollections(int page) {
		GetCollectionsRequest request = new GetCollectionsRequest();
		request.setPage(page);
		request.setListener(mOnGetCollectionsFinishedListener);
		request.send(this);
	}

	private void openSelectPhoto() {
		final Dialog dialog = new Dialog(this, R.style.custom_animation_dialog);
		dialog.setContentView(R.layout.dialog_select_photo);

		// 拍照
		dialog.findViewById(R.id.btn_image_capture).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						openImageCapture();
						dialog.dismiss();
					}
				});

		// 从相册选取
		dialog.findViewById(R.id.btn_photo_library).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						openPhotoLibrary();
						dialog.dismiss();
					}
				});

		// 取消
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialog.cancel();
					}
				});

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	private void openImageCapture() {
		// Stored as soon as the camera is launched because onActivityResult needs this URI once
		// the camera returns.
		mImageUri = Scheme.wrap("file",
				ActivityHelper.openImageCapture(this, REQUEST_IMAGE_CAPTURE));
	}

	private void openPhotoLibrary() {
		Intent intent = new Intent(this, NativeAlbumSelectActivity.class);
		// Caps how many photos the album screen lets the user pick for one collection.
		intent.putExtra("max_photo_count", AppConstant.MAX_COLLECTION_PHOTO_COUNT);
		startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
	}

	private void startCollectionPublishActivity(ArrayList<String> images) {
		Intent intent = new Intent(this, CollectionPublishActivity.class);
		// Carries the plain or identifiable choice made in the publish dialog to the publish
		// screen.
		intent.putExtra("is_identifiable", mIsIdentifiable);
		intent.putStringArrayListExtra("images", images);

		startActivity(intent);
	}

	private void startCollectionDraftsActivity() {
		Intent intent = new Intent(this, CollectionDraftsActivity.class);

		startActivity(intent);
	}
}
