/*
 * Shows the users the current user has blocked, one page at a time. onCreate wires a
 * LoadMoreListView inside a SwipeRefreshLayout, then posts a runnable that fetches page 1.
 * Pull-to-refresh also fetches page 1, and reaching the end of the list fetches mCurrentPage + 1.
 * Every request reports to one listener, which replaces or extends mUserList and then resets the
 * load-more and refresh indicators. BlockedAdapter draws rows straight from mUserList, so that
 * list is the state the listener and the adapter share.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.GetUserBlockedRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserBlockedActivity extends BaseActivity {
    private List<User> mUserList;
    private BlockedAdapter mBlockedAdapter;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * Holds the page number taken from the last successful response; it stays 0 until one arrives.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_blocked);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mUserList = new ArrayList<>();
        mBlockedAdapter = new BlockedAdapter();

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mBlockedAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // Posting defers the first load until the layout is attached, after onCreate returns, so
        // the refresh spinner can be shown while it runs.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            // Page numbers start at 1, and page 1 is the one that resets the list.
            getBlocked(1);
        }
    };

    /**
     * Builds a new request on every call; the result always goes to the same listener field.
     */
    private void getBlocked(int currentPage) {
        GetUserBlockedRequest getUserBlockedRequest = new GetUserBlockedRequest();
        getUserBlockedRequest.setPage(currentPage);
        getUserBlockedRequest.setListener(mOnGetUserBlockedFinishedListener);
        getUserBlockedRequest.send(this);
    }

    private GetUserBlockedRequest.OnGetUserBlockedFinishedListener mOnGetUserBlockedFinishedListener = new GetUserBlockedRequest.OnGetUserBlockedFinishedListener() {
        @Override
        public void onGetUserBlockedFinished(Response response, Page page, List<User> userList) {
            if (response.isSuccess()) {
                // The page comes from the server's Page, not from the number that was asked for.
                // For example, asking for 3 and getting page 3 back sets mCurrentPage to 3, so the
                // next load-more asks for 4.
                mCurrentPage = page.getCurrentPage();
                // Page 1 comes from the first load or a refresh, so the old rows are dropped and
                // the adapter is invalidated. Later pages are appended and only a change is
                // signalled.
                if (mCurrentPage == 1) {
                    mUserList.clear();
                    mUserList.addAll(userList);
                    mBlockedAdapter.notifyDataSetInvalidated();
                } else {
                    mUserList.addAll(userList);
                    mBlockedAdapter.notifyDataSetChanged();
                }
            } else {
                // On failure, mUserList and mCurrentPage keep their earlier values, so the next
                // load-more asks for the same next page again.
                AppUtils.handleErrorResponse(UserBlockedActivity.this, response);
            }

            // These three calls run after success and failure alike, so no spinner is left on.
            // When no Page is present, further loading is switched off.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getBlocked(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Example: with pages 1 and 2 shown, this asks for page 3.
            getBlocked(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private class BlockedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count reads mUserList directly, so it changes only when the listener edits
            // the list and then notifies.
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates the item layout only when there
            // is none.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_user_blocked_item, parent, false);
            }

            ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
            TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);

            User user = mUserList.get(position);
            // Passes the avatar together with the default head drawable to the shared image
            // manager, then sets the user's name.
            GardaFenApplication.getImageManager().setImage(imgUser, user.getAvatar(), R.drawable.img_default_head);
            txtUserName.setText(user.getName());

            return convertView;
        }
    }
}
