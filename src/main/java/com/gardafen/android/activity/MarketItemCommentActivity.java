/*
 * Shows the comments for one market item in a paged list, with pull-to-refresh, load-more, and a
 * header that holds star icons and the average score. The first load, the refresh gesture and the
 * load-more trigger all go through getMarketItemComments, which sends a request for a given page.
 * Its single listener either replaces the shared comment list (page 1) or appends to it, then
 * redraws the stars and score text. It then resets the has-more, loading-more and refreshing
 * states, whether or not the request succeeded.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.GoodsCommentAdapter;
import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetMarketItemCommentsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MarketItemCommentActivity extends BaseActivity {

    /**
     * Item id read from the intent extra "id", 0 when absent; sent with every request.
     */
    private int mGoodsId;
    /**
     * Last page number reported by a successful response; load-more asks for one past it, so it
     * starts at 0 and only advances when a response arrives.
     */
    private int mCurrentPage = 0;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    private GoodsCommentAdapter mCommentAdapter;

    /**
     * Backing list shared with the adapter; the listener edits it in place and then notifies the
     * adapter.
     */
    private List<Comment> mCommentList;

    private LinearLayout mLayoutScore;
    private TextView mTxtScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_item_comment);

        mGoodsId = getIntent().getIntExtra("id", 0);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mCommentList = new ArrayList<>();
        mCommentAdapter = new GoodsCommentAdapter(this, mCommentList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);

        // Inflated against the list for layout params but not attached; addHeaderView with
        // isSelectable false keeps the header out of item clicks.
        View layoutMarketScore = getLayoutInflater().inflate(R.layout.layout_market_item_score, mListView, false);
        mLayoutScore = (LinearLayout) layoutMarketScore.findViewById(R.id.layout_score);
        mTxtScore = (TextView) layoutMarketScore.findViewById(R.id.txt_score);

        mListView.addHeaderView(layoutMarketScore, null, false);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mCommentAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posting queues the first load to run after onCreate returns, rather than starting it
        // inline.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getMarketItemComments(1);
        }

    };

    /**
     * Builds a fresh request per call; pages are 1-based, since the first load and refresh both
     * pass 1.
     */
    private void getMarketItemComments(int page) {
        GetMarketItemCommentsRequest getMarketItemCommentsRequest = new GetMarketItemCommentsRequest(mGoodsId);
        getMarketItemCommentsRequest.setPage(page);
        getMarketItemCommentsRequest.setListener(mOnGetMarketItemCommentsFinishedListener);
        getMarketItemCommentsRequest.send(this);
    }

    private GetMarketItemCommentsRequest.OnGetMarketItemCommentsFinishedListener mOnGetMarketItemCommentsFinishedListener = new GetMarketItemCommentsRequest.OnGetMarketItemCommentsFinishedListener() {

        @Override
        public void onGetMarketItemCommentsFinished(Response response, Page page, List<Comment> comments, double avgGrade) {
            if (response.isSuccess()) {
                // The page number from the response, not the one requested, decides whether to
                // replace or append.
                mCurrentPage = page.getCurrentPage();

                // Page 1 means a first load or a refresh, so old comments are dropped and the list
                // is fully rebuilt; later pages only extend it.
                if (mCurrentPage == 1) {
                    mCommentList.clear();
                    mCommentList.addAll(comments);
                    mCommentAdapter.notifyDataSetInvalidated();
                } else {
                    mCommentList.addAll(comments);
                    mCommentAdapter.notifyDataSetChanged();
                }

                //設定星星
                for (int i = 0; i < mLayoutScore.getChildCount(); i++) {
                    // Star i is lit when i < avgGrade, so fractions round up: with avgGrade 3.2,
                    // stars 0 to 3 satisfy the test and four stars light.
                    mLayoutScore.getChildAt(i).setSelected(i < avgGrade);
                }

                //設定分數
                mTxtScore.setText(getString(R.string.score_unit, avgGrade));
            } else {
                AppUtils.handleErrorResponse(MarketItemCommentActivity.this, response);
            }

            // Runs after success and failure alike, so the footer and spinner are always reset;
            // has-more is false when no page came back.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getMarketItemComments(1);
        }

    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Requests the page after the last one received.
            getMarketItemComments(mCurrentPage + 1);
        }

    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
        }

    };

}
