/*
 * Shows a paged list of the users that the user named by the "id" extra follows, and opens a
 * user's detail screen when a row is tapped. The first load, pull-to-refresh and scroll-to-end all
 * call getUsers with a page number. Every response arrives in one shared listener, which replaces
 * or extends mUserList and resets the refresh and load-more indicators. mCurrentPage links these
 * paths: each load-more asks for the page after the last one the server confirmed.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.UserAdapter;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserItem;
import com.gardafen.android.request.GetUserFollowingsRequest;
import com.gardafen.android.request.GetUserFollowingsRequest.OnGetUserFollowingsFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class UserFollowingsActivity extends BaseActivity {

	/**
	 * Id of the user whose followings are listed; it is read from the "id" extra in onCreate and
	 * sent with every request.
	 */
	private String mUserId;
	/**
	 * Backing list shared with mUserAdapter; the listener changes it in place so the adapter sees
	 * the new rows.
	 */
	private List<UserItem> mUserList;
	private UserAdapter mUserAdapter;
	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	/**
	 * Last page confirmed by a successful response, 0 until then; after page 2 arrives, load-more
	 * requests page 3.
	 */
	private int mCurrentPage = 0;

	private Runnable mInitDataRunnable = new Runnable() {

		@Override
		public void run() {

			// The spinner is shown by hand because this first load does not come from a swipe
			// gesture.
			mLayoutRefresh.setRefreshing(true);
			getUsers(1);
		}
	};

	private OnGetUserFollowingsFinishedListener mOnGetUserFollowingsFinishedListener = new OnGetUserFollowingsFinishedListener() {

		@Override
		public void onGetUserFollowingsFinished(Response response, Page page,
				List<UserItem> resultList) {

			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();
				// Page 1 means a first load or a refresh, so the rows are replaced rather than
				// appended; otherwise a refresh would duplicate every user.
				if (mCurrentPage == 1) {
					mUserList.clear();
					mUserList.addAll(resultList);
					// The whole content was swapped, so the list is told to rebuild instead of
					// just updating.
					mUserAdapter.notifyDataSetInvalidated();
				} else {
					mUserList.addAll(resultList);
					mUserAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(UserFollowingsActivity.this,
						response);
			}

			// This runs after success and failure alike; with no page, has-more counts as false so
			// the list stops asking for more, and clearing both indicators lets the user swipe or
			// scroll again.
			mListView.setHasMore((page != null && page.hasMore()));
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

	private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {

			// A failed load leaves mCurrentPage unchanged, so the next scroll retries the same
			// page.
			getUsers(mCurrentPage + 1);
		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(UserFollowingsActivity.this,
					UserDetailActivity.class);
			// The position indexes mUserList directly, and the uid goes under "id", the same key
			// this screen reads its own user from.
			intent.putExtra("id", mUserList.get(position).getUser().getUid());
			startActivity(intent);
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_followings);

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
		// Posting defers the first load to the UI thread's queue, so it runs after onCreate
		// returns and the views are set up.
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private void getUsers(int page) {

		// Each call builds a new request wired to the same listener, so refresh and load-more
		// responses go through one handler.
		GetUserFollowingsRequest request = new GetUserFollowingsRequest(mUserId);
		request.setPage(page);
		request.setListener(mOnGetUserFollowingsFinishedListener);
		request.send(this);
	}
}
