/*
 * Builds the rows of an order-confirmation list from a list of SkuGroup orders. The layout is one
 * address row and a spacer, then for each group a header, a goods row per sku (plus
 * identify-service and insure-service rows when the group type is "care"), a footer with totals
 * and a spacer. refreshPositionMetadataList turns the groups into a PositionMetadata list, and
 * getCount, getItemViewType and getView all read that list, so the caller must rebuild it whenever
 * the groups change. getView inflates the layout for a row's type and fills it from the group and
 * sku indices stored for that row. Taps on the address, care and insure rows go to the listeners
 * set through the setters.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.Sku;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmAdapter extends BaseAdapter {

    /**
     * Each TYPE value is a view type reported to the ListView, which sorts recycled views by it.
     * Every value must stay in the range 0 to TYPE_COUNT - 1.
     */
    private static final int TYPE_ADDRESS = 0; // address item
    private static final int TYPE_HEADER = 1; // packet's shop item
    private static final int TYPE_GOODS = 2; // package goods item
    private static final int TYPE_CARE = 3; // identify service item
    private static final int TYPE_INSURE = 4; // insure service item
    private static final int TYPE_FOOTER = 5; // footer item
    private static final int TYPE_SPACE = 6; // margin item
    /**
     * Must stay one more than the largest TYPE value, because getViewTypeCount returns it.
     */
    private static final int TYPE_COUNT = 7;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list, kept by reference. Changes the caller makes only show up as rows after
     * refreshPositionMetadataList runs again.
     */
    private List<SkuGroup> mGroupList;
    /**
     * One entry per visible row, in display order. It is empty until refreshPositionMetadataList
     * is called.
     */
    private List<PositionMetadata> mPositionList;

    private OnSelectAddressListener mOnSelectAddressListener;
    private OnSelectIdentifyServiceListener mOnSelectIdentifyServiceListener;
    private OnSelectInsureServiceListener mOnSelectInsureServiceListener;

    /**
     * When this is null, the address row shows a prompt to create an address instead of recipient
     * details.
     */
    private Address mAddress;

    public OrderConfirmAdapter(Context context, List<SkuGroup> groupList) {
        mContext = context;
        mGroupList = groupList;

        mLayoutInflater = LayoutInflater.from(mContext);
        mPositionList = new ArrayList<PositionMetadata>();
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    public void setOnSelectAddressListener(OnSelectAddressListener onSelectAddressListener) {
        mOnSelectAddressListener = onSelectAddressListener;
    }

    public void setOnSelectIdentifyServiceListener(OnSelectIdentifyServiceListener onSelectIdentifyServiceListener) {
        mOnSelectIdentifyServiceListener = onSelectIdentifyServiceListener;
    }

    public void setOnSelectInsureServiceListener(OnSelectInsureServiceListener onSelectInsureServiceListener) {
        mOnSelectInsureServiceListener = onSelectInsureServiceListener;
    }

    @Override
    public int getCount() {
        // The row count comes from the metadata list, not from the groups, so it is zero before
        // the first refresh.
        return mPositionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the row data is looked up through mPositionList instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type, group index and sku index all come from the same metadata entry; an index is
        // -1 where that row type has no group or no sku.
        final int type = mPositionList.get(position).getItemViewType();
        final int groupPosition = mPositionList.get(position).getGroupPosition();
        final int childrenPosition = mPositionList.get(position).getChildrenPosition();

        // A recycled view is only handed back for the same view type, so an existing convertView
        // already has the layout for this type and only needs rebinding.
        if (convertView == null) {
            convertView = createView(type, parent);
        }

        switch (type) {
            case TYPE_ADDRESS: {
                handleOrderAddress(convertView);
                break;
            }
            case TYPE_HEADER: {
                handleOrderHeader(groupPosition, convertView);
                break;
            }
            case TYPE_GOODS: {
                handleOrderGoods(groupPosition, childrenPosition, convertView);
                break;
            }
            case TYPE_CARE: {
                handleOrderCare(groupPosition, childrenPosition, convertView);
                break;
            }
            case TYPE_INSURE: {
                handleOrderInsure(groupPosition, childrenPosition, convertView);
                break;
            }
            case TYPE_FOOTER: {
                handleOrderFooter(groupPosition, convertView);
                break;
            }
            // TYPE_SPACE lands here, because the spacer layout has no data to bind.
            default:
                break;
        }
        return convertView;
    }

    /**
     * Picks the row layout for the type and inflates it without attaching it to the parent.
     * Returns null for a type outside the known set.
     */
    private View createView(final int type, ViewGroup parent) {
        switch (type) {
            case TYPE_ADDRESS: {
                return mLayoutInflater.inflate(R.layout.layout_order_confirm_address_item,
                        parent, false);
            }
            case TYPE_HEADER: {
                return mLayoutInflater.inflate(R.layout.layout_order_confirm_header_item,
                        parent, false);
            }
            case TYPE_GOODS: {
                return mLayoutInflater.inflate(R.layout.layout_order_confirm_goods_item,
                        parent, false);
            }
            case TYPE_CARE: {
                return mLayoutInflater.inflate(R.layout.layout_order_confirm_care_item,
                        parent, false);
            }
            case TYPE_INSURE: {
                return mLayoutInflater.inflate(R.layout.layout_order_confirm_insure_item,
                        parent, false);
            }
            case TYPE_FOOTER:
                return mLayoutInflater.inflate(R.layout.layout_order_confirm_footer_item,
                        parent, false);
            case TYPE_SPACE:
                return mLayoutInflater.inflate(R.layout.layout_order_confirm_space_item,
                        parent, false);
            default:
                return null;
        }
    }

    private void handleOrderAddress(View convertView) {
        final TextView lblName = (TextView) convertView.findViewById(R.id.txt_name);
        final TextView lblBody = (TextView) convertView.findViewById(R.id.txt_body);
        final TextView lblPhone = (TextView) convertView.findViewById(R.id.txt_phone);
        // With no address, placeholder strings are shown and the phone is cleared, so a recycled
        // view keeps no old number.
        if (mAddress == null) {
            lblName.setText(R.string.none_address);
            lblBody.setText(R.string.create_address);
            lblPhone.setText(null);
        } else {
            lblName.setText(mAddress.getRecipient());
            lblBody.setText(DataUtils.getUserAddressText(mAddress));
            lblPhone.setText(mAddress.getPhone());
        }

        // The listener is set again on every bind. mOnSelectAddressListener must be set before the
        // row can be tapped, because onClick calls it directly.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mOnSelectAddressListener.onSelectAddress();
            }
        });
    }

    private void handleOrderHeader(final int groupPosition, View convertView) {
        final TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);

        SkuGroup group = mGroupList.get(groupPosition);
        // Care groups show a fixed label instead of the shop name, so group.getShop() is only read
        // for groups of other types.
        boolean hasCare = TextUtils.equals("care", group.getType());
        final String careName = mContext.getString(R.string.market_care);
        txtName.setText(hasCare ? careName : group.getShop().getName());
    }

    private void handleOrderGoods(final int groupPosition, final int childrenPosition,
            View convertView) {
        final ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        final TextView lblName = (TextView) convertView.findViewById(R.id.txt_name);
        final TextView lblPrice = (TextView) convertView.findViewById(R.id.txt_price);
        final TextView lblCount = (TextView) convertView.findViewById(R.id.txt_count);
        final TextView lblProperty = (TextView) convertView.findViewById(R.id.txt_property);

        // childrenPosition indexes into this group's sku list, as recorded by
        // refreshPositionMetadataList.
        Sku sku = mGroupList.get(groupPosition).getSkus().get(childrenPosition);
        GardaFenApplication.getImageManager().setImage(imgCover, sku.getItemImageUrl());
        lblName.setText(sku.getItemName());
        // Shows the line total, not the unit price. For example, price 12.5 and amount 2 give
        // 25.0, which DataUtils.getPrice formats.
        lblPrice.setText(DataUtils.getPrice(mContext, sku.getPrice() * sku.getAmount()));
        lblCount.setText(mContext.getString(R.string.order_items_unit, sku.getAmount()));
        lblProperty.setText(mContext.getString(R.string.item_property, sku.getProperties()));
        // The property line is hidden when the sku has no properties, so the formatted label does
        // not show with an empty value.
        lblProperty.setVisibility(TextUtils.isEmpty(sku.getProperties()) ? View.GONE
                : View.VISIBLE);
    }

    private void handleOrderCare(final int groupPosition, final int childrenPosition,
            View convertView) {
        final TextView lblDesc = (TextView) convertView.findViewById(R.id.txt_desc);
        final Sku sku = mGroupList.get(groupPosition).getSkus().get(childrenPosition);
        // The label follows the sku's identify-service flag, so it changes after the caller
        // updates that flag and the list is redrawn.
        lblDesc.setText(sku.isIdentifyService() ? R.string.identify_service : R.string.member_service);
        // The listener gets the group and sku indices, so the caller can find the sku this row
        // belongs to.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mOnSelectIdentifyServiceListener.onSelectIdentifyService(groupPosition,
                        childrenPosition);
            }
        });
    }

    private void handleOrderInsure(final int groupPosition, final int childrenPosition,
            View convertView) {
        final TextView lblDesc = (TextView) convertView.findViewById(R.id.txt_desc);
        final Sku sku = mGroupList.get(groupPosition).getSkus().get(childrenPosition);
        // The insurance fee is derived from the line total (price times amount) through
        // DataUtils.getItemInsureFee.
        final double fee = DataUtils.getItemInsureFee(sku.getPrice() * sku.getAmount());
        final String price = DataUtils.getPrice(mContext, fee);

        // The fee is shown only when insurance is selected on the sku; otherwise the "nay" string
        // is shown.
        String insureFee = sku.isInsureService() ? price : mContext.getString(R.string.nay);
        lblDesc.setText(insureFee);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mOnSelectInsureServiceListener.onSelectInsureService(groupPosition, childrenPosition);
            }
        });
    }

    /**
     * Sums the group's sku totals, selected service fees and delivery fee into the footer text.
     */
    private void handleOrderFooter(final int groupPosition, View convertView) {
        final TextView lblTotelAmount = (TextView) convertView
                .findViewById(R.id.txt_total_amount);
        final TextView lblItemsCount = (TextView) convertView.findViewById(R.id.txt_items_count);
        final SkuGroup group = mGroupList.get(groupPosition);
        final double tranFee = group.getDeliveryAmount();

        // serviceFee gathers goods prices as well as service fees. For example, sku A at price 10
        // with amount 2 and identify service, plus sku B at price 5 with amount 1, give itemCount
        // 3 and serviceFee = IDENTIFY_SERVICE_FEE * 2 + 20 + 5.
        int itemCount = 0;
        double serviceFee = 0;
        final List<Sku> skuList = group.getSkus();
        for (int i = 0; i < skuList.size(); i++) {
            Sku sku = skuList.get(i);
            itemCount += sku.getAmount();
            if (sku.isIdentifyService()) {
                // The identify fee is charged per unit, so it scales with the amount.
                serviceFee += AppConstant.IDENTIFY_SERVICE_FEE * sku.getAmount();
            }
            // loop caculate insure
            if (sku.isInsureService()) {
                serviceFee += DataUtils.getItemInsureFee(sku.getPrice()
                        * sku.getAmount());
            }
            double itemPrice = sku.getPrice() * sku.getAmount();
            serviceFee += itemPrice;
        }
        // The total adds the delivery fee on top of the summed line totals and fees. The delivery
        // fee is also formatted on its own for the same string.
        final String totalPrice = DataUtils.getPrice(mContext, serviceFee + tranFee);
        final String tranPrice = DataUtils.getPrice(mContext, tranFee);

        lblItemsCount.setText(mContext.getString(R.string.total_items_count, itemCount));
        lblTotelAmount.setText(mContext.getString(R.string.order_total_amount, totalPrice, tranPrice));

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
     * Maps one list row to its view type, group index and sku index. -1 marks an index the row
     * type does not use.
     */
    private class PositionMetadata {
        private int mItemViewType;
        private int mGroupPosition;
        private int mChildrenPosition;

        public PositionMetadata(int itemViewType, int groupPosition, int childPosition) {
            mItemViewType = itemViewType;
            mGroupPosition = groupPosition;
            mChildrenPosition = childPosition;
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

    /**
     * Rebuilds all rows from mGroupList. For example, one "care" group with 2 skus gives 11 rows:
     * address, space, header, goods, care, insure, goods, care, insure, footer, space. A group of
     * another type with 2 skus gives only header, 2 goods rows, footer and space after the first
     * two rows.
     */
    public void refreshPositionMetadataList() {
        mPositionList.clear();
        // The address row and the first spacer come before all groups and use -1 for both indices.
        mPositionList.add(new PositionMetadata(TYPE_ADDRESS, -1, -1));
        mPositionList.add(new PositionMetadata(TYPE_SPACE, -1, -1));
        for (int i = 0; i < mGroupList.size(); i++) {
            mPositionList.add(new PositionMetadata(TYPE_HEADER, i, -1));
            final SkuGroup group = mGroupList.get(i);
            final List<Sku> skuList = group.getSkus();
            for (int j = 0; j < skuList.size(); j++) {
                mPositionList.add(new PositionMetadata(TYPE_GOODS, i, j));
                // Only "care" groups get the identify-service and insure-service rows, each placed
                // right after its goods row.
                if (TextUtils.equals("care", group.getType())) {
                    mPositionList.add(new PositionMetadata(TYPE_CARE, i, j));
                    mPositionList.add(new PositionMetadata(TYPE_INSURE, i, j));
                }
            }

            mPositionList.add(new PositionMetadata(TYPE_FOOTER, i, -1));
            // Each group ends with a spacer, so groups are separated from each other.
            mPositionList.add(new PositionMetadata(TYPE_SPACE, i, -1));
        }
    }

    /**
     * Callbacks for the host screen. The adapter only forwards taps, and the indices passed point
     * into the caller's group list.
     */
    public interface OnSelectAddressListener {
        public void onSelectAddress();
    }

    public interface OnSelectIdentifyServiceListener {
        public void onSelectIdentifyService(int groupPosition, int childrenPosition);
    }

    public interface OnSelectInsureServiceListener {
        public void onSelectInsureService(int groupPosition, int childrenPosition);
    }

}
