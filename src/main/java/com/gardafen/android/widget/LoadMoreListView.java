/*
 * ListView with a footer that shows either a tap-to-load text or a progress bar. The view is its
 * own scroll listener and forwards every event to the listener stored by the overridden
 * setOnScrollListener. A load starts when, with setHasMore(true), the user scrolls to the end or
 * taps the footer text; setLoadingMore(true) swaps in the progress bar and calls
 * OnLoadMoreListener. The caller has to call setLoadingMore(false) when loading ends, because no
 * further load can start until the flag is cleared.
 */
package com.gardafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardafen.android.R;

/**
 * 带加载更多footer的ListView
 * @see ListView
 */
public class LoadMoreListView extends ListView implements
		AbsListView.OnScrollListener {

	private boolean mHasMore=false;
	private boolean mIsLoadingMore=false;
	
	private int mCurrentScrollState;
	
	private TextView mTextView;
	private ProgressBar mProgressBar;
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	public LoadMoreListView(Context context) {
		super(context);
		initListView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListView(context);
	}

	private void initListView(Context context) {
		// Calls the super version because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		
		View footerView = LayoutInflater.from(context).inflate(R.layout.layout_load_more_footer, this, false);
		mProgressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progress_bar);
		mTextView = (TextView) footerView.findViewById(R.id.load_more_text_view);
		mTextView.setOnClickListener(mBtnMoreOnClickListener);
		
		// Passing false keeps the footer from being selectable or clickable as a list item; its
		// text handles taps itself.
		addFooterView(footerView, null, false);
		setFooterDividersEnabled(false);
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
		
		// Kept so onScroll can ignore calls that arrive while idle, such as those after a data
		// change.
		mCurrentScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		if (mOnLoadMoreListener != null) {
			// The total includes the footer, so 20 rows give 21: first visible 15 plus 6 visible
			// reaches 21 and counts as the end.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (mHasMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
					setLoadingMore(true);
				}
			}
		}
	}
	
	/**
	 * Visibility is refreshed only when the flag actually changes.
	 */
	public void setHasMore(boolean hasMore) {
		if (mHasMore != hasMore) {
			mHasMore = hasMore;
			updateLoadMoreView();
		}
	}
	
	/**
	 * The change check makes repeated scroll-end calls fire onLoadMore only once per load; setting
	 * false hides the progress bar and shows the text again while more remains.
	 */
	public void setLoadingMore(boolean loadingMore) {
		if (mIsLoadingMore != loadingMore) {
			mIsLoadingMore = loadingMore;
			updateLoadMoreView();
			onLoadMore();
		}
	}		
	
	private void updateLoadMoreView() {
		// Text shows only when more remains and nothing is loading, the progress bar only while
		// loading with more remaining, and both are hidden once there is no more.
		mTextView.setVisibility(!mIsLoadingMore&&mHasMore?View.VISIBLE:View.GONE);
		mProgressBar.setVisibility(mIsLoadingMore&&mHasMore?View.VISIBLE:View.GONE);
	}
	
	private void onLoadMore() {
		if (mIsLoadingMore && mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}
	
	private View.OnClickListener mBtnMoreOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			setLoadingMore(true);
		}
	};
	
	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
