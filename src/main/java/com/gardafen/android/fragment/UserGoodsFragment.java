/*
 * Shows a paged list of the goods belonging to one user, refreshed by pulling down and extended by
 * load-more. onInitView wires the list, adapter and refresh layout and posts the first page-1
 * load. getItems sends a GetUserItemsRequest for one page, and every result goes to a single
 * listener. That listener replaces mGoodsList on page 1, appends on later pages and clears the
 * loading indicators. mGoodsList is the adapter's own backing list, so it is changed in place.
 */
package com.gardafen.android.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsAdapter;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserItemsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.ViewUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserGoodsFragment extends BaseFragment {

    private String mUserId;

    private GoodsAdapter mGoodsAdapter;

    private List<GoodsItem> mGoodsList;

    private SwipeRefreshLayout mLayoutRefresh;

    private LoadMoreListView mListView;

    /**
     * Page number from the last successful response; load-more requests the next one, and a
     * failure leaves it unchanged so the same page is asked for again.
     */
    private int mCurrentPage = 0;

    /**
     * Runs after onInitView returns because it is posted to mLayoutRefresh; it shows the spinner
     * before the first request goes out.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getItems(1);
        }
    };

    private GetUserItemsRequest.OnGetUserItemsFinishedListener mOnGetUserItemsFinishedListener = new GetUserItemsRequest.OnGetUserItemsFinishedListener() {
        @Override
        public void onGetUserItemsFinished(Response response, Page page, List<GoodsItem> goodsList) {
            // Example: a refresh returns page 1, so the old goods are dropped; a load-more after
            // it returns page 2, whose goods are appended after them.
            if (response.isSuccess()) {
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mGoodsList.clear();
                    mGoodsList.addAll(goodsList);
                    mGoodsAdapter.notifyDataSetInvalidated();
                } else {
                    mGoodsList.addAll(goodsList);
                    mGoodsAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            // page may be null when the request fails, and load-more is then switched off; the
            // spinner and load-more state are reset in every case.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getItems(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            getItems(mCurrentPage + 1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle carrying the owner's id under "id"; the id is fixed for the
        // fragment's life.
        mUserId = getArguments().getString("id");
    }

    @Override
    public boolean isReadyForPullStart() {
        return ViewUtils.isReadyForPullStart(mListView);
    }

    @Override
    public boolean isReadyForPullEnd() {
        return ViewUtils.isReadyForPullEnd(mListView);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_goods, container, false);

        // Rebuilt each time the view is created, so earlier results are dropped and reloaded by
        // mInitDataRunnable.
        mGoodsList = new ArrayList<GoodsItem>();
        mGoodsAdapter = new GoodsAdapter(getActivity(), mGoodsList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mGoodsAdapter);
        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * A fresh request is built for each page and reports to the shared listener, which decides
     * from the returned page whether to replace or append.
     */
    private void getItems(int currentPage) {
        GetUserItemsRequest getUserItemsRequest = new GetUserItemsRequest(mUserId);
        getUserItemsRequest.setPage(currentPage);
        getUserItemsRequest.setListener(mOnGetUserItemsFinishedListener);
        getUserItemsRequest.send(getActivity());
    }

}
