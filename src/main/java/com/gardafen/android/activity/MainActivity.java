/*
 * Tabbed home screen hosting five activities behind a SegmentBar, whose selected index picks the
 * tab in the order the tabs are added. On creation it registers a broadcast receiver that
 * refreshes the unread-message badge and passes any push notification extra to ActivityHelper. It
 * also asks the server whether a newer version exists and sends the push registration id. The
 * receiver and the ActivityHelper entry are both released in onDestroy. A back press reaches the
 * default handling only when it comes within two seconds of the exit tip.
 */
package com.gardafen.android.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gotye.api.GotyeAPI;
import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.VersionInfo;
import com.gardafen.android.request.CheckUpdateRequest;
import com.gardafen.android.request.UpdateDeviceTokenRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.SegmentBar;

public class MainActivity extends TabActivity {
	private SegmentBar mSegmentBar;
	private TabHost mTabHost;
	private TextView mTxtUnreadCount;

	/**
	 * Time in milliseconds of the last exit tip. It starts at 0, so the first back press always
	 * shows the tip.
	 */
	private long mClickTime = 0;

	/**
	 * Runs for each broadcast with the UPDATE_UNREAD action registered in onCreate, and re-reads
	 * the total count from GotyeAPI.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			updateUnreadMessageCount();
		}
 	};

	private CheckUpdateRequest.OnCheckUpdateFinishedListener mOnCheckUpdateFinishedListener = new CheckUpdateRequest.OnCheckUpdateFinishedListener() {
		@Override
		public void onCheckUpdateFinished(final Response response, final VersionInfo version) {
			if (response.isSuccess()) {
				// The dialog appears only when the request succeeded and the version is updatable;
				// a successful reply with no update does nothing.
				if (version.isUpdatable()) {
					showUpdateDialog(version);
				}
			} else {
				AppUtils.handleErrorResponse(MainActivity.this, response);
			}
		}
	};
	
	private UpdateDeviceTokenRequest.OnUpdateDeviceTokenFinishedListener mOnUpdateDeviceTokenFinishedListener = new UpdateDeviceTokenRequest.OnUpdateDeviceTokenFinishedListener() {
		// The result of the token upload is ignored, whether it succeeds or fails.
		@Override
		public void onUpdateDeviceTokenFinished(final Response response) {}
	};

	private SegmentBar.OnTabSelectionChanged mOnTabSelectionChanged = new SegmentBar.OnTabSelectionChanged() {
		@Override
		public void onTabSelectionChanged(final int tabIndex) {
			// The index from SegmentBar goes straight to setCurrentTab, so the bar's segments must
			// follow addTab order: 0 Project, 1 Collections, 2 Search, 3 Message, 4 Profile.
			mTabHost.setCurrentTab(tabIndex);
		}
	};
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.pushActivity(this);
		setContentView(R.layout.activity_main);

		// register receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gardafen.android.UPDATE_UNREAD");
		registerReceiver(mHandleMessageReceiver, intentFilter);
		// handle jpush
		String pushInfo = getIntent().getStringExtra("notification");
		// getStringExtra yields null when the intent has no "notification" extra, and that null is
		// passed on unchanged.
		ActivityHelper.skipPush(this, pushInfo);

		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("Project").setIndicator("")
				.setContent(new Intent(this, MarketActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("Collections").setIndicator("")
				.setContent(new Intent(this, CollectionsActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("Search").setIndicator("")
				.setContent(new Intent(this, SearchActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("Message").setIndicator("")
			.setContent(new Intent(this, MessageActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("Profile").setIndicator("")
				.setContent(new Intent(this, ProfileActivity.class)));

		mSegmentBar = (SegmentBar) findViewById(R.id.segment_bar);
		mSegmentBar.setTabSelectionListener(mOnTabSelectionChanged);

		mTxtUnreadCount = (TextView) findViewById(R.id.txt_count);
		
		checkUpdate();
		updateDeviceToken();
		updateUnreadMessageCount();
	}
	
	private void updateUnreadMessageCount() {
		int unreadMessageCount = GotyeAPI.getInstance().getTotalUnreadMessageCount();
		mTxtUnreadCount.setText(DataUtils.getUnreadCountText(99, unreadMessageCount));
		// The badge is hidden for any count of 0 or below and shown otherwise.
		mTxtUnreadCount.setVisibility(unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
	}
	
	private void checkUpdate() {
		final CheckUpdateRequest checkUpdateRequest = new CheckUpdateRequest();
		checkUpdateRequest.setVersion(AppUtils.getApplicationVersion(this));
		checkUpdateRequest.setListener(mOnCheckUpdateFinishedListener);
		checkUpdateRequest.send(this);
	}
	
	private void showUpdateDialog(final VersionInfo versionInfo) {
		final String version = versionInfo.getVersion();
		final String link = versionInfo.getLink();
		final String body = versionInfo.getBody();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_version, version));
		builder.setMessage(body);
		builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void updateDeviceToken() {
		final String token = JPushInterface.getRegistrationID(this);
		final UpdateDeviceTokenRequest updateDeviceTokenRequest = new UpdateDeviceTokenRequest();
		updateDeviceTokenRequest.setToken(token);
		updateDeviceTokenRequest.setListener(mOnUpdateDeviceTokenFinishedListener);
		updateDeviceTokenRequest.send(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registerReceiver call in onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		ActivityHelper.popActivity(this);
		super.onDestroy();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Any intent delivered to this running instance sends the user to LoginActivity and
		// finishes this screen, whatever the intent contains.
		startLoginActivity();
    }

	private void startLoginActivity() {
		final Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean resumeEvent = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// first back press within 2s only shows a tip and consumes the event
			if ((System.currentTimeMillis() - mClickTime) > 2000) {
				AppUtils.showToast(this, R.string.exit_app_tip);
				mClickTime = System.currentTimeMillis();
				resumeEvent = false;
			}
		}
		return resumeEvent ? super.dispatchKeyEvent(event) : true;
	}
}
