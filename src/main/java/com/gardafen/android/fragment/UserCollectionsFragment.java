/*
 * Lists a given user's collections in a paged staggered grid with pull-to-refresh and load-more.
 * The user id comes from the "id" argument. The first page is loaded once the view is attached and
 * again on each refresh, while load-more asks for the page after the last one the server reported.
 * One finish listener replaces the items for page 1, appends them for later pages, and always
 * clears the loading indicators.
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
import com.gardafen.android.activity.CollectionDetailActivity;
import com.gardafen.android.adapter.CollectionAdapter;
import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetUserCollectionsRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.ViewUtils;
import com.gardafen.android.widget.LoadMoreStaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionsFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreStaggeredGridView mGridView;
    private String mUserId;
    /**
     * 0 until a page has loaded; after that it holds the page number from the last successful
     * response.
     */
    private int mCurrentPage = 0;

    private List<CollectionItem> mCollectionList;
    private CollectionAdapter mCollectionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments with an "id" entry; the value is passed to every collections request.
        mUserId = getArguments().getString("id");
    }

    @Override
    public boolean isReadyForPullStart() {
        // Both pull checks read mGridView, which is only assigned in onInitView.
        return ViewUtils.isReadyForPullStart(mGridView);
    }

    @Override
    public boolean isReadyForPullEnd() {
        return ViewUtils.isReadyForPullEnd(mGridView);
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_collections, container, false);

        mCollectionList = new ArrayList<CollectionItem>();
        mCollectionAdapter = new CollectionAdapter(getActivity(), mCollectionList);

        mGridView = (LoadMoreStaggeredGridView) view.findViewById(R.id.grid_view);
        mGridView.setOnLoadMoreListener(mOnLoadMoreListener);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setListAdapter(mCollectionAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Deferred until after attachment. The initial load turns the spinner on itself because no
        // swipe did.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    private void getCollections(int page) {
        GetUserCollectionsRequest request = new GetUserCollectionsRequest(mUserId);
        request.setPage(page);
        request.setListener(mOnGetUserCollectionsFinishedListener);
        request.send(getActivity());
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getCollections(1);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getCollections(1);
        }
    };

    private LoadMoreStaggeredGridView.OnLoadMoreListener mOnLoadMoreListener =
            new LoadMoreStaggeredGridView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Example: with mCurrentPage at 4 this requests page 5. A later refresh sends page 1,
            // and its response resets the count.
            getCollections(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            Intent intent = new Intent(getActivity(), CollectionDetailActivity.class);
            // Item position indexes mCollectionList directly; the detail screen gets the
            // collection id under "id".
            intent.putExtra("id", mCollectionList.get(position).getCollection().getId());
            startActivity(intent);
        }
    };

    private GetUserCollectionsRequest.OnGetUserCollectionsFinishedListener mOnGetUserCollectionsFinishedListener =
            new GetUserCollectionsRequest.OnGetUserCollectionsFinishedListener() {
        @Override
        public void onGetUserCollectionsFinished(Response response, Page page, List<CollectionItem> collectionList) {
            if (response.isSuccess()) {
                // page is dereferenced on success only, so a successful response must carry it.
                mCurrentPage = page.getCurrentPage();
                // Page 1 replaces the items, and later pages extend them in the order received.
                if (mCurrentPage == 1) {
                    mCollectionList.clear();
                    mCollectionList.addAll(collectionList);
                    mCollectionAdapter.notifyDataSetInvalidated();
                } else {
                    mCollectionList.addAll(collectionList);
                    mCollectionAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            // Runs on success and failure alike, so the indicators never stay on. Without page
            // data, load-more is switched off.
            mGridView.setHasMore(page != null && page.hasMore());
            mGridView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };
}
