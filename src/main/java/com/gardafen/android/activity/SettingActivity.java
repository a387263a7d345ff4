/*
 * Settings screen whose rows open other screens, show the app version and the image cache size,
 * clear that cache, or sign out. Clearing the cache and signing out both ask for confirmation in a
 * dialog first. Sign-out sends a request under a progress dialog. On success it returns to the
 * existing main screen and closes this one. The cache size is measured from the image directory
 * under the application's files directory, once on creation and again after each clear.
 */
package com.gardafen.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.SignOutRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.Utils;

import java.io.File;

public class SettingActivity extends BaseActivity {

	private TextView mTxtVersion;
	private TextView mTxtCacheSize;

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBtnAccountSettingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, AccountSettingActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mBtnAddressManageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, AddressManageActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mBtnNotifySettingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, NotifySettingActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mBtnAboutOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the shared web screen with a title and a page address passed as extras. The
			// services row does the same with its own pair.
			Intent intent = new Intent(SettingActivity.this, WebActivity.class);
			intent.putExtra("title", getString(R.string.about));
			intent.putExtra("url", "http://www.shop.example/pages/about");
			startActivity(intent);
		}
	};

	private View.OnClickListener mBtnServicesOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, WebActivity.class);
			intent.putExtra("title", getString(R.string.services));
			intent.putExtra("url", "http://www.shop.example/pages/services");
			startActivity(intent);
		}
	};

	private View.OnClickListener mBtnCheckVersionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private View.OnClickListener mBtnClearCacheOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			builder.setMessage(R.string.ask_clear_cache);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Deletes the image directory through Utils.deleteFile, then measures it again
					// rather than showing zero. The label therefore reflects whatever is left on
					// disk.
					File imageDirectory = getImageDirectory();
					Utils.deleteFile(imageDirectory);

					long fileSize = Utils.getFileSize(imageDirectory);
					mTxtCacheSize.setText(Utils.formatFileSize(fileSize));
				}
			});
			// A null listener means cancel just dismisses the dialog.
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
	};

	private View.OnClickListener mBtnLogoutOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			builder.setMessage(R.string.ask_logout);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// The progress dialog is shown before sending. mOnSignOutFinishedListener
					// hides it on both success and failure.
					showProgressDialog();
					SignOutRequest signOutRequest = new SignOutRequest();
					signOutRequest.setListener(mOnSignOutFinishedListener);
					signOutRequest.send(SettingActivity.this);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
	};

	private SignOutRequest.OnSignOutFinishedListener mOnSignOutFinishedListener = new SignOutRequest.OnSignOutFinishedListener() {
		@Override
		public void onSignOutFinished(final Response response) {
			if (response.isSuccess()) {
				// The toast shows the message returned in the sign-out response.
				AppUtils.showToast(SettingActivity.this, response.getMessage());

				// CLEAR_TOP combined with SINGLE_TOP works as follows: if a MainActivity already
				// exists in the task, activities above it are cleared and it receives the intent
				// through onNewIntent instead of being recreated.
				Intent intent = new Intent(SettingActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// This screen is also finished explicitly, after the main screen has been started.
				finish();
			} else {
				// On failure the screen stays open and the error is handled by the shared helper.
				AppUtils.handleErrorResponse(SettingActivity.this, response);
			}
			
			hideProgressDialog();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		LinearLayout btnAccountSetting = (LinearLayout) findViewById(R.id.btn_account_setting);
		btnAccountSetting.setOnClickListener(mBtnAccountSettingOnClickListener);

		LinearLayout btnAddressManage = (LinearLayout) findViewById(R.id.btn_address_manage);
		btnAddressManage.setOnClickListener(mBtnAddressManageOnClickListener);

		LinearLayout btnNotifySetting = (LinearLayout) findViewById(R.id.btn_notify_setting);
		btnNotifySetting.setOnClickListener(mBtnNotifySettingOnClickListener);

		LinearLayout btnAbout = (LinearLayout) findViewById(R.id.btn_about);
		btnAbout.setOnClickListener(mBtnAboutOnClickListener);

		LinearLayout btnServices = (LinearLayout) findViewById(R.id.btn_services);
		btnServices.setOnClickListener(mBtnServicesOnClickListener);
		
		LinearLayout btnCheckVersion = (LinearLayout) findViewById(R.id.btn_check_version);
		btnCheckVersion.setOnClickListener(mBtnCheckVersionOnClickListener);

		LinearLayout btnClearCache = (LinearLayout) findViewById(R.id.btn_clear_cache);
		btnClearCache.setOnClickListener(mBtnClearCacheOnClickListener);

		LinearLayout btnLogout = (LinearLayout) findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(mBtnLogoutOnClickListener);

		mTxtVersion = (TextView) findViewById(R.id.txt_version);
		mTxtVersion.setText(AppUtils.getApplicationVersion(this));

		mTxtCacheSize = (TextView) findViewById(R.id.txt_cache_size);
		// The size is computed once at creation. After that it changes only through the
		// clear-cache dialog.
		long fileSize = Utils.getFileSize(getImageDirectory());
		mTxtCacheSize.setText(Utils.formatFileSize(fileSize));
	}

    /**
     * Resolves the image cache directory from the application instance's files directory rather
     * than this activity's context. Both the size display and the clear-cache action use it.
     */
    private File getImageDirectory() {
        GardaFenApplication application = GardaFenApplication.getInstance();
        String rootPath = application.getFilesDir().toString();
        return new File(String.format("%s//image", rootPath));
    }
}
