/*
 * Lets the user pick one SKU of a market item by choosing a value for each attribute, plus a buy
 * amount, and hands itemId, skuId and amount to an OnSelectClickListener on confirm. onCreate
 * builds the views and fetches the item's properties, one per SKU with attributes, stock, price
 * and cover. The response pre-selects the SKU from setBuyParams and merges every attribute name
 * and value into mAttributeList. Each value click edits mSelectedMap and reruns the same refresh:
 * rows, price, stock, chosen SKU, amount and hint. setGoodsDetail and setBuyParams must be called
 * before the dialog is first shown.
 */
package com.gardafen.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Property;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.GetMarketItemPropertiesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPropertyDialog extends Dialog {

    public SelectPropertyDialog(Context context) {
        super(context);
    }

    public SelectPropertyDialog(Context context, int theme) {
        super(context, theme);
    }

    private ImageView mImgCover;
    private TextView mTxtPrice;
    private TextView mTxtStock;
    private TextView mTxtProperty;

    // for select property
    private ListView mListView;
    /**
     * Adapter rows map one-to-one, by position, to mAttributeList entries.
     */
    private AttributeAdapter mAttributeAdapter;

    // for select buy amount
    private TextView mTxtAmount;
    private ImageView mBtnCountAdd;
    private ImageView mBtnCountSub;

    private int mItemId;
    private String mImageUrl;

    /**
     * One entry per attribute name seen in any property, each holding the distinct values found
     * for that name.
     */
    private List<Attribute> mAttributeList;
    /**
     * Attribute name to chosen value; an absent key means unselected, and every attribute is
     * chosen when this map's size equals mAttributeList's size.
     */
    private Map<String, String> mSelectedMap;
    private List<Property> mPropertyList;

    /**
     * 0 means no SKU is chosen, and the confirm button then does nothing.
     */
    private int mBuySkuId = 0;
    /**
     * Stays 0 until the properties response arrives, which keeps the add button disabled.
     */
    private int mItemStock = 0;
    private int mBuyAmount = 1;

    public void setGoodsDetail(int itemId, String imageUrl) {
        mItemId = itemId;
        mImageUrl = imageUrl;
    }

    /**
     * skuId pre-selects the property with that id once the properties load; amount is later
     * clamped to the resulting stock.
     */
    public void setBuyParams(int skuId, int amount) {
        mBuySkuId = skuId;
        mBuyAmount = amount;
    }

    private OnSelectClickListener mOnSelectClickListener;

    public void setOnSelectClickListener(
            OnSelectClickListener onSelectClickListener) {
        mOnSelectClickListener = onSelectClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_property);

        // MATCH_PARENT width and WRAP_CONTENT height.
        getWindow().setLayout(-1, -2);

        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        mTxtStock = (TextView) findViewById(R.id.txt_stock);
        mTxtProperty = (TextView) findViewById(R.id.txt_property);

        mSelectedMap = new HashMap<String, String>();
        mPropertyList = new ArrayList<Property>();
        mAttributeList = new ArrayList<Attribute>();
        mAttributeAdapter = new AttributeAdapter();

        mListView = (ListView) findViewById(R.id.list_view);

        // The amount row is inflated against the list only for its layout params, then attached as
        // a non-selectable footer so it scrolls below the attribute rows.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_select_buy_amount, mListView, false);

        mTxtAmount = (TextView) view.findViewById(R.id.txt_amount);

        mBtnCountAdd = (ImageView) view.findViewById(R.id.btn_count_add);
        mBtnCountAdd.setOnClickListener(mBtnCountAddOnClickListener);

        mBtnCountSub = (ImageView) view.findViewById(R.id.btn_count_sub);
        mBtnCountSub.setOnClickListener(mBtnCountSubOnClickListener);

        mListView.addFooterView(view, null, false);
        mListView.setAdapter(mAttributeAdapter);

        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(mBtnCancelOnClickListener);

        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(mBtnConfirmOnClickListener);

        GardaFenApplication.getImageManager().setImage(mImgCover, mImageUrl);
        mTxtStock.setText(getContext().getString(R.string.item_stock,
                mItemStock));
        mTxtProperty.setText(R.string.select_property);
        mTxtProperty.setVisibility(View.INVISIBLE);

        // Must follow the view lookups above, since it writes to mTxtAmount and both count
        // buttons.
        updateCountView();
        getMarketItemPropertyiesRequest();
    }

    private void getMarketItemPropertyiesRequest() {
        GetMarketItemPropertiesRequest request = new GetMarketItemPropertiesRequest(
                mItemId);
        request.setListener(mOnGetMarketItemPropertiesFinishedListener);
        request.send(getContext());
    }

    private GetMarketItemPropertiesRequest.OnGetMarketItemPropertiesFinishedListener mOnGetMarketItemPropertiesFinishedListener = new GetMarketItemPropertiesRequest.OnGetMarketItemPropertiesFinishedListener() {

        @Override
        public void onGetMarketItemPropertiesFinished(Response response,
                List<Property> list) {
            if (response.isSuccess()) {
                // The property whose id matches mBuySkuId seeds the selection, and every property
                // feeds the merged attribute list.
                mPropertyList = list;
                for (Property property : mPropertyList) {
                    if (property.getId() == mBuySkuId) {
                        updateSelectMap(property);
                    }
                    updateAttributeList(property.getAttributes());
                }
                mAttributeAdapter.notifyDataSetChanged();
                updateGoodsDetail();
                updateCountView();
                updatePropertyView();
            } else {
                AppUtils.handleErrorResponse(getContext(), response);
            }
        }
    };

    private void updateSelectMap(Property property) {
        Map<String, String> attr = property.getAttributes();
        for (Map.Entry<String, String> entry : attr.entrySet()) {
            mSelectedMap.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * New values are inserted at the front, so each attribute's values appear in reverse order of
     * first sighting: properties with size M and then L give [L, M].
     */
    private void updateAttributeList(Map<String, String> attr) {
        for (Map.Entry<String, String> entry : attr.entrySet()) {
            Attribute attribute = ensureGetAttribute(mAttributeList,
                    entry.getKey());
            List<String> values = attribute.getValues();

            if (!values.contains(entry.getValue())) {
                values.add(0, entry.getValue());
            }

        }
    }

    /**
     * Linear search by name that appends an empty Attribute when none exists, so the caller always
     * gets a list to add to.
     */
    private Attribute ensureGetAttribute(List<Attribute> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            Attribute attribute = list.get(i);
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }

        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValues(new ArrayList<String>());
        list.add(attribute);
        return attribute;
    }

    private class Attribute {
        private String mName;
        private List<String> mValues;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public List<String> getValues() {
            return mValues;
        }

        public void setValues(List<String> values) {
            mValues = values;
        }
    }

    private class AttributeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAttributeList.size();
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
            // Recycled rows keep their old value views; initAttributeValue reuses or hides them.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_select_property_item, parent, false);
            }
            TextView txtName = (TextView) convertView
                    .findViewById(R.id.txt_name);
            FlowLayout layoutProperty = (FlowLayout) convertView
                    .findViewById(R.id.layout_property);

            Attribute attribute = mAttributeList.get(position);
            txtName.setText(attribute.getName());
            initAttributeValue(layoutProperty, attribute.getName(),
                    attribute.getValues());
            return convertView;
        }

    }

    /**
     * Fills one attribute row with one view per value, reusing the FlowLayout's existing children
     * and hiding any extras. Each view is marked selected when it equals the current choice, and
     * enabled only if checkHasStock finds a stocked SKU carrying that value.
     */
    private void initAttributeValue(FlowLayout layoutValue,
            final String attributeName, List<String> values) {

        String selectedValue = mSelectedMap.get(attributeName);
        for (int i = 0; i < values.size(); i++) {
            TextView mTxtValue = null;
            if (i < layoutValue.getChildCount()) {
                mTxtValue = (TextView) layoutValue.getChildAt(i);
                mTxtValue.setVisibility(View.VISIBLE);
            }
            if (mTxtValue == null) {
                mTxtValue = (TextView) getLayoutInflater().inflate(
                        R.layout.layout_attribute_value_item, layoutValue,
                        false);
                layoutValue.addView(mTxtValue);
            }
            final String attributeValue = values.get(i);
            boolean selected = TextUtils.equals(attributeValue, selectedValue);

            mTxtValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: clicking the chosen value clears the attribute, while clicking any
                    // other value replaces the choice. With size M chosen, clicking M leaves size
                    // unselected and clicking L sets it to L.
                    String removeValue = mSelectedMap.remove(attributeName);
                    if (!TextUtils.equals(removeValue, attributeValue)) {
                        mSelectedMap.put(attributeName, attributeValue);
                    }
                    // Redrawing the rows re-evaluates every value's selected and enabled state
                    // against the new selection.
                    mAttributeAdapter.notifyDataSetChanged();
                    updateGoodsDetail();
                    updateCountView();
                    updatePropertyView();
                }
            });
            mTxtValue.setSelected(selected);
            mTxtValue.setText(values.get(i));
            mTxtValue.setEnabled(checkHasStock(attributeName, values.get(i)));
        }

        // Hides children left over from a longer attribute this recycled row showed before.
        for (int i = values.size(); i < layoutValue.getChildCount(); i++) {
            View view = layoutValue.getChildAt(i);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sums stock and tracks min and max price over properties matching every current choice. With
     * A(red, M, stock 3, price 10) and B(red, L, stock 0, price 12), choosing only red gives stock
     * 3 and prices 10 to 12; choosing red and M takes A at once with stock 3.
     */
    private void updateGoodsDetail() {
        int stock = 0;
        int skuId = 0;
        String cover = null;
        double minPrice = Double.MAX_VALUE;
        double maxPrice = -Double.MAX_VALUE;
        for (Property property : mPropertyList) {
            boolean hasStock = checkSelectedMap(property.getAttributes(), null);
            if (!hasStock) {
                continue;
            }
            stock += property.getStock();
            minPrice = Math.min(minPrice, property.getPrice());
            maxPrice = Math.max(maxPrice, property.getPrice());
            if (mSelectedMap.size() == mAttributeList.size()) {
                // every attribute is selected, so this property is the chosen sku
                skuId = property.getId();
                cover = property.getCover();
                break;
            }
        }

        // Uses the item's own image until a fully chosen SKU supplies a cover.
        GardaFenApplication.getImageManager().setImage(
                mImgCover,
                ((cover == null) ? (mImageUrl) : (cover)));

        String price = DataUtils.getPrice(getContext(), minPrice);
        String maxPrice_fomat = DataUtils.getPrice(getContext(), maxPrice);
        String priceRange = DataUtils.getPriceRange(getContext(), price,
                maxPrice_fomat);
        // A single price when the matching SKUs cost the same, otherwise a min-max range.
        mTxtPrice.setText((minPrice == maxPrice) ? price : priceRange);

        // skuId stays 0 unless every attribute is selected and a property matched.
        mBuySkuId = skuId;
        mItemStock = stock;
        // Clamps the amount to the new stock: amount 5 with stock 3 becomes 3, and stock 0 makes
        // it 0.
        mBuyAmount = Math.min(mItemStock, mBuyAmount);
        mTxtStock.setText(getContext().getString(R.string.item_stock,
                mItemStock));
    }

    /**
     * A value is enabled when some property carries it for this attribute, agrees with every other
     * current choice and has non-zero stock. The attribute's own current choice is ignored, so the
     * user can switch from red to blue while M stays chosen if a stocked blue M exists.
     */
    private boolean checkHasStock(String name, String value) {
        for (Property property : mPropertyList) {
            Map<String, String> attributes = property.getAttributes();
            if (TextUtils.equals(value, attributes.get(name))
                    && checkSelectedMap(attributes, name)
                    && property.getStock() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every selected entry, except the one keyed attributeName, equals the property's
     * value for that key. Passing null checks all choices, and an empty selection matches any
     * property.
     */
    private boolean checkSelectedMap(Map<String, String> attributes,
            String attributeName) {
        for (Map.Entry<String, String> entry : mSelectedMap.entrySet()) {
            if (!TextUtils.equals(entry.getKey(), attributeName)
                    && !TextUtils.equals(entry.getValue(),
                            attributes.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private void updatePropertyView() {
        // Shows the chosen values once all attributes are picked, otherwise the names still
        // missing; hidden when the item has no attributes.
        boolean selected = (mSelectedMap.size() == mAttributeList.size());
        mTxtProperty.setText(selected ? getSelectedProperty()
                : getUnselectProperty());
        mTxtProperty.setVisibility((mAttributeList.size() == 0) ? View.INVISIBLE
                : View.VISIBLE);
    }

    private String getSelectedProperty() {
        StringBuilder property = new StringBuilder();
        property.append(getContext().getString(R.string.selected_title));
        // Values follow HashMap iteration order, each quoted and followed by a space.
        for (Map.Entry<String, String> entry : mSelectedMap.entrySet()) {
            property.append("\"").append(entry.getValue()).append("\" ");
        }
        return property.toString();
    }

    private String getUnselectProperty() {
        StringBuilder property = new StringBuilder();
        property.append(getContext().getString(R.string.select_property));
        for (Attribute attribute : mAttributeList) {
            // Lists only attributes that have no choice yet, in mAttributeList order.
            if (mSelectedMap.get(attribute.getName()) == null) {
                property.append(" ").append(attribute.getName());
            }
        }
        return property.toString();
    }

    private void updateCountView() {
        mTxtAmount.setText(String.valueOf(mBuyAmount));
        // Minus stays enabled above 0, so the amount can reach 0, which confirm rejects; plus is
        // disabled once the amount reaches stock.
        mBtnCountSub.setEnabled(mBuyAmount > 0);
        mBtnCountAdd.setEnabled(mBuyAmount < mItemStock);
    }

    private View.OnClickListener mBtnCountAddOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBuyAmount++;
            updateCountView();
        }
    };

    private View.OnClickListener mBtnCountSubOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBuyAmount--;
            updateCountView();
        }
    };

    private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SelectPropertyDialog.this.dismiss();
        }
    };

    private View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs a full SKU choice and a positive amount; otherwise the click does nothing and
            // the dialog stays open.
            if (mBuySkuId == 0 || mBuyAmount == 0) {
                return;
            }
            mOnSelectClickListener.onSelectClick(mItemId, mBuySkuId, mBuyAmount);
            SelectPropertyDialog.this.dismiss();
        }
    };

    public interface OnSelectClickListener {

        void onSelectClick(int itemId, int skuId, int amount);
    }

}
