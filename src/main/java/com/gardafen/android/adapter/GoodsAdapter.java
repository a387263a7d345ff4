/*
 * Shows GoodsItem entries as a grid built from list rows. Each row inflates
 * layout_market_collection_row_item, a LinearLayout whose children are the cells, and cell i of
 * row r shows goods r * NUM_COLUMNS + i. initChildView fills one cell with the cover, sold-out
 * mask and label, name, price, and an owner avatar and name chosen by the goods' item type. Cells
 * past the end of the list are made invisible. A click on a cell opens the market detail screen
 * for its goods through ActivityHelper.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.ActivityHelper;
import com.gardafen.android.api.Goods;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.ItemType;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private static final int NUM_COLUMNS = 2;

    private Context mContext;

    private List<GoodsItem> mGoodsList;

    public GoodsAdapter(Context context, List<GoodsItem> goodsList) {
        this.mContext = context;
        this.mGoodsList = goodsList;
    }

    @Override
    public int getCount() {
        // Rounds up so a partly filled last row still counts: 5 goods give (5 + 2 - 1) / 2 = 3
        // rows, 4 goods give 2, and an empty list gives 0.
        return (mGoodsList.size() + NUM_COLUMNS - 1) / NUM_COLUMNS;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_market_collection_row_item, parent, false);
        }
        LinearLayout layoutParent = (LinearLayout) convertView;
        for (int i=0;i<layoutParent.getChildCount();i++) {
            // Row 2 with two cells covers goods 4 and 5. With 5 goods, index 5 is past the end, so
            // that cell is not bound and is hidden below.
            int realPosition = position * NUM_COLUMNS + i;
            View chid =layoutParent.getChildAt(i);
            if (realPosition < mGoodsList.size()) {
                initChildView(realPosition, chid);
            }
            // INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cell keeps
            // its place in the row.
            chid.setVisibility(realPosition < mGoodsList.size() ? View.VISIBLE : View.INVISIBLE);
            // The wrapper gets the goods index, not the row index, so the listener can read
            // mGoodsList at it directly.
            chid.setOnClickListener(new ItemViewClickWrap(realPosition, mOnItemViewClickListener));
        }
        return convertView;
    }

    private void initChildView(int position, View convertView) {
        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        ImageView imgMask = (ImageView) convertView.findViewById(R.id.img_mask);
        TextView txtSoldOut = (TextView) convertView.findViewById(R.id.txt_sold_out);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtFixedPrice = (TextView) convertView.findViewById(R.id.txt_fixed_price);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);


        GoodsItem item = mGoodsList.get(position);
        Goods goods = item.getGoods();
        User user = item.getUser();
        Shop shop = item.getShop();

        // Guide goods show the user's avatar and name, while care and shop goods show the shop's
        // logo and name. An item type matching none of these cases leaves the avatar and name as
        // the view last had them.
        switch (goods.getItemType()) {
            case ItemType.GUIDE:
                GardaFenApplication.getImageManager().setImage(imgUser, user.getAvatar(), R.drawable.img_default_head);
                txtUserName.setText(user.getName());
                break;
            case ItemType.CARE:
                GardaFenApplication.getImageManager().setImage(imgUser, shop.getLogoUrl(), R.drawable.img_default_head);
                txtUserName.setText(shop.getName());
                break;
            case ItemType.SHOP:
                GardaFenApplication.getImageManager().setImage(imgUser, shop.getLogoUrl(), R.drawable.img_default_head);
                txtUserName.setText(shop.getName());
                break;
        }

        GardaFenApplication.getImageManager().setImage(imgCover, item.getCover());
        // The mask and the label both follow isSoldOut and are set to GONE otherwise, so a
        // recycled cell loses them when its new goods are in stock.
        imgMask.setVisibility(goods.isSoldOut() ? View.VISIBLE : View.GONE);
        txtSoldOut.setVisibility(goods.isSoldOut() ? View.VISIBLE : View.GONE);
        txtName.setText(goods.getName());
        txtFixedPrice.setText(goods.getFixedPrice());
    }

    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener() {
        @Override
        public void onClick(View view, int position) {
            Goods goods = mGoodsList.get(position).getGoods();
            ActivityHelper.startMarketDetailActivity(mContext, goods);
        }
    };
}
