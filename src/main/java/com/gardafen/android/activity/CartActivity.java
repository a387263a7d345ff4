/*
 * Shows the shopping cart as groups of SKUs and lets the user check items, change an item's
 * quantity or properties, delete an item, clear the cart, or send the checked cart item ids to the
 * order confirmation screen. GetCartRequest fills mGroupList, and the adapter reads that same
 * list. Adapter callbacks either flip Sku check flags locally or send update and delete requests
 * whose results are written back into the list. Every change ends with notifyDataSetChanged and
 * updateBottomView, and changes that add or remove rows call refreshPositionMetadataList first. A
 * broadcast with the UPDATE_CART action reloads the cart; its receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.gardafen.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.CartAdapter;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Sku;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.dialog.SelectPropertyDialog;
import com.gardafen.android.request.CleanCartRequest;
import com.gardafen.android.request.DeleteCartItemRequest;
import com.gardafen.android.request.GetCartRequest;
import com.gardafen.android.request.UpdateCartItemRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends BaseActivity {

	private SwipeRefreshLayout mLayoutRefresh;
	private LoadMoreListView mListView;

	private TextView mTxtTotalAmount;
	private LinearLayout mLayoutBottom;
	private ImageView mBtnCheck;

	private CartAdapter mCartAdapter;
	/**
	 * The list object handed to the adapter in onCreate; the code refills it in place with clear,
	 * addAll and remove and never assigns a new list to this field.
	 */
	private List<SkuGroup> mGroupList;

	/**
	 * Posted to mLayoutRefresh from onCreate, so the spinner is turned on when the posted runnable
	 * runs; the spinner is turned off in mOnGetCartFinishedListener whether the load succeeds or
	 * fails.
	 */
	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getCart();
		}
	};

	/**
	 * Any broadcast with the UPDATE_CART action reloads the whole cart without turning the spinner
	 * on, and the finished listener's setRefreshing(false) is harmless in that case.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getCart();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardafen.android.UPDATE_CART");
		registerReceiver(mHandleMessageReceiver, filter);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnClean = (TextView) findViewById(R.id.btn_clean);
		btnClean.setOnClickListener(mBtnCleanOnClickListener);

		mBtnCheck = (ImageView) findViewById(R.id.btn_check);
		mBtnCheck.setOnClickListener(mBtnCheckOnClickListener);

		mTxtTotalAmount = (TextView) findViewById(R.id.txt_total_amount);

		mLayoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		// Hidden until updateBottomView finds at least one group in the list.
		mLayoutBottom.setVisibility(View.GONE);

		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(mBtnConfirmOnClickListener);

		mGroupList = new ArrayList<SkuGroup>();
		mCartAdapter = new CartAdapter(this, mGroupList);
		mCartAdapter.setOnGroupCheckListener(mOnGroupCheckListener);
		mCartAdapter.setOnChildrenCheckListener(mOnChildrenCheckListener);
		mCartAdapter.setOnChildrenClickListener(mOnChildrenClickListener);
		mCartAdapter
				.setOnChildrenCountUpdateListener(mOnChildrenCountUpdateListener);
		mCartAdapter
				.setOnChildrenPropertyUpdateListener(mOnChildrenPropertyUpdateListener);
		mCartAdapter.setOnChildrenDeleteListener(mOnChildrenDeleteListener);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setAdapter(mCartAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver is released before the
		// activity is torn down.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Fires the request and returns; the result arrives in mOnGetCartFinishedListener. Callers
	 * decide whether a spinner is showing.
	 */
	private void getCart() {
		GetCartRequest getCartRequest = new GetCartRequest();
		getCartRequest.setListener(mOnGetCartFinishedListener);
		getCartRequest.send(CartActivity.this);
	}

	/**
	 * Walks groups and their SKUs in list order and collects the cart item id of each checked Sku;
	 * returns an empty list when nothing is checked. Example: group A with items 1 (checked) and
	 * 2, group B with item 3 (checked), gives [1, 3].
	 */
	private List<Integer> getCartItemIds() {
		List<Integer> cartItemIds = new ArrayList<Integer>();
		for (int i = 0; i < mGroupList.size(); i++) {
			List<Sku> skuBeanList = mGroupList.get(i).getSkus();
			for (int j = 0; j < skuBeanList.size(); j++) {
				if (skuBeanList.get(j).isChecked()) {
					cartItemIds.add(skuBeanList.get(j).getCartItemId());
				}
			}
		}
		return cartItemIds;
	}

	/**
	 * Recomputes everything from scratch, so it stays correct after any kind of change. Select-all
	 * is true only if every Sku is checked, and with no SKUs it stays true. Example: a checked
	 * item priced 2.5 with amount 3 plus an unchecked item priced 10 gives a total of 7.5.
	 */
	private void updateBottomView() {
		boolean isAllChecked = true;
		double totalAmount = 0;
		for (int i = 0; i < mGroupList.size(); i++) {
			List<Sku> skuBeanList = mGroupList.get(i).getSkus();
			for (int j = 0; j < skuBeanList.size(); j++) {
				Sku skuBean = skuBeanList.get(j);
				isAllChecked = isAllChecked && skuBean.isChecked();
				totalAmount += skuBean.isChecked() ? skuBean.getPrice()
						* skuBean.getAmount() : 0;
			}
		}
		mBtnCheck.setSelected(isAllChecked);
		mTxtTotalAmount
				.setText(CartActivity.this.getString(R.string.order_total_price,
						DataUtils.getPrice(this, totalAmount)));

		mLayoutBottom.setVisibility(mGroupList.size() > 0 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Sends the new sku id and the absolute amount for the cart item of currentSku. The local Sku
	 * is left unchanged until the server answers, and on failure it keeps its old values. Only
	 * notifyDataSetChanged is called on success because the row count does not change.
	 */
	private void updateCartItem(final Sku currentSku,
			int skuId, int amount) {
		UpdateCartItemRequest updateCartItemRequest = new UpdateCartItemRequest(currentSku.getCartItemId());
		updateCartItemRequest.setAmount(amount);
		updateCartItemRequest.setSkuId(skuId);
		updateCartItemRequest
				.setListener(new UpdateCartItemRequest.OnUpdateCartItemFinishedListener() {

					@Override
					public void onUpdateCartItemFinished(Response response,
							Sku sku) {
						if (response.isSuccess()) {
							AppUtils.showToast(CartActivity.this,
									response.getMessage());
							// Copy the server's updated values onto the displayed item
							currentSku.setId(sku
									.getId());
							currentSku.setPrice(sku
									.getPrice());
							currentSku.setAmount(sku
									.getAmount());
							currentSku.setProperties(sku
									.getProperties());
							mCartAdapter.notifyDataSetChanged();
							updateBottomView();
						} else {
							AppUtils.handleErrorResponse(
									CartActivity.this, response);
						}
					}

				});
		updateCartItemRequest.send(CartActivity.this);
	}

	/**
	 * Listeners
	 */
	private GetCartRequest.OnGetCartFinishedListener mOnGetCartFinishedListener = new GetCartRequest.OnGetCartFinishedListener() {

		@Override
		public void onGetCartFinished(Response response,
				List<SkuGroup> groupList) {
			// Replaces the contents in place. Position metadata is rebuilt before notifying
			// because the number of groups and items may differ from the previous load.
			if (response.isSuccess()) {
				mGroupList.clear();
				mGroupList.addAll(groupList);
				mCartAdapter.refreshPositionMetadataList();
				mCartAdapter.notifyDataSetChanged();
				updateBottomView();
			} else {
				AppUtils.handleErrorResponse(CartActivity.this, response);
			}
			// Runs on both branches so the spinner never stays on after an error.
			mLayoutRefresh.setRefreshing(false);
		}

	};

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh: the layout has already shown its own spinner, so only the request
			// is needed.
			getCart();
		}

	};

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CartActivity.this.finish();
		}

	};

	private View.OnClickListener mBtnCleanOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CartActivity.this);
			builder.setMessage(R.string.ask_clean_cart);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog is hidden in mOnCleanCartFinishedListener after
							// either outcome.
							showProgressDialog();

							CleanCartRequest cleanCartRequest = new CleanCartRequest();
							cleanCartRequest
									.setListener(mOnCleanCartFinishedListener);
							cleanCartRequest.send(CartActivity.this);
						}

					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}

	};

	private CleanCartRequest.OnCleanCartFinishedListener mOnCleanCartFinishedListener = new CleanCartRequest.OnCleanCartFinishedListener() {

		@Override
		public void onCleanCartFinished(Response response) {
			if (response.isSuccess()) {
				AppUtils.showToast(CartActivity.this, response.getMessage());
				// Empties the local list on success instead of fetching the cart again, which also
				// hides the bottom bar through updateBottomView.
				mGroupList.clear();
				mCartAdapter.refreshPositionMetadataList();
				mCartAdapter.notifyDataSetChanged();
				updateBottomView();
			} else {
				AppUtils.handleErrorResponse(CartActivity.this, response);
			}
			hideProgressDialog();
		}

	};

	private View.OnClickListener mBtnCheckOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Derives the new state from the button's selected flag, which updateBottomView keeps
			// equal to "every item checked". If all items are checked, this unchecks them all;
			// otherwise it checks them all.
			boolean isAllChecked = !mBtnCheck.isSelected();
			for (int i = 0; i < mGroupList.size(); i++) {
				List<Sku> skuBeanList = mGroupList.get(i).getSkus();
				for (int j = 0; j < skuBeanList.size(); j++) {
					Sku skuBean = skuBeanList.get(j);
					skuBean.setChecked(isAllChecked);
				}
			}

			mCartAdapter.notifyDataSetChanged();
			updateBottomView();
		}

	};

	private View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CartActivity.this,
					OrderConfirmCartActivity.class);
			// The cast holds because getCartItemIds always builds an ArrayList.
			intent.putIntegerArrayListExtra("cart_item_ids",
					(ArrayList<Integer>) getCartItemIds());
			startActivity(intent);
		}

	};

	/**
	 * Listeners OnGroupCheckListener
	 */
	private CartAdapter.OnGroupCheckListener mOnGroupCheckListener = new CartAdapter.OnGroupCheckListener() {

		@Override
		public void onGroupCheck(final int groupPosition) {
			SkuGroup group = mGroupList.get(groupPosition);
			List<Sku> skuBeanList = group.getSkus();
			// Group toggle: if every item in the group is checked, all are unchecked; otherwise
			// all are checked. Example: 2 of 3 checked leads to all 3 checked. An empty group
			// counts as all checked.
			boolean isAllChecked = true;
			for (int i = 0; i < skuBeanList.size(); i++) {
				isAllChecked = isAllChecked && skuBeanList.get(i).isChecked();
			}

			for (int i = 0; i < skuBeanList.size(); i++) {
				skuBeanList.get(i).setChecked(!isAllChecked);
			}

			mCartAdapter.notifyDataSetChanged();
			updateBottomView();
		}
	};

	private CartAdapter.OnChildrenCheckListener mOnChildrenCheckListener = new CartAdapter.OnChildrenCheckListener() {

		@Override
		public void onChildrenCheck(final int groupPosition,
				final int childPosition) {
			SkuGroup group = mGroupList.get(groupPosition);
			Sku skuBean = group.getSkus().get(
					childPosition);
			// Flips only this item; updateBottomView then works out whether select-all still
			// holds.
			skuBean.setChecked(!skuBean.isChecked());

			mCartAdapter.notifyDataSetChanged();
			updateBottomView();
		}

	};

	private CartAdapter.OnChildrenClickListener mOnChildrenClickListener = new CartAdapter.OnChildrenClickListener() {

		@Override
		public void onChildrenClick(int groupPosition, int childrenPosition) {
			SkuGroup group = mGroupList.get(groupPosition);
			Sku skuBean = group.getSkus().get(
					childrenPosition);
			// TextUtils.equals accepts null, so a group with no type falls through to the item
			// detail screen, as does any type other than "care".
			boolean isCareGroup = TextUtils.equals("care", group
					.getType());
			Class clazz = isCareGroup ? MarketCareDetailActivity.class
					: MarketItemDetailActivity.class;
			Intent intent = new Intent(CartActivity.this, clazz);
			intent.putExtra("id", skuBean.getItemId());
			CartActivity.this.startActivity(intent);
		}

	};

	private CartAdapter.OnChildrenCountUpdateListener mOnChildrenCountUpdateListener = new CartAdapter.OnChildrenCountUpdateListener() {

		@Override
		public void onChildrenCountUpdate(int groupPosition,
				int childrenPosition, int amount) {
			SkuGroup group = mGroupList.get(groupPosition);
			Sku skuBean = group.getSkus().get(
					childrenPosition);
			// The adapter passes a delta, not a new count. Example: current amount 2 with delta -1
			// sends an amount of 1. The sku id is kept, so only the quantity changes.
			updateCartItem(skuBean, skuBean.getId(), skuBean.getAmount() + amount);
		}

	};

	private CartAdapter.OnChildrenPropertyUpdateListener mOnChildrenPropertyUpdateListener = new CartAdapter.OnChildrenPropertyUpdateListener() {

		@Override
		public void onChildrenPropertyUpdate(int groupPosition,
				int childrenPosition) {
			SkuGroup group = mGroupList.get(groupPosition);
			final Sku skuBean = group.getSkus().get(
					childrenPosition);
			SelectPropertyDialog selectPropertyDialog = new SelectPropertyDialog(
					CartActivity.this, R.style.custom_animation_dialog);
			selectPropertyDialog.setGoodsDetail(skuBean
					.getItemId(), skuBean.getItemImageUrl());
			// Seeds the dialog with the current sku and amount. The dialog's callback returns
			// absolute values, which are sent unchanged through updateCartItem, and its itemId
			// argument is not used.
			selectPropertyDialog.setBuyParams(skuBean.getId(), skuBean.getAmount());
			selectPropertyDialog
					.setOnSelectClickListener(new SelectPropertyDialog.OnSelectClickListener() {

						@Override
						public void onSelectClick(
								int itemId,
								int skuId, int amount) {
							updateCartItem(skuBean, skuId, amount);
						}

					});
			// Anchors the dialog to the bottom of the screen.
			selectPropertyDialog.getWindow().setGravity(Gravity.BOTTOM);
			selectPropertyDialog.show();
		}

	};

	private CartAdapter.OnChildrenDeleteListener mOnChildrenDeleteListener = new CartAdapter.OnChildrenDeleteListener() {

		@Override
		public void onChildrenDelete(final int groupPosition,
				final int childrenPosition) {
			// Only the cart item id is kept from the tapped position. Removal later searches by
			// that id, so if a reload changes the list before the response arrives, the wrong row
			// is not removed.
			final int cartItemId = mGroupList.get(groupPosition)
					.getSkus().get(childrenPosition)
					.getCartItemId();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CartActivity.this);
			builder.setMessage(R.string.ask_delete_cart_item);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressDialog();

							DeleteCartItemRequest deleteCartItemRequest = new DeleteCartItemRequest(
									cartItemId);
							deleteCartItemRequest
									.setListener(new DeleteCartItemRequest.OnDeleteCartItemFinishedListener() {

										@Override
										public void onDeleteCartItemFinished(
												Response response) {
											if (response.isSuccess()) {
												AppUtils.showToast(
														CartActivity.this,
														response.getMessage());
												// Removes the item by the cart item id captured when
												// the delete row was tapped, then checks whether its
												// group is now empty.
												outer:
												for (int i = 0; i < mGroupList.size(); i++) {
													List<Sku> skus = mGroupList.get(i).getSkus();
													for (int j = 0; j < skus.size(); j++) {
														if (skus.get(j).getCartItemId() == cartItemId) {
															skus.remove(j);
															// Drop the group once its last item is gone
															if (skus.size() == 0) {
																mGroupList.remove(i);
															}
															// Stops after the first match, because the indices
															// shift after a remove. If no item has this id, for
															// example after a reload, nothing is removed.
															break outer;
														}
													}
												}
												// Rebuilt because an item, and possibly its group,
												// was removed, so row positions changed.
												mCartAdapter
														.refreshPositionMetadataList();
												mCartAdapter
														.notifyDataSetChanged();
												updateBottomView();
											} else {
												AppUtils.handleErrorResponse(
														CartActivity.this,
														response);
											}
											// Hides the dialog shown before the request, on
											// success and on failure.
											hideProgressDialog();
										}

									});
							deleteCartItemRequest.send(CartActivity.this);
						}

					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}

	};

}
