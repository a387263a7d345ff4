/*
 * Shows a pull-to-refresh list of ChicItem entries fetched page by page with
 * GetMarketChicsRequest. onCreate binds the adapter to mChicList and posts a first load of page 1.
 * A swipe reloads page 1, and reaching the end of the LoadMoreListView asks for mCurrentPage + 1.
 * Every reply goes to one shared listener, which replaces the list on page 1, appends on later
 * pages, and then resets the loading and refreshing indicators.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.ChicAdapter;
import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetMarketChicsRequest;
import com.gardafen.android.request.GetMarketChicsRequest.OnGetMarketChicsFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MarketChicsActivity extends BaseActivity {

    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;

    private List<ChicItem> mChicList;
    private ChicAdapter mChicAdapter;

    /**
     * Last page number confirmed by a successful reply; it is 0 before any, so a load-more at that
     * point asks for page 1.
     */
    private int mCurrentPage = 0;

    /**
     * Run through post from onCreate, so it executes after onCreate returns; it shows the spinner
     * and then requests page 1.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getChics(1);
        }

    };

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private OnGetMarketChicsFinishedListener mOnGetMarketChicsFinishedListener = new OnGetMarketChicsFinishedListener() {

        @Override
        public void onGetMarketChicsFinished(Response response, Page page, List<ChicItem> chics) {
            if (response.isSuccess()) {
                // The page number is taken from the reply, not from the request, so any reply for
                // page 1 clears the list, e.g. a swipe refresh after three loaded pages leaves
                // only the fresh first page.
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mChicList.clear();
                    mChicList.addAll(chics);
                    mChicAdapter.notifyDataSetInvalidated();
                }
                else {
                    mChicList.addAll(chics);
                    mChicAdapter.notifyDataSetChanged();
                }
            }
            else {
                AppUtils.handleErrorResponse(MarketChicsActivity.this, response);
            }
            // Reached on failure too, so both indicators are reset whatever the outcome; a failed
            // reply with no page turns further loading off.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            getChics(1);
        }

    };

    private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getChics(mCurrentPage + 1);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_chics);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mChicList = new ArrayList<ChicItem>();
        mChicAdapter = new ChicAdapter(this, mChicList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mChicAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private void getChics(int page) {
        GetMarketChicsRequest request = new GetMarketChicsRequest();
        request.setPage(page);
        request.setListener(mOnGetMarketChicsFinishedListener);
        request.send(this);
    }

}
