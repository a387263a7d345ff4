/*
 * Shows a paged list of the users that one user follows, with pull-to-refresh and load-more.
 * onInitView builds the list and adapter and posts a first load of page 1. Refresh asks for page 1
 * again, and load-more asks for the page after mCurrentPage. Every request reports to one
 * listener, which replaces or extends mUserList and resets the loading indicators. mUserList is
 * shared with UserAdapter, so it is edited in place and the adapter is then notified; a tap opens
 * UserDetailActivity for the tapped user.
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
import com.gardafen.android.request.GetUserFollowingsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.ViewUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserFollowingsFragment extends BaseFragment {

    private String mUserId;

    private UserAdapter mUserAdapter;

    private List<UserItem> mUserList;

    private SwipeRefreshLayout mLayoutRefresh;

    private LoadMoreListView mListView;

    /**
     * Last page number the server confirmed; it is 0 until the first success, so a load-more
     * before any result would ask for page 1.
     */
    private int mCurrentPage = 0;

    /**
     * Posted to mLayoutRefresh rather than run from onInitView, so the spinner and first request
     * start on the UI thread after the view hierarchy has been returned.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getUsers(1);
        }
    };

    private GetUserFollowingsRequest.OnGetUserFollowingsFinishedListener mOnGetUserFollowingsFinishedListener = new GetUserFollowingsRequest.OnGetUserFollowingsFinishedListener() {
        @Override
        public void onGetUserFollowingsFinished(Response response, Page page, List<UserItem> userList) {
            // Page 1 means a fresh load, so the list is replaced and the adapter invalidated; any
            // later page is appended. Example: with page 2 loaded, a load-more fetches page 3 and
            // its users follow the existing ones.
            if (response.isSuccess()) {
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
                // mCurrentPage is left unchanged here, so the next load-more asks for the same
                // page again.
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            // page can be null on a failed response, and the list then stops offering more. Both
            // indicators are cleared whatever the outcome, so a failed request does not leave a
            // spinner running.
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
            // Example: after page 3 has been loaded this requests page 4.
            getUsers(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            // position indexes mUserList directly; the uid is passed to the detail screen under
            // the key "id", the same key this fragment reads its own user from.
            intent.putExtra("id", mUserList.get(position).getUser().getUid());
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle holding the user id under "id";
        // without arguments getArguments() returns null and this line throws.
        mUserId = getArguments().getString("id");
    }

    @Override
    public boolean isReadyForPullStart() {
        // Both pull checks are answered from mListView's state through ViewUtils, so they depend
        // on onInitView having set mListView.
        return ViewUtils.isReadyForPullStart(mListView);
    }

    @Override
    public boolean isReadyForPullEnd() {
        return ViewUtils.isReadyForPullEnd(mListView);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_followings, container, false);

        // A new list and adapter are made on each view creation; the adapter holds this same list
        // object, which is why the listener mutates it rather than replacing it.
        mUserList = new ArrayList<UserItem>();
        mUserAdapter = new UserAdapter(getActivity(), mUserList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mUserAdapter);
        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * Each call builds and sends a fresh request for the given page of mUserId's followings; the
     * result is delivered through mOnGetUserFollowingsFinishedListener.
     */
    private void getUsers(int currentPage) {
        GetUserFollowingsRequest getUserFollowingsRequest = new GetUserFollowingsRequest(mUserId);
        getUserFollowingsRequest.setPage(currentPage);
        getUserFollowingsRequest.setListener(mOnGetUserFollowingsFinishedListener);
        getUserFollowingsRequest.send(getActivity());
    }
}
