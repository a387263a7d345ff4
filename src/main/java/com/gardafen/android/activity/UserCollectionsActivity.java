/*
 * Shows a user's collections in a staggered grid that loads page by page; the user id comes from
 * the "id" extra. Page 1 is requested by a runnable posted in onCreate and again on
 * pull-to-refresh, and reaching the end of the grid requests mCurrentPage + 1. One finished
 * listener replaces or extends mCollectionList, the list handed to CollectionAdapter, and then
 * resets the grid's load-more flags and the refresh spinner. Tapping a cell opens
 * CollectionDetailActivity with that collection's id.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.CollectionAdapter;
import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserCollectionsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionsActivity extends BaseActivity {
    private List<CollectionItem> mCollectionList;
    private CollectionAdapter mCollectionAdapter;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreStaggeredGridView mGridView;

    /**
     * Taken from the intent once and sent with every page request.
     */
    private String mUserId;
    /**
     * Holds the last page confirmed by the server; it stays 0 until the first successful response.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collections);

        mUserId = getIntent().getStringExtra("id");

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mCollectionList = new ArrayList<>();
        // The listener changes this same list object in place, so the adapter and the click
        // handler see the same rows.
        mCollectionAdapter = new CollectionAdapter(this, mCollectionList);

        mGridView = (LoadMoreStaggeredGridView) findViewById(R.id.grid_view);
        mGridView.setOnLoadMoreListener(mOnLoadMoreListener);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setListAdapter(mCollectionAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // Posting waits for the layout to attach, so the refresh spinner can be shown for the
        // first load.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getCollections(1);
        }
    };

    private void getCollections(int currentPage) {
        GetUserCollectionsRequest getUserCollectionsRequest = new GetUserCollectionsRequest(mUserId);
        getUserCollectionsRequest.setPage(currentPage);
        getUserCollectionsRequest.setListener(mOnGetUserCollectionsFinishedListener);
        getUserCollectionsRequest.send(this);
    }

    private GetUserCollectionsRequest.OnGetUserCollectionsFinishedListener mOnGetUserCollectionsFinishedListener = new GetUserCollectionsRequest.OnGetUserCollectionsFinishedListener() {
        @Override
        public void onGetUserCollectionsFinished(Response response, Page page, List<CollectionItem> collectionList) {
            if (response.isSuccess()) {
                // The page number comes from the response. Page 1 means a first load or a refresh,
                // so the list is cleared before adding the rows.
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mCollectionList.clear();
                    mCollectionList.addAll(collectionList);
                    // A full reload invalidates the adapter, while appended pages below only
                    // signal a change.
                    mCollectionAdapter.notifyDataSetInvalidated();
                } else {
                    mCollectionList.addAll(collectionList);
                    mCollectionAdapter.notifyDataSetChanged();
                }
            } else {
                // On failure, mCollectionList and mCurrentPage are left as they were.
                AppUtils.handleErrorResponse(UserCollectionsActivity.this, response);
            }

            // Runs whatever the outcome so the grid stops its loading state. A missing Page
            // disables further loading.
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
            // Example: with mCurrentPage at 2, this asks for page 3.
            getCollections(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UserCollectionsActivity.this, CollectionDetailActivity.class);
            // The position is used as an index into mCollectionList, which holds rows in the order
            // the pages arrived. The collection id nested inside the item is sent to the detail
            // screen under "id".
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
}
