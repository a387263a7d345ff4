/*
 * Renders a mixed feed of MarketTrend entries, each carrying a type string that picks one of three
 * row layouts: goods, chic or feature. getItemViewType maps the string to a view type, and
 * createView inflates the matching layout when no view can be reused. One of the handle methods
 * then fills the row from the entry's goods, chic or feature payload. Every row gets a click
 * wrapper with its position, and the shared listener dispatches on the same view type: goods and
 * chic rows open the goods detail, feature rows open the feature detail. Entries with any other
 * type get an empty placeholder view and do nothing on click.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.ActivityHelper;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.api.Chic;
import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Feature;
import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.Goods;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.MarketTrend;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.ItemType;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.List;

public class MarketTrendAdapter extends BaseAdapter {

    /**
     * The value -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so views for unknown types are not
     * kept for reuse.
     */
    private static final int TYPE_NONE = -1;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_CHIC = 1;
    private static final int TYPE_FEATURE = 2;
    /**
     * Counts only the three real types; ListView expects every non-ignored type to lie between 0
     * and TYPE_COUNT - 1.
     */
    private static final int TYPE_COUNT = 3;

    private Context mContext;
    /**
     * Created once in the constructor and used by createView for every inflation.
     */
    private LayoutInflater mLayoutInflater;
    private List<MarketTrend> mTrendList;

    public MarketTrendAdapter(Context context, List<MarketTrend> trendList) {
        this.mContext = context;
        this.mTrendList = trendList;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mTrendList.size();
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
        // The type is computed first because a recycled convertView is only handed back for a
        // position of the same type, so the layout reused here matches what the handler below
        // expects.
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = createView(type, parent);
            if (convertView == null) {
                // createView returns null for TYPE_NONE, so an empty View stands in to keep
                // getView from returning null. None of the handlers below runs for it.
                convertView = new View(mContext);
            }
        }
        MarketTrend trend = mTrendList.get(position);

        switch (type) {
            case TYPE_ITEM:
                handleItemView(trend.getGoods(), convertView);
                break;
            case TYPE_CHIC:
                handleChicView(trend.getChic(), convertView);
                break;
            case TYPE_FEATURE:
                handleFeatureView(trend.getFeature(), convertView);
                break;
        }

        convertView.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        MarketTrend trend = mTrendList.get(position);
        // Calling equals on the literal means a null type string falls through to TYPE_NONE
        // instead of throwing.
        return "item".equals(trend.getType()) ? TYPE_ITEM :
                "chic".equals(trend.getType()) ? TYPE_CHIC :
                        "feature".equals(trend.getType()) ? TYPE_FEATURE : TYPE_NONE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    private void handleItemView(GoodsItem item, View convertView) {
        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        ImageView imgMask = (ImageView) convertView.findViewById(R.id.img_mask);
        TextView txtSoldOut = (TextView) convertView.findViewById(R.id.txt_sold_out);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtFixedPrice = (TextView) convertView.findViewById(R.id.txt_fixed_price);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);

        Goods goods = item.getGoods();
        User user = item.getUser();
        Shop shop = item.getShop();

        // Only the owner's name is set here: the user for guide goods, the shop for care and shop
        // goods. No avatar is bound for goods rows, and any other item type leaves the name
        // untouched.
        switch (goods.getItemType()) {
            case ItemType.GUIDE:
                txtUserName.setText(user.getName());
                break;
            case ItemType.CARE:
                txtUserName.setText(shop.getName());
                break;
            case ItemType.SHOP:
                txtUserName.setText(shop.getName());
                break;
        }

        GardaFenApplication.getImageManager().setImage(imgCover, item.getCover());
        imgMask.setVisibility(goods.isSoldOut() ? View.VISIBLE : View.GONE);
        txtSoldOut.setVisibility(goods.isSoldOut() ? View.VISIBLE : View.GONE);
        txtName.setText(goods.getName());
        txtFixedPrice.setText(goods.getFixedPrice());
    }

    private void handleChicView(ChicItem item, View convertView) {
        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
        LinearLayoutCompat layoutChic = (LinearLayoutCompat) convertView.findViewById(R.id.layout_chic);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        // txtChicName is searched from layoutChic, so it is a txt_user_name inside that block. It
        // shows the chic's user name, while the one found from convertView shows the goods owner.
        TextView txtChicName = (TextView) layoutChic.findViewById(R.id.txt_user_name);
        TextView txtBody = (TextView) layoutChic.findViewById(R.id.txt_body);
        TextView txtFixedPrice = (TextView) layoutChic.findViewById(R.id.txt_fixed_price);

        // A chic entry wraps a whole GoodsItem. The owner, cover, name and price come from that
        // goods, and only the user name and body come from the chic itself.
        Chic chic = item.getChic();
        GoodsItem goodsItem = item.getGoods();
        Goods goods = goodsItem.getGoods();
        User user = goodsItem.getUser();
        Shop shop = goodsItem.getShop();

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

        GardaFenApplication.getImageManager().setImage(imgCover, goodsItem.getCover());
        txtName.setText(goods.getName());
        txtChicName.setText(chic.getUserName());
        txtBody.setText(chic.getBody());
        txtFixedPrice.setText(goods.getFixedPrice());
    }

    private void handleFeatureView(FeatureItem item, View convertView) {
        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        LinearLayout layoutImages = (LinearLayout) convertView.findViewById(R.id.layout_images);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
        TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);

        Feature feature = item.getFeature();
        User user = item.getUser();
        List<String> photos = item.getPhotos();

        // Here the children of layout_images are themselves ImageViews. Slot i gets photos[i] or
        // null: two photos and three slots give URLs to slots 0 and 1 and null to slot 2.
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            ImageView imageView = (ImageView) layoutImages.getChildAt(i);
            String imageUrl = i < photos.size() ? photos.get(i) : null;
            GardaFenApplication.getImageManager().setImage(imageView, imageUrl);
        }
        txtName.setText(feature.getTitle());
        txtBody.setText(feature.getBody());
        txtUserName.setText(user.getName());
        // The cover reuses the first photo, so it shows the same image as slot 0; with no photos
        // it gets null.
        GardaFenApplication.getImageManager().setImage(imgCover, photos.size() > 0 ? photos.get(0) : null);
    }

    private View createView(int type, ViewGroup parent) {
        View view = null;
        switch (type) {
            case TYPE_ITEM:
                view = mLayoutInflater.inflate(R.layout.layout_market_trend_goods_item, parent, false);
                break;
            case TYPE_CHIC:
                view = mLayoutInflater.inflate(R.layout.layout_market_trend_chic_item, parent, false);
                break;
            case TYPE_FEATURE:
                view = mLayoutInflater.inflate(R.layout.layout_market_trend_feature_item, parent, false);
                break;
        }
        return view;
    }

    /**
     * Opens the feature detail screen, passing the feature's id under the "id" extra.
     */
    private void startMarketFeatureDetailActivity(Feature feature) {
        Intent intent = new Intent(mContext, MarketFeatureDetailActivity.class);
        intent.putExtra("id", feature.getId());
        mContext.startActivity(intent);
    }

    private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener() {
        @Override
        public void onClick(View view, int position) {
            // Recomputes the type from the current list contents, so the switch matches the layout
            // getView chose for that position. TYPE_NONE matches no case, so the click does
            // nothing.
            int type = getItemViewType(position);
            MarketTrend trend = mTrendList.get(position);
            switch (type) {
                case TYPE_ITEM:
                    ActivityHelper.startMarketDetailActivity(mContext, trend.getGoods().getGoods());
                    break;
                case TYPE_CHIC:
                    // A chic row opens the detail of the goods it wraps, reached through the
                    // GoodsItem's inner Goods.
                    ActivityHelper.startMarketDetailActivity(mContext, trend.getChic().getGoods().getGoods());
                    break;
                case TYPE_FEATURE:
                    startMarketFeatureDetailActivity(trend.getFeature().getFeature());
                    break;
            }
        }
    };
}
