/*
 * Shows a paged list of chic items for the user whose id arrives in the "id" extra. A runnable
 * posted in onCreate requests page 1, and pull-to-refresh does the same; reaching the end of the
 * list requests mCurrentPage + 1. Every GetUserChicsRequest carries mUserId. One finished listener
 * fills mChicList, replacing it for page 1 and appending otherwise, then clears the load-more and
 * refresh states.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.ChicAdapter;
import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserChicsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserChicsActivity extends BaseActivity {
    private ChicAdapter mChicAdapter;
    private List<ChicItem> mChicList;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * Read once in onCreate and reused by every request, so all pages belong to the same user.
     */
    private String mUserId;
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chics);

        mUserId = getIntent().getStringExtra("id");

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mChicList = new ArrayList<>();
        // The listener changes this same list object in place and never reassigns it, so the
        // reference given to the adapter stays current.
        mChicAdapter = new ChicAdapter(this, mChicList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mChicAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // Deferred until the layout is attached, so the spinner can show during the first load.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getChics(1);
        }
    };

    private void getChics(int currentPage) {
        GetUserChicsRequest getUserChicsRequest = new GetUserChicsRequest(mUserId);
        getUserChicsRequest.setPage(currentPage);
        getUserChicsRequest.setListener(mOnGetUserChicsFinishedListener);
        getUserChicsRequest.send(this);
    }

    private GetUserChicsRequest.OnGetUserChicsFinishedListener mOnGetUserChicsFinishedListener = new GetUserChicsRequest.OnGetUserChicsFinishedListener() {
        @Override
        public void onGetUserChicsFinished(Response response, Page page, List<ChicItem> chicList) {
            if (response.isSuccess()) {
                // Example: after pages 1 and 2 have loaded, mCurrentPage is 2 and the next
                // load-more requests page 3. A refresh brings back page 1, which clears the list
                // and invalidates the adapter.
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mChicList.clear();
                    mChicList.addAll(chicList);
                    mChicAdapter.notifyDataSetInvalidated();
                } else {
                    mChicList.addAll(chicList);
                    mChicAdapter.notifyDataSetChanged();
                }
            } else {
                // On error the rows and mCurrentPage stay unchanged, so a retry asks for the same
                // page.
                AppUtils.handleErrorResponse(UserChicsActivity.this, response);
            }

            // Reset on every outcome so both spinners stop; a missing Page turns off further
            // loading.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getChics(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            getChics(mCurrentPage + 1);
        }
    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
