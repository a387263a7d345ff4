/*
 * Lists addresses for picking one and selects the check image of the row whose address id equals
 * the id passed to setAddressId. A default address is marked only by wrapping its text in the
 * default_address string; the row colors are left to the layout.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Address;
import com.gardafen.android.util.DataUtils;

import java.util.List;

public class AddressSelectAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Address> mAddressList;
	/**
	 * Stays 0 until setAddressId is called, so before then a row is checked only if its address id
	 * is 0.
	 */
	private int mSelectedAddressId;

    public AddressSelectAdapter(Context context, List<Address> addressList) {
    	mContext = context;
    	mAddressList = addressList;
	}
    
    /**
     * Only stores the id; rows show the new check state once the caller notifies the adapter and
     * getView runs again.
     */
    public void setAddressId(int addressId) {
    	mSelectedAddressId = addressId;
    }
	
	@Override
	public int getCount() {
		return mAddressList.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_address_select_item, parent, false);
		}
		ImageView btnCheck = (ImageView) convertView.findViewById(R.id.btn_check);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txtPhone = (TextView) convertView.findViewById(R.id.txt_phone);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
		
		Address address = mAddressList.get(position);
		boolean isDefault = address.isDefault();
		String text = DataUtils.getUserAddressText(address);
		
		btnCheck.setSelected(address.getId() == mSelectedAddressId);
		txtName.setText(address.getRecipient());
		txtPhone.setText(address.getPhone());
		if(isDefault) text = mContext.getString(R.string.default_address,
				                                   text);
		txtBody.setText(text);
		return convertView;
	}

}
