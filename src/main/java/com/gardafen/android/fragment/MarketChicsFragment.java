/*
 * Shows a paged list of market chic items with pull-to-refresh and load-more. Page 1 is requested
 * once after the view is created and again on each pull-down, and later pages come from load-more.
 * Every request goes through getChics and reports back to one listener, which replaces the list
 * for page 1 and appends to it for any other page. mCurrentPage holds the last page the server
 * confirmed, and load-more adds one to it.
 */
package com.gardafen.android.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardafen.android.R;
import com.gardafen.android.adapter.ChicAdapter;
import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetMarketChicsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MarketChicsFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private ChicAdapter mChicAdapter;
    private List<ChicItem> mChicList;
    /**
     * Stays 0 until the first successful response; it is taken from the response's page, not from
     * the page that was requested.
     */
    private int mCurrentPage;

    public MarketChicsFragment() {
        mCurrentPage = 0;
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getChics(1);
        }
    };

    private GetMarketChicsRequest.OnGetMarketChicsFinishedListener mOnGetMarketChicsFinishedListener = new GetMarketChicsRequest.OnGetMarketChicsFinishedListener() {

        @Override
        public void onGetMarketChicsFinished(Response response, Page page, List<ChicItem> chicList) {
            if (response.isSuccess()) {
                // page is read without a null check on success. Example: after pages 1 and 2,
                // mCurrentPage is 2, so load-more asks for 3, while a pull-down asks for 1, which
                // clears and refills the list.
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mChicList.clear();
                    mChicList.addAll(chicList);
                    // A reload replaces the whole content, so the adapter is invalidated; appended
                    // pages only call notifyDataSetChanged.
                    mChicAdapter.notifyDataSetInvalidated();
                } else {
                    mChicList.addAll(chicList);
                    mChicAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            // These three lines run on success and on failure alike, so both spinners always stop;
            // a null page turns load-more off.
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

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_market_chics, container, false);

        // The adapter is built over this list object, which the listener then edits in place with
        // clear and addAll rather than replacing.
        mChicList = new ArrayList<ChicItem>();
        mChicAdapter = new ChicAdapter(getActivity(), mChicList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mChicAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posting defers the first load to the UI thread's queue, after the refresh layout is set
        // up, so its spinner shows while page 1 loads.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * Each call sends a new request for this page to the shared listener; the page number in the
     * response, not this argument, decides whether the list is replaced or appended.
     */
    private void getChics(int page) {
        GetMarketChicsRequest getMarketChicsRequest = new GetMarketChicsRequest();
        getMarketChicsRequest.setPage(page);
        getMarketChicsRequest.setListener(mOnGetMarketChicsFinishedListener);
        getMarketChicsRequest.send(getActivity());
    }
}
