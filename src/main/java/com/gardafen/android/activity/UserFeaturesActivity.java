/*
 * Shows a paged list of features for the user id passed in the intent. The first page loads
 * through a runnable posted to the refresh layout. Pull-to-refresh requests page 1, and load-more
 * requests the page after mCurrentPage. One finish listener serves all three: it replaces the list
 * on page 1 and appends otherwise, then clears the load-more and refresh indicators on success and
 * on failure alike.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.FeatureAdapter;
import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserFeaturesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserFeaturesActivity extends BaseActivity {
    private String mUserId;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private FeatureAdapter mFeatureAdapter;
    private List<FeatureItem> mFeatureList;

    /**
     * Stays 0 until the first response. It is then taken from the server's page rather than the
     * requested one, so after page 2 arrives, load-more asks for 3.
     */
    private int mCurrentPage = 0;

    /**
     * Posting defers the first load until after onCreate returns, and it turns the spinner on
     * before the request is sent.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getFeatures(1);
        }
    };

    private GetUserFeaturesRequest.OnGetUserFeaturesFinishedListener mOnGetUserFeaturesFinishedListener =
            new GetUserFeaturesRequest.OnGetUserFeaturesFinishedListener() {
                @Override
                public void onGetUserFeaturesFinished(Response response, Page page, List<FeatureItem> featureList) {
                    if (response.isSuccess()) {
                        mCurrentPage = page.getCurrentPage();

                        // Page 1 means a fresh load from the initial run or a pull-to-refresh, so
                        // old items are discarded and the adapter is invalidated. Later pages only
                        // append and notify a change.
                        if (mCurrentPage == 1) {
                            mFeatureList.clear();
                            mFeatureList.addAll(featureList);
                            mFeatureAdapter.notifyDataSetInvalidated();
                        }

                        else {
                            mFeatureList.addAll(featureList);
                            mFeatureAdapter.notifyDataSetChanged();
                        }
                    }

                    else {
                        AppUtils.handleErrorResponse(UserFeaturesActivity.this, response);
                    }

                    // This runs after failures too. A null page gives false, which stops further
                    // load-more calls, and on failure mCurrentPage keeps its previous value.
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

    private Button.OnClickListener mBtnBackOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_features);

        mUserId = getIntent().getStringExtra("id");

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mFeatureList = new ArrayList<FeatureItem>();
        mFeatureAdapter = new FeatureAdapter(this, mFeatureList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mFeatureAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Builds a new request for every call, with a 1-based page number; every result goes to the
     * shared finish listener.
     */
    private void getFeatures(int page) {
        GetUserFeaturesRequest request = new GetUserFeaturesRequest(mUserId);
        request.setPage(page);
        request.setListener(mOnGetUserFeaturesFinishedListener);
        request.send(this);
    }
}
