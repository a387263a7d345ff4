/*
 * Shows a paged list of market feature items that the user can pull to refresh and scroll to
 * extend. The first load is posted once after the view is built, pull-down reloads page 1, and
 * load-more asks for the page after mCurrentPage. All three paths call getFeatures, and every
 * response reaches one listener, which replaces the list when the server returns page 1 and
 * appends to it for any later page. The list, its adapter and both widgets are set up in
 * onInitView, before any request can finish.
 */
package com.gardafen.android.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardafen.android.R;
import com.gardafen.android.adapter.FeatureAdapter;
import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetMarketFeaturesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MarketFeaturesFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private FeatureAdapter mFeatureAdapter;
    private List<FeatureItem> mFeatureList;
    /**
     * Stays 0 until the first successful response, then holds the page number the server reported,
     * which load-more adds one to.
     */
    private int mCurrentPage;

    public MarketFeaturesFragment() {
        mCurrentPage = 0;
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getFeatures(1);
        }
    };

    private GetMarketFeaturesRequest.OnGetMarketFeaturesFinishedListener mOnGetMarketFeaturesFinishedListener = new GetMarketFeaturesRequest.OnGetMarketFeaturesFinishedListener() {

        @Override
        public void onGetMarketFeaturesFinished(Response response, Page page, List<FeatureItem> featureList) {
            if (response.isSuccess()) {
                // On success page is used without a null check. Example: with pages 1 to 3 loaded,
                // mCurrentPage is 3 and load-more requests 4, while a pull-down requests 1 and the
                // list is cleared before page 1 is added.
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mFeatureList.clear();
                    mFeatureList.addAll(featureList);
                    // The full replace invalidates the adapter, while an appended page only
                    // signals that the data changed.
                    mFeatureAdapter.notifyDataSetInvalidated();
                } else {
                    mFeatureList.addAll(featureList);
                    mFeatureAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            // Runs whatever the outcome, so the refresh and load-more indicators are always reset;
            // when there is no page, load-more is switched off.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getFeatures(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getFeatures(mCurrentPage + 1);
        }
    };

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_market_features, container, false);

        // The adapter is built over this same list, which the listener clears and refills in place
        // instead of assigning a new list.
        mFeatureList = new ArrayList<FeatureItem>();
        mFeatureAdapter = new FeatureAdapter(getActivity(), mFeatureList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mFeatureAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // The post queues the first load on the UI thread after setup, so the refresh spinner is
        // visible while page 1 loads.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * Builds a fresh request for the given page on each call; which branch the listener takes
     * depends on the page number the response reports, not on this argument.
     */
    private void getFeatures(int page) {
        GetMarketFeaturesRequest getMarketFeaturesRequest = new GetMarketFeaturesRequest();
        getMarketFeaturesRequest.setPage(page);
        getMarketFeaturesRequest.setListener(mOnGetMarketFeaturesFinishedListener);
        getMarketFeaturesRequest.send(getActivity());
    }
}
