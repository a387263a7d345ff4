/*
 * Searches items by keyword and shows the results in a paged list. The first keyword comes from
 * the "keyword" extra and is also put in the edit box. An editor action takes a new keyword from
 * the box, and pull-to-refresh reloads page 1. Reaching the end of the list asks for the page
 * after mCurrentPage. One listener handles every response: page 1 replaces the list, any later
 * page is appended, and it also resets the load-more and refresh indicators.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.gardafen.android.R;
import com.gardafen.android.adapter.ChicAdapter;
import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetSearchChicsRequest;
import com.gardafen.android.request.GetSearchChicsRequest.OnGetSearchChicsFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class SearchChicsActivity extends BaseActivity {

    private String mKeyword;

    private List<ChicItem> mChicList;
    private ChicAdapter mChicAdapter;

    private EditText mEditContent;
    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;

    /**
     * Page number of the last successful response, 0 before any. A failed load does not change it,
     * so the next load-more asks for the same page again.
     */
    private int mCurrentPage = 0;

    /**
     * Shared by the first load and new searches; it shows the spinner and always restarts at page
     * 1.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getChics(1);
        }

    };

    private OnGetSearchChicsFinishedListener mOnGetSearchChicsFinishedListener = new OnGetSearchChicsFinishedListener() {

        @Override
        public void onGetSearchChicsFinished(Response response, Page page, List<ChicItem> chicList) {
            if (response.isSuccess()) {
                // Replace or append depends on the page number the server returns, not the one
                // requested. Example: with mCurrentPage 2, load-more requests page 3, and a
                // response for page 3 is appended.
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
                AppUtils.handleErrorResponse(SearchChicsActivity.this, response);
            }
            // A response without a page turns load-more off, so a failure that returns no page
            // stops further automatic paging until the next refresh.
            mListView.setHasMore((page == null) ? false : page.hasMore());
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

    /**
     * Requests the page after the last successful one.
     */
    private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getChics(mCurrentPage + 1);
        }

    };

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    /**
     * Any editor action, whatever its id, starts a new search; returning true marks the action as
     * handled.
     */
    private OnEditorActionListener mOnEditorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            mKeyword = mEditContent.getText().toString().trim();
            AppUtils.hideSoftInput(SearchChicsActivity.this);
            // Posted so that the spinner and the page-1 request use the keyword that was just
            // read.
            mLayoutRefresh.post(mInitDataRunnable);
            mEditContent.clearFocus();
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chics);
        // Keeps the soft keyboard closed on entry even though the edit box starts filled with the
        // keyword.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mKeyword = getIntent().getStringExtra("keyword");

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContent.setOnEditorActionListener(mOnEditorActionListener);
        mEditContent.setText(mKeyword);

        mChicList = new ArrayList<ChicItem>();
        mChicAdapter = new ChicAdapter(this, mChicList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setAdapter(mChicAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Every request carries the keyword in force when it is sent, so a refresh or load-more after
     * a new search uses the new keyword.
     */
    private void getChics(int page) {
        GetSearchChicsRequest getSearchChicsRequest = new GetSearchChicsRequest();
        getSearchChicsRequest.setKeyword(mKeyword);
        getSearchChicsRequest.setPage(page);
        getSearchChicsRequest.setListener(mOnGetSearchChicsFinishedListener);
        getSearchChicsRequest.send(this);
    }

}
