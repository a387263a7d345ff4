/*
 * Shows two message tabs, sessions and notifications, in a FragmentTabHost whose current tab
 * follows the SegmentBar selection. A contact button opens the contact screen, and a contact
 * picked there opens a chat with that person.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.fragment.MessageNotifyFragment;
import com.gardafen.android.fragment.MessageSessionFragment;
import com.gardafen.android.widget.SegmentBar;
import com.gardafen.android.widget.SegmentBar.OnTabSelectionChanged;

public class MessageActivity extends BaseFragmentActivity {

	/**
	 * Request code that onActivityResult matches against the contact screen's result.
	 */
	public static final int REQUEST_FRIENDS = 1;
	
	// switch between letter & notify
	private SegmentBar mSegmentBar;
	private FragmentTabHost mFragmentTabHost;
	
	private OnClickListener mBtnContactOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// go to user contact activity
			Intent intent = new Intent(MessageActivity.this, UserContactActivity.class);
			startActivityForResult(intent, REQUEST_FRIENDS);
		}
	};

	private OnTabSelectionChanged mOnTabSelectionChanged = new OnTabSelectionChanged() {
		
		@Override
		public void onTabSelectionChanged(int index) {
			// update fragment tab host
			mFragmentTabHost.setCurrentTab(index);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		// contact button
		ImageView btnContact = (ImageView) findViewById(R.id.btn_contact);
		btnContact.setOnClickListener(mBtnContactOnClickListener);
		
		// tab indicator & tab host
		mSegmentBar = (SegmentBar) findViewById(R.id.segment_bar);
		mSegmentBar.setTabSelectionListener(mOnTabSelectionChanged);
		mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, and the fragments are placed in
		// R.id.layout_content.
		mFragmentTabHost.setup(MessageActivity.this, getSupportFragmentManager(),
				R.id.layout_content);
		
		// add letter & notify fragments
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("LETTER").setIndicator(""),
				MessageSessionFragment.class, null);
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("NOTIFY").setIndicator(""),
				MessageNotifyFragment.class, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FRIENDS) {
			// go to chat activity
			Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("account", data.getStringExtra("id"));
			startActivity(intent);
		}
	}

}
