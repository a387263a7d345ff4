/*
 * Shows the user's favorite collections in a staggered grid with pull-to-refresh and load-more,
 * and opens a collection's detail screen on tap. The grid's adapter is built on mCollectionList,
 * which the request listener fills, so the list is changed before the adapter is notified. First
 * load (posted from onCreate), refresh and load-more all go through getCollections and end in one
 * listener. That listener replaces the list for page 1, appends for later pages, and then resets
 * the grid's has-more and loading state and the refresh indicator.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.CollectionAdapter;
import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetFavoritesCollectionsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesCollectionsActivity extends BaseActivity {

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreStaggeredGridView mGridView;

	private List<CollectionItem> mCollectionList;
	private CollectionAdapter mCollectionAdapter;

	/**
	 * Holds the last page confirmed by a successful response; load-more asks for this plus one, so
	 * after page 2 arrives the next request is for page 3.
	 */
	private int mCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorites_collections);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mCollectionList = new ArrayList<CollectionItem>();
		mCollectionAdapter = new CollectionAdapter(this, mCollectionList);

		mGridView = (LoadMoreStaggeredGridView) findViewById(R.id.grid_view);
		mGridView.setOnLoadMoreListener(mOnLoadMoreListener);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mGridView.setListAdapter(mCollectionAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		// The runnable is a field initialized with the instance, so it is already non-null here
		// even though it is declared below.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getCollections(1);
		}
	};

	private void getCollections(int page) {
		GetFavoritesCollectionsRequest getFavoritesCollectionsRequest = new GetFavoritesCollectionsRequest();
		getFavoritesCollectionsRequest.setPage(page);
		getFavoritesCollectionsRequest.setListener(mOnGetFavoritesCollectionsFinishedListener);
		getFavoritesCollectionsRequest.send(this);
	}

	private GetFavoritesCollectionsRequest.OnGetFavoritesCollectionsFinishedListener mOnGetFavoritesCollectionsFinishedListener = new GetFavoritesCollectionsRequest.OnGetFavoritesCollectionsFinishedListener() {

		@Override
		public void onGetFavoritesCollectionsFinished(Response response, Page page, List<CollectionItem> list) {
			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();

				// Page 1 means a first load or a refresh, so old entries are dropped and the
				// adapter is invalidated; later pages are appended and the adapter is only told
				// that its data changed.
				if (mCurrentPage == 1) {
					mCollectionList.clear();
					mCollectionList.addAll(list);
					mCollectionAdapter.notifyDataSetInvalidated();
				} else {
					mCollectionList.addAll(list);
					mCollectionAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(FavoritesCollectionsActivity.this, response);
			}

			// Reached after both branches, so a failed load still clears the loading flag and
			// stops the refresh indicator; a null page leaves has-more false.
			mGridView.setHasMore(page != null && page.hasMore());
			mGridView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			getCollections(1);
		}
	};

	private LoadMoreStaggeredGridView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreStaggeredGridView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			getCollections(mCurrentPage + 1);
		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(FavoritesCollectionsActivity.this, CollectionDetailActivity.class);
			// Relies on position indexing mCollectionList directly; the detail screen receives the
			// collection's id under the key "id".
			intent.putExtra("id", mCollectionList.get(position).getCollection().getId());
			startActivity(intent);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
