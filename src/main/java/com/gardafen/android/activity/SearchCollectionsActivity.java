/*
 * Shows a paged, searchable grid of collections for the keyword passed in the launching intent's
 * "keyword" extra. Every fetch goes through getCollections, which sends one request carrying a
 * page number and the current mKeyword. The shared finished-listener then either replaces the list
 * (page 1) or appends to it, and resets the grid's load-more state and the refresh spinner. The
 * first load, pull-to-refresh and a new search from the text box all ask for page 1, while
 * scrolling to the end asks for mCurrentPage + 1.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.CollectionAdapter;
import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetSearchCollectionsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class SearchCollectionsActivity extends BaseActivity {
	private String mKeyword;
	/**
	 * Created once in onCreate and handed to the adapter; the finished-listener only clears and
	 * adds to this same list object.
	 */
	private List<CollectionItem> mCollectionList;
	private CollectionAdapter mCollectionAdapter;
	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreStaggeredGridView mGridView;
	/**
	 * Page number of the last successful response, 0 until one arrives. Load-more asks for one
	 * past it, so after page 2 it requests page 3; a failed response leaves it unchanged, so the
	 * next load-more asks for the same page again.
	 */
	private int mCurrentPage = 0;
	private EditText mEditContent;

	/**
	 * Starts a fresh page-1 load with the spinner shown. It is posted to mLayoutRefresh rather
	 * than called directly, so it runs from the view's message queue after the current callback
	 * (onCreate or the editor action) has returned.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getCollections(1);
		}
	};

	private GetSearchCollectionsRequest.OnGetSearchCollectionsFinishedListener mOnGetSearchCollectionsFinishedListener = new GetSearchCollectionsRequest.OnGetSearchCollectionsFinishedListener() {
		@Override
		public void onGetSearchCollectionsFinished(Response response, Page page, List<CollectionItem> collectionList) {
			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();
				// Page 1 means a first load, refresh or new search, so old results are dropped and
				// the adapter invalidated; any later page is appended to what is already shown.
				if (mCurrentPage == 1) {
					mCollectionList.clear();
					mCollectionList.addAll(collectionList);
					mCollectionAdapter.notifyDataSetInvalidated();
				} else {
					mCollectionList.addAll(collectionList);
					mCollectionAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(SearchCollectionsActivity.this, response);
			}
			// These run on success and failure alike, so a failed request still stops the spinner
			// and the load-more indicator; a null page turns further load-more off.
			mGridView.setHasMore(page != null && page.hasMore());
			mGridView.setLoadingMore(false);
			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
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

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SearchCollectionsActivity.this, CollectionDetailActivity.class);
			// position is used directly as an index into mCollectionList, so it relies on the
			// grid's item positions matching the list.
			intent.putExtra("id", mCollectionList.get(position).getCollection().getId());
			startActivity(intent);
		}
	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any editor action, whatever its actionId, starts a new search with the trimmed text;
			// returning true marks the action as handled.
			mKeyword = mEditContent.getText().toString().trim();
			AppUtils.hideSoftInput(SearchCollectionsActivity.this);
			mLayoutRefresh.post(mInitDataRunnable);
			mEditContent.clearFocus();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_collections);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The keyword is used both as the first query and as the initial text of the search box.
		mKeyword = getIntent().getStringExtra("keyword");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);
		mEditContent.setText(mKeyword);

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

	/**
	 * Each call builds a new request for the given page with whatever mKeyword holds at that
	 * moment; results come back through mOnGetSearchCollectionsFinishedListener.
	 */
	private void getCollections(int page) {
		GetSearchCollectionsRequest getSearchCollectionsRequest = new GetSearchCollectionsRequest();
		getSearchCollectionsRequest.setPage(page);
		getSearchCollectionsRequest.setKeyword(mKeyword);
		getSearchCollectionsRequest.setListener(mOnGetSearchCollectionsFinishedListener);
		getSearchCollectionsRequest.send(this);
	}
}
