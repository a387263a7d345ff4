/*
 * Shows a shopping cart grouped by SkuGroup as one flat list with three kinds of row: a header for
 * each group, one goods row for each Sku and a spacer row after each group.
 * refreshPositionMetadataList turns the groups into PositionMetadata entries, and getCount,
 * getItemViewType and getView read only those entries. That method must therefore run after groups
 * or their Sku lists change and before the list is redrawn. Rows hand checks, count changes,
 * property edits, taps and deletes to the registered listeners as group and child indexes; the
 * only data changed here is the edit-mode toggle.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Sku;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends BaseAdapter {
	
	/**
	 * View type values must stay within 0 to TYPE_COUNT minus 1, because the list keeps a separate
	 * recycling pool for each kind of row.
	 */
	private static final int TYPE_HEADER = 0x00;
	private static final int TYPE_GOODS = 0x01;
	private static final int TYPE_SPACE = 0x02;
	private static final int TYPE_COUNT = 3;
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<SkuGroup> mGroupList;
	/**
	 * Holds one entry per visible row; it stays empty until refreshPositionMetadataList first
	 * runs, so the list shows nothing before then.
	 */
	private List<PositionMetadata> mPositionList;
	
	/**
	 * Each listener must be set before its control can be tapped, because the click handlers call
	 * them directly.
	 */
	private OnGroupCheckListener mOnGroupCheckListener;
	private OnChildrenCheckListener mOnChildrenCheckListener;
	private OnChildrenClickListener mOnChildrenClickListener;
	private OnChildrenCountUpdateListener mOnChildrenCountUpdateListener;
	private OnChildrenPropertyUpdateListener mOnChildrenPropertyUpdateListener;
	private OnChildrenDeleteListener mOnChildrenDeleteListener;

	public CartAdapter(Context context, List<SkuGroup> groupList) {
    	mContext = context;
    	mGroupList = groupList;
    	mLayoutInflater = LayoutInflater.from(mContext);
    	mPositionList = new ArrayList<PositionMetadata>();
	}
	
	public void setOnGroupCheckListener(OnGroupCheckListener listener) {
		mOnGroupCheckListener = listener;
	}
	
	public void setOnChildrenCheckListener(OnChildrenCheckListener listener) {
		mOnChildrenCheckListener = listener;
	}
	
	public void setOnChildrenClickListener(OnChildrenClickListener listener) {
		mOnChildrenClickListener = listener;
	}
	
	public void setOnChildrenCountUpdateListener(OnChildrenCountUpdateListener listener) {
		mOnChildrenCountUpdateListener = listener;
	}
	
	public void setOnChildrenPropertyUpdateListener(OnChildrenPropertyUpdateListener listener) {
		mOnChildrenPropertyUpdateListener = listener;
	}
	
	public void setOnChildrenDeleteListener(OnChildrenDeleteListener listener) {
		mOnChildrenDeleteListener = listener;
	}
	
	@Override
	public int getCount() {
		return mPositionList.size();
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
		// All three values come from the entry for this row; the child index is -1 for header and
		// spacer rows.
		int type = mPositionList.get(position).getItemViewType();
		int groupPosition = mPositionList.get(position).getGroupPosition();
		int childrenPosition = mPositionList.get(position).getChildrenPosition();
		
		// A recycled convertView has the layout for this row's type, because getItemViewType tells
		// the list which pool to reuse from. Spacer rows then need no binding.
		if (convertView == null) {
			convertView = createView(type, parent);
		}
		switch(type) {
		case TYPE_HEADER : handleCartHeader(groupPosition, convertView); break;
		case TYPE_GOODS  : handleCartGoods(groupPosition, childrenPosition, convertView); break;
		}
		return convertView;
	}
	
	/**
	 * Returns null for an unknown type; only the three defined types reach this method through
	 * mPositionList.
	 */
	private View createView(int type, ViewGroup parent) {
		View view = null;
		switch(type) {
		case TYPE_HEADER : 
			view = mLayoutInflater.inflate(R.layout.layout_cart_header_item, parent, false);
			break;
		case TYPE_GOODS  :
			view = mLayoutInflater.inflate(R.layout.layout_cart_goods_item, parent, false);
			break;
		case TYPE_SPACE  :
			view = mLayoutInflater.inflate(R.layout.layout_cart_space_item, parent, false);
			break;
		}
		return view;
	}

	private void handleCartHeader(final int groupPosition, View convertView) {
		ImageView btnCheck = (ImageView) convertView.findViewById(R.id.btn_check);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		TextView btnEdit = (TextView) convertView.findViewById(R.id.btn_edit);
		
		// check select all
		SkuGroup skuGroup = mGroupList.get(groupPosition);
		List<Sku> skuList = skuGroup.getSkus();
		boolean isSelectedAll = true;
		
		// The group counts as fully selected only if every Sku is checked. A group with no Skus
		// leaves the flag true, so its check shows as selected.
		for (int i = 0; i < skuList.size(); i++) {
			isSelectedAll = isSelectedAll && skuList.get(i).isChecked();
		}

		btnCheck.setSelected(isSelectedAll);
		btnCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter changes no check state itself; the listener decides what checking a
				// group means.
				mOnGroupCheckListener.onGroupCheck(groupPosition);
			}
			
		});
		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode is stored on the SkuGroup, not in the view. Flipping it changes no row
				// counts, so notifyDataSetChanged is enough without rebuilding the position list,
				// and the goods rows of this group then switch layouts.
				boolean isEditMode = mGroupList.get(groupPosition).isEditMode();
				mGroupList.get(groupPosition).setEditMode(!isEditMode);
				notifyDataSetChanged();
			}
			
		});
		// Groups whose type is "care" show the market_care string in place of a shop name, so
		// getShop is called only for other groups.
		boolean isCare = TextUtils.equals("care", skuGroup.getType());
		String marketCareName = mContext.getString(R.string.market_care);
		txtName.setText(!isCare ? skuGroup.getShop().getName() : marketCareName);
		btnEdit.setText(skuGroup.isEditMode() ? R.string.complete : R.string.edit);
	}
	
	private void handleCartGoods(final int groupPosition, final int childrenPosition, View convertView) {
		ImageView btnCheck = (ImageView) convertView.findViewById(R.id.btn_check);
		ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);

		LinearLayout layoutViewMode = (LinearLayout) convertView.findViewById(R.id.layout_view_mode);
		TextView txtViewName = (TextView) layoutViewMode.findViewById(R.id.txt_name);
		TextView txtViewPrice = (TextView) layoutViewMode.findViewById(R.id.txt_price);
		TextView txtViewCount = (TextView) layoutViewMode.findViewById(R.id.txt_count);
		TextView txtViewProperty = (TextView) layoutViewMode.findViewById(R.id.txt_property);
		
		LinearLayout layoutEditMode = (LinearLayout) convertView.findViewById(R.id.layout_edit_mode);
		ImageView btnEditCountSub = (ImageView) layoutEditMode.findViewById(R.id.btn_count_sub);
		ImageView btnEditCountAdd = (ImageView) layoutEditMode.findViewById(R.id.btn_count_add);
		TextView txtEditCount = (TextView) layoutEditMode.findViewById(R.id.txt_count);
		TextView txtEditProperty = (TextView) layoutEditMode.findViewById(R.id.txt_property);
		
		TextView btnDelete = (TextView) convertView.findViewById(R.id.btn_delete);
		
		// get goods info
		Sku sku = (Sku) mGroupList.get(groupPosition).getSkus().get(childrenPosition);
		boolean isEditMode = mGroupList.get(groupPosition).isEditMode();
		
		btnCheck.setSelected(sku.isChecked());
		GardaFenApplication.getImageManager().setImage(imgCover,
				sku.getItemImageUrl());
		btnCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnChildrenCheckListener.onChildrenCheck(groupPosition, childrenPosition);
			}
			
		});
		imgCover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnChildrenClickListener.onChildrenClick(groupPosition, childrenPosition);
			}
			
		});
		// The two count buttons send deltas of -1 and +1; changing the Sku's amount is left to the
		// listener.
		btnEditCountSub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnChildrenCountUpdateListener
				      .onChildrenCountUpdate(groupPosition, childrenPosition, -1);
			}
			
		});
		btnEditCountAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnChildrenCountUpdateListener
			      .onChildrenCountUpdate(groupPosition, childrenPosition, 1);
			}
			
		});
		txtEditProperty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnChildrenPropertyUpdateListener
				      .onChildrenPropertyUpdate(groupPosition, childrenPosition);
			}
			
		});
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnChildrenDeleteListener.onChildrenDelete(groupPosition, childrenPosition);
			}
			
		});
		txtViewName.setText(sku.getItemName());
		// Shows the line total, unit price times amount. For example, a unit price of 25 and an
		// amount of 3 is passed to DataUtils.getPrice as 75.
		txtViewPrice.setText(DataUtils.getPrice(mContext, sku.getPrice() * sku.getAmount()));
		txtViewCount.setText(mContext.getString(R.string.order_items_unit, sku.getAmount()));
		txtViewProperty.setText(mContext.getString(R.string.item_property, sku.getProperties()));
		txtViewProperty.setVisibility(TextUtils.isEmpty(sku.getProperties()) ? View.GONE : View.VISIBLE);
		txtEditCount.setText(String.valueOf(sku.getAmount()));
		// The decrement button is disabled at amount 1, so it sends no -1 there; no upper limit is
		// applied to the increment button here.
		btnEditCountSub.setEnabled(sku.getAmount() > 1);
		txtEditProperty.setText(mContext.getString(R.string.item_property, sku.getProperties()));
		// An empty property string hides the view-mode line entirely but only makes the edit-mode
		// line invisible, so it keeps its space in the edit layout.
		txtEditProperty.setVisibility(TextUtils.isEmpty(sku.getProperties()) ? View.INVISIBLE : View.VISIBLE);
		// The view and edit layouts swap on the group's edit mode, and the delete button shows
		// only while editing.
		layoutViewMode.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
		layoutEditMode.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		btnDelete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mPositionList.get(position).getItemViewType();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	/**
	 * Rebuilds the flat row map: a header for each group, then its goods in order, then a spacer.
	 * For two groups with 2 and 1 Skus this gives 7 rows: header 0, goods 0/0 and 0/1, spacer 0,
	 * header 1, goods 1/0, spacer 1. The method does not notify the list, so callers follow it
	 * with notifyDataSetChanged.
	 */
	public void refreshPositionMetadataList() {
		mPositionList.clear();
		for (int i = 0; i < mGroupList.size(); i++) {
			mPositionList.add(new PositionMetadata(TYPE_HEADER, i, -1));
			List<Sku> skuList = mGroupList.get(i).getSkus();
			for (int j = 0; j < skuList.size(); j++) {
				mPositionList.add(new PositionMetadata(TYPE_GOODS, i, j));
			}
			mPositionList.add(new PositionMetadata(TYPE_SPACE, i, -1));
		}
	}
	
	/**
	 * Maps one list row to its row kind, its group index and its Sku index inside that group; the
	 * Sku index is -1 for rows that are not goods rows.
	 */
	private class PositionMetadata {
		
		private int mItemViewType;
		private int mGroupPosition;
		private int mChildrenPosition;
		
		public PositionMetadata(int itemViewType, 
				                 int groupPosition, int childrenPosition) {
			mItemViewType = itemViewType;
			mGroupPosition = groupPosition;
			mChildrenPosition = childrenPosition;
		}
		
		public int getItemViewType() {
			return mItemViewType;
		}
		
		public int getGroupPosition() {
			return mGroupPosition;
		}
		
		public int getChildrenPosition() {
			return mChildrenPosition;
		}
		
	}
	
	public interface OnGroupCheckListener {
		
		abstract void onGroupCheck(int groupPosition);
		
	}
	
	public interface OnChildrenCheckListener {
		
		abstract void onChildrenCheck(int groupPosition, int childrenPosition);
		
	}
	
	public interface OnChildrenClickListener {
		
		abstract void onChildrenClick(int groupPosition, int childrenPosition);
		
	}
	
	public interface OnChildrenCountUpdateListener {
		
		abstract void onChildrenCountUpdate(int groupPosition, int childrenPosition, int delta);
		
	}
	
	public interface OnChildrenPropertyUpdateListener {
		
		abstract void onChildrenPropertyUpdate(int groupPosition, int childrenPosition);
		
	}
	
	public interface OnChildrenDeleteListener {
		
		abstract void onChildrenDelete(int groupPosition, int childrenPosition);
		
	}

}
