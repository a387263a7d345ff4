/*
 * Paginated user search. A keyword from the launching intent, or later from the edit box, drives
 * page requests. Each response either replaces the list (page 1) or appends to it. The initial
 * load, pull-to-refresh and a new search all request page 1, while scrolling to the end requests
 * the page after the last one the server reported. mKeyword and mCurrentPage are the shared state
 * that every request and response reads or updates.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.UserAdapter;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserItem;
import com.gardafen.android.request.GetSearchUsersRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SearchUsersActivity extends BaseActivity {

	private String mKeyword;
	/**
	 * Holds the page number reported by the last successful response, not the last one requested.
	 * It stays 0 until the first load succeeds.
	 */
	private int mCurrentPage = 0;
	private List<UserItem> mUserList;
	private UserAdapter mUserAdapter;
	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;
	private EditText mEditContent;

	/**
	 * Shows the refresh indicator and loads the first page. It is posted to the refresh layout, so
	 * it runs from the message queue after onCreate has set the layout up.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getUsers(1);
		}
	};

	private GetSearchUsersRequest.OnGetSearchUsersFinishedListener mOnGetSearchUsersFinishedListener = new GetSearchUsersRequest.OnGetSearchUsersFinishedListener() {
		@Override
		public void onGetSearchUsersFinished(final Response response, final Page page, final List<UserItem> userList) {
			if (response.isSuccess()) {
				// The server's page number decides between replacing and appending. Page 1
				// replaces the rows, for example after a refresh; page 3 appends to the rows from
				// pages 1 and 2.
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
				AppUtils.handleErrorResponse(SearchUsersActivity.this, response);
			}

			// The null check covers a response without a page; in that case load-more is switched
			// off until a refresh.
			mListView.setHasMore(page != null && page.hasMore());
			// Loading flags are cleared after both success and failure, so the list and indicator
			// can trigger again.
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
			// With mCurrentPage at 2 this requests page 3. A failed response leaves mCurrentPage
			// unchanged, so the next load-more retries the same page.
			getUsers(mCurrentPage + 1);
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			Intent intent = new Intent(SearchUsersActivity.this, UserDetailActivity.class);
			// The position indexes mUserList, the same list the adapter was built over.
			intent.putExtra("id", mUserList.get(position).getUser().getUid());
			startActivity(intent);
		}
	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The new keyword replaces mKeyword and is used by every later request, including
			// load-more pages.
			mKeyword = mEditContent.getText().toString().trim();
			AppUtils.hideSoftInput(SearchUsersActivity.this);
			// Reloads from page 1 through the same runnable as startup, so the refresh indicator
			// is shown.
			mLayoutRefresh.post(mInitDataRunnable);
			mEditContent.clearFocus();
			return true;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_users);

		// The keyboard stays hidden on entry even though the edit box is pre-filled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mKeyword = getIntent().getStringExtra("keyword");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);
		mEditContent.setText(mKeyword);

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

	private void getUsers(final int currentPage) {
		GetSearchUsersRequest getSearchUsersRequest = new GetSearchUsersRequest();
		getSearchUsersRequest.setPage(currentPage);
		// The keyword is read from the field when the request is sent, so each page uses whatever
		// keyword was last submitted.
		getSearchUsersRequest.setKeyword(mKeyword);
		getSearchUsersRequest.setListener(mOnGetSearchUsersFinishedListener);
		getSearchUsersRequest.send(this);
	}
}
