/*
 * Shows the comments on one target, named by the "target_id" and "target_type" extras, as a paged
 * list with pull-to-refresh and load-more, where page 1 replaces the list and later pages append.
 * A bottom input switches between the keyboard and a face panel, can insert an @ mention picked
 * from the contact screen, and becomes a reply when a comment is tapped. Sending goes from
 * FaceLayoutWrapper to a PublishCommentRequest; on success the reply state and input are reset,
 * the new comment is appended, and an update comment broadcast names the target. A progress dialog
 * covers each send from request to response.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardafen.android.R;
import com.gardafen.android.adapter.CommentAdapter;
import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetCommentsRequest;
import com.gardafen.android.request.PublishCommentRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.view.FaceLayoutWrapper;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity {

	/**
	 * Only request code used; onActivityResult acts on results with this code alone.
	 */
	public static final int REQUEST_FRIENDS = 1;

	private SwipeRefreshLayout mLayoutRefresh;

	private ImageView mBtnAt;

	private ImageView mBtnFace;

	private ImageView mBtnKeyboard;

	private EditText mEditContent;

	private LinearLayout mLayoutFace;

	private LoadMoreListView mListView;

	private CommentAdapter mCommentAdapter;

	private FaceLayoutWrapper mFaceLayoutWrapper;

	private List<Comment> mCommentList;

	/**
	 * Defaults to 0 when the extra is missing; sent with every list request, every publish and the
	 * update broadcast, together with mTargetType.
	 */
	private int mTargetId;

	private String mTargetType;

	/**
	 * Null means a plain comment; set to the id of the tapped comment and cleared only after a
	 * successful publish, so a failed send keeps the reply target.
	 */
	private String mQuoteId;

	/**
	 * Last page number reported by the server, 0 before the first load; load-more requests this
	 * plus one.
	 */
	private int mCurrentPage = 0;

	/**
	 * Posted rather than run directly so the refresh indicator is turned on once the layout is in
	 * the view hierarchy.
	 */
	private Runnable mInitDataRunnable = new Runnable() {

		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getComments(1);
		}
	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private GetCommentsRequest.OnGetCommentsFinishedListener mOnGetCommentsFinishedListener = new GetCommentsRequest.OnGetCommentsFinishedListener() {

		public void onGetCommentsFinished(Response response, Page page,
				List<Comment> commentList) {
			if (response.isSuccess()) {
				mCurrentPage = page.getCurrentPage();

				// Example: with page 2 showing, load-more fetches page 3 and appends it; a refresh
				// fetches page 1 and rebuilds the list.
				if (mCurrentPage == 1) {
					mCommentList.clear();
					mCommentList.addAll(commentList);
					mCommentAdapter.notifyDataSetInvalidated();
				} else {
					mCommentList.addAll(commentList);
					mCommentAdapter.notifyDataSetChanged();
				}
			} else {
				AppUtils.handleErrorResponse(CommentActivity.this, response);
			}

			// A null page counts as no more data; these run on success and error alike, so the
			// loading indicators stop either way.
			mListView.setHasMore(page == null ? false : page.hasMore());
			mListView.setLoadingMore(false);

			mLayoutRefresh.setRefreshing(false);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		public void onRefresh() {
			getComments(1);
		}
	};

	private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

		public void onLoadMore() {
			getComments(mCurrentPage + 1);
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Comment comment = mCommentList.get(position);
			// Tapping another comment replaces the earlier reply target; the hint shows the reply
			// text followed by that user's name.
			mQuoteId = String.valueOf(comment.getId());

			String name = comment.getUser().getName();
			mEditContent.setHint(getString(R.string.reply) + name);
		}
	};

	private View.OnTouchListener mEditContentOnTouchListener = new View.OnTouchListener() {

		// Touching the input switches back to keyboard mode; returning false lets the input still
		// handle the touch itself.
		public boolean onTouch(View v, MotionEvent event) {
			mBtnFace.setVisibility(View.VISIBLE);
			mBtnKeyboard.setVisibility(View.GONE);
			mLayoutFace.setVisibility(View.GONE);

			return false;
		}
	};

	private View.OnClickListener mBtnAtOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(CommentActivity.this,
					UserContactActivity.class);
			startActivityForResult(intent, REQUEST_FRIENDS);
		}
	};

	private View.OnClickListener mBtnFaceOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The face and keyboard buttons swap, so only one of them is visible at a time, and
			// the face panel replaces the soft keyboard.
			mBtnFace.setVisibility(View.GONE);
			mBtnKeyboard.setVisibility(View.VISIBLE);
			mLayoutFace.setVisibility(View.VISIBLE);

			AppUtils.hideSoftInput(CommentActivity.this);
		}
	};

	private View.OnClickListener mBtnKeyboardOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			mBtnFace.setVisibility(View.VISIBLE);
			mBtnKeyboard.setVisibility(View.GONE);
			mLayoutFace.setVisibility(View.GONE);

			AppUtils.showSoftInput(CommentActivity.this);
		}
	};

	private FaceLayoutWrapper.OnSendContentListener mOnSendContentListener = new FaceLayoutWrapper.OnSendContentListener() {

		public void onSendContent(String content) {
			// Shown here and hidden in the publish callback, which hides it in both the success
			// and error cases.
			showProgressDialog();

			PublishCommentRequest request = new PublishCommentRequest();
			request.setTargetId(mTargetId);
			request.setTargetType(mTargetType);
			request.setBody(content);
			// Null unless a comment was tapped, which makes this a reply to that comment.
			request.setQuoteId(mQuoteId);
			request.setListener(mOnPublishCommentFinishedListener);
			request.send(CommentActivity.this);
		}
	};

	private PublishCommentRequest.OnPublishCommentFinishedListener mOnPublishCommentFinishedListener = new PublishCommentRequest.OnPublishCommentFinishedListener() {

		public void onPublishCommentFinished(Response response, Comment comment) {
			if (response.isSuccess()) {
				// Reply state is reset before the text is cleared so the next comment starts as a
				// plain one.
				mQuoteId = null;
				mEditContent.setHint(getString(R.string.comment_hint));
				mEditContent.setText("");

				// The new comment is appended at the end of the loaded list, whatever pages are
				// currently shown.
				mCommentList.add(comment);
				mCommentAdapter.notifyDataSetInvalidated();

				// Tells any registered receiver which target gained a comment.
				Intent intent = new Intent("com.gardafen.android.UPDATE_COMMENT");
				intent.putExtra("target_id", mTargetId);
				intent.putExtra("target_type", mTargetType);
				sendBroadcast(intent);
			} else {
				AppUtils.handleErrorResponse(CommentActivity.this, response);
			}

			hideProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		// Keeps the keyboard closed when the screen opens until the user touches the input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent intent = getIntent();
		mTargetId = intent.getIntExtra("target_id", 0);
		mTargetType = intent.getStringExtra("target_type");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mCommentList = new ArrayList<Comment>();
		mCommentAdapter = new CommentAdapter(this, mCommentList);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mCommentAdapter);

		mBtnAt = (ImageView) findViewById(R.id.btn_at);
		mBtnAt.setOnClickListener(mBtnAtOnClickListener);

		mBtnFace = (ImageView) findViewById(R.id.btn_face);
		mBtnFace.setOnClickListener(mBtnFaceOnClickListener);

		mBtnKeyboard = (ImageView) findViewById(R.id.btn_keyboard);
		mBtnKeyboard.setOnClickListener(mBtnKeyboardOnClickListener);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnTouchListener(mEditContentOnTouchListener);

		mLayoutFace = (LinearLayout) findViewById(R.id.layout_face);

		mFaceLayoutWrapper = new FaceLayoutWrapper(this);
		// The wrapper works on this input and face panel, and calls back with the text when the
		// user sends.
		mFaceLayoutWrapper.setView(mEditContent, mLayoutFace);
		mFaceLayoutWrapper.setOnSendContentListener(mOnSendContentListener);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FRIENDS) {
			String id = data.getStringExtra("id");
			String name = data.getStringExtra("name");

			// Example: name "x" and id "42" give "@x(42) ", with a trailing space before whatever
			// is typed next.
			String content = String.format("@%s(%s) ", name, id);

			// Appended at the end of the current text rather than at the cursor.
			mEditContent.append(content);
		}
	}

	private void getComments(int page) {
		GetCommentsRequest request = new GetCommentsRequest();
		request.setPage(page);
		request.setTargetId(mTargetId);
		request.setTargetType(mTargetType);
		request.setListener(mOnGetCommentsFinishedListener);
		request.send(this);
	}
}
