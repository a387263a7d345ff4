/*
 * Lists the followers of a given user in a paged list with pull-to-refresh and load-more. The user
 * id comes from the "id" argument and is sent with each request. The first page is fetched when
 * the view is attached and on every refresh, and load-more asks for the page after the last one
 * reported. The finish listener replaces rows on page 1, appends them otherwise, and stops the
 * indicators either way.
 */
package com.gardafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gardafen.android.R;
import com.gardafen.android.activity.UserDetailActivity;
import com.gardafen.android.adapter.UserAdapter;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserItem;
import com.gardafen.android.request.GetUserFollowersRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.ViewUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserFollowersFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private String mUserId;
    /**
     * Page number from the last successful response; 0 before any response has arrived.
     */
    private int mCurrentPage = 0;

    private List<UserItem> mUserList;
    private UserAdapter mUserAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an "id" argument; it keys every followers request.
        mUserId = getArguments().getString("id");
    }

    @Override
    public boolean isReadyForPullStart() {
        // Both pull checks read mListView, which stays null until onInitView has run.
        return ViewUtils.isReadyForPullStart(mListView);
    }

    @Override
    public boolean isReadyForPullEnd() {
        return ViewUtils.isReadyForPullEnd(mListView);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_followers,
                container, false);

        mUserList = new ArrayList<UserItem>();
        mUserAdapter = new UserAdapter(getActivity(), mUserList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mUserAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted so the first fetch runs after the view is attached, with the spinner turned on by
        // hand.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    private void getUsers(int page) {
        GetUserFollowersRequest request = new GetUserFollowersRequest(mUserId);
        request.setPage(page);
        request.setListener(mOnGetUserFollowersFinishedListener);
        request.send(getActivity());
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getUsers(1);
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
            // Example: after pages 1 to 3 have loaded, mCurrentPage is 3 and this fetches page 4.
            getUsers(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            // Opens the tapped user's profile, passing the uid under "id"; position indexes
            // mUserList directly.
            intent.putExtra("id", mUserList.get(position).getUser().getUid());
            startActivity(intent);
        }
    };

    private GetUserFollowersRequest.OnGetUserFollowersFinishedListener mOnGetUserFollowersFinishedListener = new GetUserFollowersRequest.OnGetUserFollowersFinishedListener() {
        @Override
        public void onGetUserFollowersFinished(Response response, Page page, List<UserItem> userList) {
            if (response.isSuccess()) {
                // Success assumes page is non-null. The server's page number, not the requested
                // one, decides between replacing and appending.
                mCurrentPage = page.getCurrentPage();
                if (mCurrentPage == 1) {
                    mUserList.clear();
                    mUserList.addAll(userList);
                    mUserAdapter.notifyDataSetInvalidated();
                } else {
                    mUserList.addAll(userList);
                    mUserAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            // Shared by both branches, so a failed request still stops the spinner and the
            // load-more footer. Missing page data disables further loading.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };
}
