/*
 * Shows the user's notifications in a paged list with pull-to-refresh. A posted runnable loads
 * page 1 on start, refresh reloads page 1, and reaching the list end requests the page after the
 * last one received. The single response callback either replaces the list on page 1 or appends to
 * it, then resets the load-more and refresh states.
 */
package com.gardafen.android.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.NotificationAdapter;
import com.gardafen.android.api.Notification;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserNotificationsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MessageNotifyFragment extends BaseFragment {
    /**
     * Page number from the last successful response; it starts at 0 so the first load-more after
     * page 1 asks for page 2.
     */
    private int mCurrentPage = 0;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    private List<Notification> mNotificationList;
    private NotificationAdapter mNotificationAdapter;

    /**
     * Posted rather than run inline so the refresh spinner is turned on from the view's message
     * queue after onInitView returns.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getNotifications(1);
        }
    };

    /**
     * mNotificationList is reused rather than replaced because the adapter was built with that
     * same list object.
     */
    private GetUserNotificationsRequest.OnGetUserNotificationsFinishedListener mOnGetUserNotificationsFinishedListener = new GetUserNotificationsRequest.OnGetUserNotificationsFinishedListener() {
        @Override
        public void onGetUserNotificationsFinished(Response response, Page page, List<Notification> notificationList) {
            if (response.isSuccess()) {
                // For example, a response for page 3 sets mCurrentPage to 3, appends its items,
                // and the next load-more asks for page 4.
                mCurrentPage = page.getCurrentPage();

                if (mCurrentPage == 1) {
                    mNotificationList.clear();
                    mNotificationList.addAll(notificationList);
                    mNotificationAdapter.notifyDataSetInvalidated();
                } else {
                    mNotificationList.addAll(notificationList);
                    mNotificationAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }

            // With no page, as on a failed request, load-more is disabled; both loading and
            // refresh indicators are always cleared so the user can retry.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getNotifications(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Follows the page number last confirmed by the server, so a failed request is retried
            // at the same page.
            getNotifications(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_notify, container, false);

        mNotificationList = new ArrayList<Notification>();
        mNotificationAdapter = new NotificationAdapter(getActivity(), mNotificationList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mNotificationAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * currentPage only selects what to fetch; the callback reads the actual page number back from
     * the response.
     */
    private void getNotifications(int currentPage) {
        GetUserNotificationsRequest getUserNotificationsRequest = new GetUserNotificationsRequest();
        getUserNotificationsRequest.setPage(currentPage);
        getUserNotificationsRequest.setListener(mOnGetUserNotificationsFinishedListener);
        getUserNotificationsRequest.send(getActivity());
    }
}
