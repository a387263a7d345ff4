/*
 * Shows a paged list of followers of the user id passed in the intent, and opens a follower's
 * profile on tap. The first page loads through a runnable posted to the refresh layout.
 * Pull-to-refresh requests page 1, and load-more requests the page after mCurrentPage. The shared
 * finish listener replaces the list on page 1 and appends otherwise, then always clears the
 * load-more and refresh indicators. Tapped rows index mUserList, which is the list the adapter
 * shows.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.UserAdapter;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserItem;
import com.gardafen.android.request.GetUserFollowersRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserFollowersActivity extends BaseActivity {
    private String mUserId;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private UserAdapter mUserAdapter;
    private List<UserItem> mUserList;

    /**
     * Stays 0 until the first response. It is then set from the server's reported page, so
     * load-more always asks for the page after the last one received.
     */
    private int mCurrentPage = 0;

    /**
     * Posting defers the first load until after onCreate returns, and it shows the spinner before
     * the request goes out.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getUsers(1);
        }
    };

    private GetUserFollowersRequest.OnGetUserFollowersFinishedListener mOnGetUserFollowersFinishedListener =
            new GetUserFollowersRequest.OnGetUserFollowersFinishedListener() {
                @Override
                public void onGetUserFollowersFinished(Response response, Page page, List<UserItem> userList) {
                    if (response.isSuccess()) {
                        mCurrentPage = page.getCurrentPage();

                        // A page-1 result, from the first load or a refresh, replaces the list and
                        // invalidates the adapter. Any later page is appended with a change
                        // notification.
                        if (mCurrentPage == 1) {
                            mUserList.clear();
                            mUserList.addAll(userList);
                            mUserAdapter.notifyDataSetInvalidated();
                        }

                        else {
                            mUserList.addAll(userList);
                            mUserAdapter.notifyDataSetChanged();
                        }
                    }

                    else {
                        AppUtils.handleErrorResponse(UserFollowersActivity.this, response);
                    }

                    // Reached on both success and failure. A null page turns load-more off, and on
                    // failure mCurrentPage is left unchanged, so the next load-more retries the
                    // same page.
                    mListView.setHasMore(page != null && page.hasMore());
                    mListView.setLoadingMore(false);
                    mLayoutRefresh.setRefreshing(false);
                }
            };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getUsers(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            getUsers(mCurrentPage + 1);
        }
    };

    private ListView.OnItemClickListener mOnItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UserFollowersActivity.this, UserDetailActivity.class);
            // The position indexes mUserList directly. The follower's uid is sent as the "id"
            // extra, which UserDetailActivity reads as its user id.
            intent.putExtra("id", mUserList.get(position).getUser().getUid());
            startActivity(intent);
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
        setContentView(R.layout.activity_user_followers);

        mUserId = getIntent().getStringExtra("id");

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mUserList = new ArrayList<UserItem>();
        mUserAdapter = new UserAdapter(this, mUserList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mUserAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Builds a fresh request per call with a 1-based page number; the result always goes to
     * mOnGetUserFollowersFinishedListener.
     */
    private void getUsers(int page) {
        GetUserFollowersRequest request = new GetUserFollowersRequest(mUserId);
        request.setPage(page);
        request.setListener(mOnGetUserFollowersFinishedListener);
        request.send(this);
    }
}
