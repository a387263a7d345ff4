/*
 * Shows orders filtered by a status string from the fragment arguments, in a paged list with
 * pull-to-refresh and load-more. Pages are fetched through getUserOrders, and one finish listener
 * either replaces the list (page 1) or appends to it, then resets the refresh and load-more
 * indicators. Row buttons open shop, delivery, detail and comment screens, start payment through
 * the host OrdersActivity, or close and confirm orders after a dialog. A successful close or
 * confirm broadcasts an update action that this fragment also listens for, so the list reloads
 * from page one.
 */
package com.gardafen.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.activity.OrderCommentActivity;
import com.gardafen.android.activity.OrderDeliveryStatusActivity;
import com.gardafen.android.activity.OrderDetailActivity;
import com.gardafen.android.activity.OrdersActivity;
import com.gardafen.android.adapter.OrderAdapter;
import com.gardafen.android.api.OrderItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.CloseOrderRequest;
import com.gardafen.android.request.ConfirmDeliveryRequest;
import com.gardafen.android.request.GetUserOrdersRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class OrdersFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    /**
     * Last page number the server reported as loaded; 0 until the first successful response, and
     * load-more asks for this value plus one.
     */
    private int mCurrentPage = 0;

    /**
     * Backing list shared with mOrderAdapter; click handlers index into it by position, so it must
     * stay in step with what the adapter shows.
     */
    private List<OrderItem> mOrderList;
    private OrderAdapter mOrderAdapter;
    /**
     * Status filter sent with every page request; it is read once from the "status" argument.
     */
    private String mOrderStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment must be created with a Bundle
        // holding "status".
        mOrderStatus = getArguments().getString("status");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardafen.android.UPDATE_ORDER");
        // Registered on the host activity in onCreate and removed in onDestroy; the pair must stay
        // matched, since unregistering a receiver that was never registered throws.
        getActivity().registerReceiver(mHandleMessageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        // The list and adapter are created fresh each time the view is built, so a rebuilt view
        // starts empty and relies on the posted initial load.
        mOrderList = new ArrayList<OrderItem>();
        mOrderAdapter = new OrderAdapter(getActivity(), mOrderList);
        mOrderAdapter.setOnItemViewClickListener(mOnItemViewClickListener);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mOrderAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posting defers the first load until the view is attached. A manual swipe shows the
        // spinner by itself, which is why onRefresh does not call setRefreshing.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * Fires one asynchronous page request. The result only reaches
     * mOnGetUserOrdersFinishedListener, which chooses between replacing and appending by the page
     * number the server returns, not by the one requested here.
     */
    private void getUserOrders(int page) {
        GetUserOrdersRequest request = new GetUserOrdersRequest();
        request.setPage(page);
        request.setStatus(mOrderStatus);
        request.setListener(mOnGetUserOrdersFinishedListener);
        request.send(getActivity());
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getUserOrders(1);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getUserOrders(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Example: after pages 1 and 2 have loaded, mCurrentPage is 2, so this asks for page
            // 3, whose items are then appended.
            getUserOrders(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            // position maps straight into mOrderList; the detail screen receives the trade number
            // under "id".
            intent.putExtra("id", mOrderList.get(position).getOrder().getTradeNo());
            startActivity(intent);
        }
    };

    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Trade number and total are read up front for every click, so each branch gets them
            // without another lookup. Ids not listed fall through to default and do nothing.
            OrderItem order = mOrderList.get(position);
            String id = order.getOrder().getTradeNo();
            String price = order.getOrder().getTotalAmount();
            switch (view.getId()) {
            case R.id.layout_shop:
                handleOperateShop(order);
                break;
            case R.id.btn_cancel:
                handleOperateCancel(id);
                break;
            case R.id.btn_express:
                handleOperateExpress(id);
                break;
            case R.id.btn_buy:
                handleOperateBuy(id, price);
                break;
            case R.id.btn_confirm:
                handleOperateConfirm(id);
                break;
            case R.id.btn_comment:
                handleOperateComment(id);
                break;
            default:
                break;
            }
        }
    };

    private GetUserOrdersRequest.OnGetUserOrdersFinishedListener mOnGetUserOrdersFinishedListener =
            new GetUserOrdersRequest.OnGetUserOrdersFinishedListener() {
        @Override
        public void onGetUserOrdersFinished(Response response, Page page, List<OrderItem> orderList) {
            // On success, page must be non-null because getCurrentPage is called on it. On failure
            // only the error is shown and the list is left as it was.
            if (response.isSuccess()) {
                mCurrentPage = page.getCurrentPage();
                // Page 1 means a fresh load or refresh, so earlier rows are dropped, and
                // notifyDataSetInvalidated marks the old data as no longer valid.
                if (mCurrentPage == 1) {
                    mOrderList.clear();
                    mOrderList.addAll(orderList);
                    mOrderAdapter.notifyDataSetInvalidated();
                } else {
                    mOrderList.addAll(orderList);
                    mOrderAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            // These run in both branches so the spinners stop even after an error. The null check
            // covers a response without paging data, which then disables further load-more.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    // Reloads the first page whenever an order has changed
    private BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getUserOrders(1);
        }
    };

    private void handleOperateShop(OrderItem order) {
        Intent intent = new Intent(getActivity(), MarketShopDetailActivity.class);
        // The shop screen is keyed by the shop's subdomain rather than an id.
        intent.putExtra("subdomain", order.getShop().getSubdomain());
        startActivity(intent);
    }

    /**
     * Asks for confirmation first. Only the positive button sends CloseOrderRequest, and the null
     * negative listener just dismisses the dialog.
     */
    private void handleOperateCancel(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.ask_close_order);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog shown here is hidden by
                        // mOnCloseOrderFinishedListener on both success and failure.
                        showProgressDialog();
                        CloseOrderRequest request = new CloseOrderRequest(id);
                        request.setListener(mOnCloseOrderFinishedListener);
                        request.send(getActivity());
                    }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void handleOperateExpress(String id) {
        Intent intent = new Intent(getActivity(), OrderDeliveryStatusActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void handleOperateBuy(String tradeNo, String totalAmount) {
        // Requires the host activity to be an OrdersActivity; any other host makes this cast throw
        // ClassCastException. Choosing how to pay is left to that activity.
        OrdersActivity activity = (OrdersActivity) getActivity();
        activity.openSelectPayDialog(tradeNo, totalAmount);
    }

    /**
     * Same confirm-then-send flow as handleOperateCancel, but it sends ConfirmDeliveryRequest.
     */
    private void handleOperateConfirm(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.ask_confirm_delivery);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        ConfirmDeliveryRequest request = new ConfirmDeliveryRequest(id);
                        request.setListener(mOnConfirmDeliveryFinishedListener);
                        request.send(getActivity());
                    }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void handleOperateComment(String id) {
        Intent intent = new Intent(getActivity(), OrderCommentActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private CloseOrderRequest.OnCloseOrderFinishedListener mOnCloseOrderFinishedListener =
            new CloseOrderRequest.OnCloseOrderFinishedListener() {
        @Override
        public void onCloseOrderFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(getActivity(), response.getMessage());
                // The broadcast reaches mHandleMessageReceiver of every OrdersFragment still
                // registered, so each status list reloads its first page instead of this one
                // patching a single row.
                Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
                getActivity().sendBroadcast(intent);
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            hideProgressDialog();
        }
    };

    private ConfirmDeliveryRequest.OnConfirmDeliveryFinishedListener mOnConfirmDeliveryFinishedListener =
            new ConfirmDeliveryRequest.OnConfirmDeliveryFinishedListener() {
        @Override
        public void onConfirmDeliveryFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(getActivity(), response.getMessage());
                // Same broadcast as after closing an order, so every registered order list
                // reloads.
                Intent intent = new Intent("com.gardafen.android.UPDATE_ORDER");
                getActivity().sendBroadcast(intent);
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }
            hideProgressDialog();
        }
    };

    private void showProgressDialog() {
        // Delegates to the host activity, so the dialog belongs to OrdersActivity and this cast
        // has the same host requirement as handleOperateBuy.
        OrdersActivity activity = (OrdersActivity) getActivity();
        activity.showProgressDialog();
    }

    private void hideProgressDialog() {
        OrdersActivity activity = (OrdersActivity) getActivity();
        activity.hideProgressDialog();
    }
}
