/*
 * Shows the signed-in user's profile and lets the user change the avatar, the profile fields, the
 * phone and the email. The user record is loaded from the server in onCreate, and each child
 * screen's result is then copied into the shared mUserRaw in onActivityResult. For the avatar,
 * profile and email results, updateUser is called next, which works in a loop with the token
 * listener and the upload handler. A file avatar first needs a token, then an upload, and the
 * record is sent only once the avatar has become a remote URL. A successful save broadcasts an
 * UPDATE_PROFILE intent.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.gardafen.android.R;
import com.gardafen.android.api.RegionInfo;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserRaw;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.NetworkType;
import com.gardafen.android.request.GetQiNiuTokenRequest;
import com.gardafen.android.request.GetUserRawRequest;
import com.gardafen.android.request.UpdateUserRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.ImageUtils;
import com.gardafen.android.util.Scheme;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity
{
	/**
	 * These request codes are matched in onActivityResult to tell the camera, gallery, crop and
	 * child-screen results apart, so each value must stay distinct.
	 */
	public static final int REQUEST_PHOTO_LIBRARY = 1;
	public static final int REQUEST_IMAGE_CAPTURE = 2;
	public static final int REQUEST_COVER_CROP = 3;
	public static final int REQUEST_USER_INFO = 4;
	public static final int REQUEST_USER_PHONE = 5;
	public static final int REQUEST_USER_EMAIL = 6;

	private ImageView mImgUser;
	private TextView mTxtAccount;
	private TextView mTxtPhone;
	private TextView mTxtEmail;
	/**
	 * Holds the file path the camera writes to. It is saved in onSaveInstanceState and restored in
	 * onCreate, so the capture result can still be cropped after the activity is recreated.
	 */
	private String mImagePath = "";
	/**
	 * This is the working copy of the user. It is replaced by the server response, then edited in
	 * place by each result before updateUser sends it.
	 */
	private UserRaw mUserRaw;
	/**
	 * Stays empty until the token request succeeds; after that the same token is reused for any
	 * later upload in this activity instance.
	 */
	private String mQiNiuToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("image_path", "");
		}

		// Until the load response replaces it, the buttons read this empty record, which has a
		// non-null RegionInfo.
		mUserRaw = new UserRaw();
		mUserRaw.setRegionInfo(new RegionInfo());

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		LinearLayout btnAvatar = (LinearLayout) findViewById(R.id.btn_avatar);
		btnAvatar.setOnClickListener(mBtnAvatarOnClickListener);

		LinearLayout btnEditInfo = (LinearLayout) findViewById(R.id.btn_edit_info);
		btnEditInfo.setOnClickListener(mBtnEditInfoOnClickListener);

		LinearLayout btnUpdatePassword = (LinearLayout) findViewById(R.id.btn_update_password);
		btnUpdatePassword.setOnClickListener(mBtnUpdatePasswordOnClickListener);

		LinearLayout btnBindingPhone = (LinearLayout) findViewById(R.id.btn_binding_phone);
		btnBindingPhone.setOnClickListener(mBtnBindingPhoneOnClickListener);

		LinearLayout btnBindingEmail = (LinearLayout) findViewById(R.id.btn_binding_email);
		btnBindingEmail.setOnClickListener(mBtnBindingEmailOnClickListener);

		mImgUser = (ImageView) findViewById(R.id.img_user);
		mTxtAccount = (TextView) findViewById(R.id.txt_account);
		mTxtPhone = (TextView) findViewById(R.id.txt_phone);
		mTxtEmail = (TextView) findViewById(R.id.txt_email);
		// The progress dialog shown by getUserRaw is hidden by its listener whether the load
		// succeeds or fails.
		getUserRaw();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("image_path", mImagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE)
        {
            // The camera writes to mImagePath rather than returning the image, so the crop starts
            // from that file.
            ActivityHelper.cropImage(AccountSettingActivity.this, REQUEST_COVER_CROP, Uri.fromFile(new File(mImagePath)));
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PHOTO_LIBRARY)
        {
        	// The gallery returns the chosen image as the result intent's data URI.
        	ActivityHelper.cropImage(AccountSettingActivity.this, REQUEST_COVER_CROP, data.getData());
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_COVER_CROP)
        {
            // The crop returns the bitmap in the "data" extra, and it is written to the same fixed
            // path under the app's files directory each time.
            Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
            String path = getFilesDir() + "/temp/avatar.jpg";
            ImageUtils.saveBitmap(bitmap, path, 100);

            // Wrapping the path in the file scheme is what sends updateUser down the upload path,
            // and the image view shows the local file right away.
            mUserRaw.setAvatar(Scheme.wrap("file", path));
            GardaFenApplication.getImageManager().setImage(mImgUser, mUserRaw.getAvatar(), R.drawable.img_default_head);

            showProgressDialog();
            updateUser();
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_USER_INFO)
        {
        	// Each returned extra replaces the matching field as it comes, including null for any
        	// extra the screen did not set.
        	String name = data.getStringExtra("name");
        	String bio = data.getStringExtra("bio");
        	String gender = data.getStringExtra("gender");
        	RegionInfo regionInfo = (RegionInfo) data.getSerializableExtra("region");

        	mUserRaw.setName(name);
        	mUserRaw.setBio(bio);
        	mUserRaw.setGender(gender);
        	mUserRaw.setRegionInfo(regionInfo);

        	showProgressDialog();
            updateUser();
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_USER_PHONE)
        {
        	// A phone result only updates the local record and the labels; updateUser is not
        	// called here.
        	String phone = data.getStringExtra("phone");
        	mUserRaw.setMobilePhone(phone);
        	mTxtAccount.setText(getAccount(mUserRaw));
        	mTxtPhone.setText(mUserRaw.getMobilePhone());
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_USER_EMAIL)
        {
        	String email = data.getStringExtra("email");
        	mUserRaw.setEmail(email);
        	mTxtAccount.setText(getAccount(mUserRaw));
        	mTxtEmail.setText(mUserRaw.getEmail());

        	showProgressDialog();
            updateUser();
        }
	}

	private String getAccount(UserRaw userRaw)
	{
		return TextUtils.isEmpty(userRaw.getMobilePhone()) ? userRaw.getEmail() : userRaw.getMobilePhone();
	}

	private void getUserRaw()
    {
        showProgressDialog();
        GetUserRawRequest getUserRawRequest = new GetUserRawRequest();
        getUserRawRequest.setListener(mOnGetUserRawFinishedListener);
        getUserRawRequest.send(this);
    }

    // A local avatar file is uploaded first (fetching an upload token if needed) before the user is saved.
    private void updateUser()
    {
        // Example trace after a crop: the avatar has the file scheme and no token is stored, so a
        // token is fetched. The token listener calls back in and the second branch uploads. The
        // upload handler then sets an http URL, so the third call sends the update.
        String scheme = Scheme.ofUri(mUserRaw.getAvatar());
        if ("file".equals(scheme) && TextUtils.isEmpty(mQiNiuToken))
        {
            getQiNiuToken();
        }
        else if ("file".equals(scheme))
        {
            uploadImage(mUserRaw.getAvatar());
        }
        else
        {
        	// The server request is sent only once the avatar's scheme is not "file".
        	UpdateUserRequest updateUserRequest = new UpdateUserRequest();
            updateUserRequest.setUser(mUserRaw);
            updateUserRequest.setListener(mOnUpdateUserFinishedListener);
            updateUserRequest.send(this);
        }
    }

    public void getQiNiuToken()
    {
        // This runs asynchronously; its listener stores the token and calls updateUser again.
        GetQiNiuTokenRequest getQiNiuTokenRequest = new GetQiNiuTokenRequest();
        getQiNiuTokenRequest.setListener(mOnGetQiNiuTokenFinishedListener);
        getQiNiuTokenRequest.send(this);
    }

    public void uploadImage(String uri)
    {
        // Strips the file scheme back to a plain path so the image can be compressed.
        String path = Scheme.crop("file", uri);
        // Quality is 70 when getNetworkState returns MOBILE and 100 otherwise.
        int quality = AppUtils.getNetworkState(this) == NetworkType.MOBILE ? 70 : 100;
        String imagePath = ImageUtils.compressImage(AccountSettingActivity.this, path, quality);
        // Each upload gets a random key under app/, so repeated uploads use different keys.
        String fileName = String.format("app/%s.jpg", UUID.randomUUID().toString());

        UploadManager uploadManager = new UploadManager(GardaFenApplication.getHttpManager().getUploadConfiguration());
        // The completion handler receives this key and builds the avatar URL from it.
        uploadManager.put(imagePath, fileName, mQiNiuToken, mUpCompletionHandler, null);
    }

    private void openImageCapture()
    {
        // The helper returns the path the camera will write to, and it is kept for the
        // REQUEST_IMAGE_CAPTURE result.
        mImagePath = ActivityHelper.openImageCapture(AccountSettingActivity.this, REQUEST_IMAGE_CAPTURE);
    }

    private void openPhotoLibrary()
    {
        ActivityHelper.openPhotoLibrary(AccountSettingActivity.this, REQUEST_PHOTO_LIBRARY);
    }

    private GetUserRawRequest.OnGetUserRawFinishedListener mOnGetUserRawFinishedListener = new GetUserRawRequest.OnGetUserRawFinishedListener()
    {
        @Override
        public void onGetUserRawFinished(Response response, UserRaw user)
        {
            if (response.isSuccess())
            {
            	// On success the server's object replaces the whole working copy, including the
            	// placeholder region.
            	mUserRaw = user;
            	GardaFenApplication.getImageManager().setImage(mImgUser, mUserRaw.getAvatar(), R.drawable.img_default_head);
            	mTxtAccount.setText(getAccount(mUserRaw));
            	mTxtPhone.setText(mUserRaw.getMobilePhone());
            	mTxtEmail.setText(mUserRaw.getEmail());
            }
            else
            {
                AppUtils.handleErrorResponse(AccountSettingActivity.this, response);
            }
            // The dialog is hidden in both branches.
            hideProgressDialog();
        }
    };

    private UpdateUserRequest.OnUpdateUserFinishedListener mOnUpdateUserFinishedListener = new UpdateUserRequest.OnUpdateUserFinishedListener()
    {
        @Override
        public void onUpdateUserFinished(Response response)
        {
            if (response.isSuccess())
            {
                AppUtils.showToast(AccountSettingActivity.this, response.getMessage());
                Intent broadcastIntent = new Intent("com.gardafen.android.UPDATE_PROFILE");
                // Success is announced by an UPDATE_PROFILE broadcast; the local record is not
                // reloaded.
                sendBroadcast(broadcastIntent);
            }
            else
            {
                AppUtils.handleErrorResponse(AccountSettingActivity.this, response);
            }
            hideProgressDialog();
        }
    };

    private GetQiNiuTokenRequest.OnGetQiNiuTokenFinishedListener mOnGetQiNiuTokenFinishedListener = new GetQiNiuTokenRequest.OnGetQiNiuTokenFinishedListener()
    {
        @Override
        public void onGetQiNiuTokenFinished(Response response, String token)
        {
            if (response.isSuccess())
            {
                // The token is stored before calling updateUser again, so the next call takes the
                // upload branch instead of fetching another token.
                mQiNiuToken = token;
                updateUser();
            }
            else
            {
                AppUtils.handleErrorResponse(AccountSettingActivity.this, response);
                // The dialog is hidden only on failure here, because on success the chain goes on
                // and a later listener hides it.
                hideProgressDialog();
            }
        }
    };

    private UpCompletionHandler mUpCompletionHandler = new UpCompletionHandler()
    {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response)
        {
            if (info.isOK())
            {
                // The storage key is appended to a fixed image host base. Replacing the file URI
                // with this URL lets the next updateUser call send the record.
                String avatar = String.format("%s/%s", "http://cdn.imagestore.example", key);
                mUserRaw.setAvatar(avatar);
                updateUser();
            }
            else
            {
                // An upload failure is reported as an error Response built from a string resource,
                // so it is handled like any failed request.
                Response errResponse = GardaFenApplication.getHttpManager().obtainErrorResponse(R.string.upload_image_failed);
                AppUtils.handleErrorResponse(AccountSettingActivity.this, errResponse);
                hideProgressDialog();
            }
        }
    };

    private OnClickListener mBtnBackOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	private OnClickListener mBtnAvatarOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The photo-source picker is a dialog that is stretched to full width and pinned to
			// the bottom below.
			final Dialog dialog = new Dialog(AccountSettingActivity.this, R.style.custom_animation_dialog);
			dialog.setContentView(R.layout.dialog_select_photo);

			dialog.findViewById(R.id.btn_image_capture).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Each choice starts its picker and then dismisses the dialog; the picked
					// image comes back through onActivityResult.
					openImageCapture();
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.btn_photo_library).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openPhotoLibrary();
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.cancel();
				}
			});

			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}
	};

	private OnClickListener mBtnEditInfoOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The current fields are passed to the edit screen, and its result returns under
			// REQUEST_USER_INFO.
			Intent intent = new Intent(AccountSettingActivity.this, UserInfoActivity.class);
			intent.putExtra("name", mUserRaw.getName());
			intent.putExtra("bio", mUserRaw.getBio());
			intent.putExtra("gender", mUserRaw.getGender());
			intent.putExtra("region", mUserRaw.getRegionInfo());
			startActivityForResult(intent, REQUEST_USER_INFO);
		}
	};

	private OnClickListener mBtnUpdatePasswordOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(AccountSettingActivity.this, UpdatePasswordActivity.class);
			// The same phone-first account label shown on screen is passed to the password screen.
			intent.putExtra("account", getAccount(mUserRaw));
			startActivity(intent);
		}
	};

	private OnClickListener mBtnBindingPhoneOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(AccountSettingActivity.this, BindingPhoneActivity.class);
			startActivityForResult(intent, REQUEST_USER_PHONE);
		}
	};

	private OnClickListener mBtnBindingEmailOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(AccountSettingActivity.this, BindingEmailActivity.class);
			startActivityForResult(intent, REQUEST_USER_EMAIL);
		}
	};
}
