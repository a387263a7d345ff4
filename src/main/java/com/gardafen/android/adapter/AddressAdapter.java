/*
 * Binds a list of Address records to rows inflated from layout_address_item, showing the
 * recipient, the phone and an address text built by DataUtils. The default address is marked in
 * two ways: its text is wrapped in the default_address string, and its row is drawn with white
 * text on a gray background. Other rows get gray text on white. The adapter keeps the list it was
 * given, so changes to that list appear once the caller notifies the adapter.
 */
package com.gardafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Address;
import com.gardafen.android.util.DataUtils;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Address> mAddressList;

    public AddressAdapter(Context context, List<Address> addressList) {
    	mContext = context;
    	mAddressList = addressList;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_address_item, parent, false);
		}
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		TextView txtPhone = (TextView) convertView.findViewById(R.id.txt_phone);
		TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
		
		// Colors and the background are set on both branches because rows are recycled, so a row
		// that last showed the default address is reset when it is rebound to an ordinary one.
		Address address = mAddressList.get(position);
		boolean isDefault = address.isDefault();
		String text = DataUtils.getUserAddressText(address);
		
		txtName.setText(address.getRecipient());
		txtPhone.setText(address.getPhone());
		if(isDefault) text = mContext.getString(R.string.default_address,
				                                   text);
		txtBody.setText(text);
		txtName.setTextColor(mContext.getResources().getColor
                   (isDefault ? R.color.white : R.color.gray));
		txtPhone.setTextColor(mContext.getResources().getColor
		           (isDefault ? R.color.white : R.color.gray));
		txtBody.setTextColor(mContext.getResources().getColor
		           (isDefault ? R.color.white : R.color.gray));
		convertView.setBackgroundResource
		      (isDefault ? R.color.gray : R.color.white);
		return convertView;
	}

}
