/*
 * Shows ChicItem rows, each pairing a goods listing with a chic post about it. The goods part
 * shows the cover, the fixed price and either the seller's avatar and name or the shop's logo and
 * name. The post part shows the goods name joined to the post body, with the poster's avatar and
 * name. Tapping a row opens the market detail screen for its goods through one listener shared by
 * all rows.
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
import com.gardafen.android.api.Chic;
import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Goods;
import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Shop;
import com.gardafen.android.api.User;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;

import java.util.List;

public class ChicAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<ChicItem> mChicList;
	/**
	 * Shared by every row. The ItemViewClickWrap set in getView supplies the row position, which
	 * is used to reach that row's Goods through its GoodsItem.
	 */
	private OnItemViewClickListener mOnItemViewClickListener = new OnItemViewClickListener() {

		@Override
		public void onClick(View view, int position) {
			Goods goods = mChicList.get(position).getGoods().getGoods();
			ActivityHelper.startMarketDetailActivity(mContext, goods);
		}
		
	};

    public ChicAdapter(Context context, List<ChicItem> chicList) {
        mContext = context;
        mChicList = chicList;
	}
	
	@Override
	public int getCount() {
		return mChicList.size();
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
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.layout_market_chic_item, parent, false);
		}
		ChicItem chicItem = mChicList.get(position);
		initGoodsLayout(convertView, chicItem.getGoods());
		initChicLayout(convertView, chicItem.getChic(), chicItem.getGoods());
		// A new wrapper carrying this position is set on each bind, replacing the one left on a
		// recycled row.
		convertView.setOnClickListener(new ItemViewClickWrap(position, mOnItemViewClickListener));
		return convertView;
	}
	
	private void initGoodsLayout(View convertView, GoodsItem goodsItem) {
		ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
		ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
		TextView txtUserName = (TextView) convertView.findViewById(R.id.txt_user_name);
		TextView txtFixedPrice = (TextView) convertView.findViewById(R.id.txt_fixed_price);
		
		Goods goods = goodsItem.getGoods();
		User user = goodsItem.getUser();
		Shop shop = goodsItem.getShop();
		
		// type 0 shows the seller, types 1 and 2 show the shop
		switch(goods.getItemType()) {
		case 0 :
			GardaFenApplication.getImageManager().setImage(
					imgUser, user.getAvatar(), R.drawable.img_default_head);
			txtUserName.setText(user.getName());
			break;
		case 1 :
			GardaFenApplication.getImageManager().setImage(
					imgUser, shop.getLogoUrl(), R.drawable.img_default_head);
			txtUserName.setText(shop.getName());
			break;
		case 2 :
			GardaFenApplication.getImageManager().setImage(
					imgUser, shop.getLogoUrl(), R.drawable.img_default_head);
			txtUserName.setText(shop.getName());
			break;
		}
		GardaFenApplication.getImageManager().setImage(imgCover, goodsItem.getCover());
		txtFixedPrice.setText(goods.getFixedPrice());
	}
	
	private void initChicLayout(View convertView, Chic chic, GoodsItem goodsItem) {
		// The post's avatar and name are looked up inside layout_chic because the goods part uses
		// the same ids, img_user and txt_user_name.
		LinearLayout layoutChic = (LinearLayout) convertView.findViewById(R.id.layout_chic);
		TextView txtBody = (TextView) layoutChic.findViewById(R.id.txt_body);
		ImageView imgUser = (ImageView) layoutChic.findViewById(R.id.img_user);
		TextView txtUserName = (TextView) layoutChic.findViewById(R.id.txt_user_name);

		// The text reads as the goods name, a bar, then the post body, for example "Silk scarf |
		// Lovely color".
		txtBody.setText(String.format("%s | %s", goodsItem.getGoods().getName(), 
				                                     chic.getBody()));
		GardaFenApplication.getImageManager().setImage(
				imgUser, chic.getUserAvatar(), R.drawable.img_default_head);
		txtUserName.setText(chic.getUserName());
	}

}
