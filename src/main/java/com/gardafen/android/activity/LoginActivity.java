/*
 * Sign-in screen that accepts an account and password or a social-platform login, and on success
 * opens MainActivity and closes itself. Password login sends a SignInRequest. Social login either
 * reuses credentials already stored by ShareSDK or asks the platform for the user's profile; the
 * platform callbacks are posted through mAuthHandler, and handleMessage then builds and sends a
 * SocialAuthRequest. Both request listeners follow one pattern: on success they show a toast and
 * leave, otherwise they handle the error, and in both cases they hide the progress dialog shown
 * before sending. While the screen is resumed, CountdownTask flips the background view every five
 * seconds.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Session;
import com.gardafen.android.request.SignInRequest;
import com.gardafen.android.request.SocialAuthRequest;
import com.gardafen.android.util.AppUtils;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	/**
	 * These are the Message.what values for mAuthHandler, and each carries a different obj:
	 * COMPLETE carries an Object[] of platform name and provider, ERROR carries the Throwable, and
	 * CANCEL carries nothing.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;

	/**
	 * Request code for the phone-registration screen; onActivityResult opens MainActivity only
	 * when this code comes back with RESULT_OK.
	 */
	public static final int REQUEST_REGISTER = 1;

	private ViewSwitcher mViewBackground;
	private ViewAnimator mViewNavigation;
	private ViewAnimator mViewContent;

	private EditText mEditAccount;
	private EditText mEditPassword;

	/**
	 * Created in onCreate on the main thread, so messages posted from the ShareSDK listener
	 * callbacks are handled on that thread, where views, toasts and dialogs can be used.
	 */
	private Handler mAuthHandler;
	/**
	 * The handler and task are paired: the task is posted in onResume and removed in onPause, so
	 * the background stops cycling while the screen is not in front.
	 */
	private Handler mCountdownHandler;
	private CountdownTask mCountdownTask;

	/** 关闭事件监听器 */
	private View.OnClickListener mBtnCloseOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Both animators are reset to their first child in the same step, so navigation and
			// content change together.
			mViewNavigation.setDisplayedChild(0);
			mViewContent.setDisplayedChild(0);
		}
	};

	/** 登录事件监听器 */
	private View.OnClickListener mBtnShowLoginOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			mViewNavigation.setDisplayedChild(0);
			mViewContent.setDisplayedChild(0);
		}
	};

	/** 注册事件监听器 */
	private View.OnClickListener mBtnShowRegisterOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			final Intent intent = new Intent(LoginActivity.this,
					RegisterByPhoneActivity.class);
			// Started for a result so that onActivityResult can jump straight to MainActivity once
			// registration returns RESULT_OK.
			startActivityForResult(intent, REQUEST_REGISTER);
		}
	};

	/** 找回密码事件监听器 */
	private View.OnClickListener mBtnShowFindOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			final Intent intent = new Intent(LoginActivity.this,
					FindByPhoneActivity.class);
			startActivity(intent);
		}
	};

	/** 手机号码注册事件监听器 */
	private View.OnClickListener mBtnRegisterByPhoneOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			final Intent intent = new Intent(LoginActivity.this,
					RegisterByPhoneActivity.class);
			startActivityForResult(intent, REQUEST_REGISTER);
		}
	};

	/** 电子邮箱注册事件监听器 */
	private View.OnClickListener mBtnRegisterByEmailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			final Intent intent = new Intent(LoginActivity.this,
					RegisterByEmailActivity.class);
			// Unlike phone registration, this uses startActivity, so a finished email registration
			// comes back to this screen without the automatic jump to MainActivity.
			startActivity(intent);
		}
	};

	/** 通过手机号码找回密码事件监听器 */
	private View.OnClickListener mBtnFindByPhoneOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			final Intent intent = new Intent(LoginActivity.this,
					FindByPhoneActivity.class);
			startActivity(intent);
		}
	};

	/** 通过电子邮箱找回密码事件监听器 */
	private View.OnClickListener mBtnFindByEmailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			final Intent intent = new Intent(LoginActivity.this,
					FindByEmailActivity.class);
			startActivity(intent);
		}
	};

	/** 登录事件监听器 */
	private View.OnClickListener mBtnLoginOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The account is trimmed and checked first. An empty value shows its hint as an alert
			// and returns before any dialog or request, so the password check runs only when an
			// account is given.
			final String account = mEditAccount.getText().toString().trim();

			if (TextUtils.isEmpty(account)) {
				AppUtils.showAlertDialog(LoginActivity.this, R.string.account_hint);
				return;
			}

			// The password is trimmed as well, so leading and trailing spaces are never sent, and
			// a password made only of spaces counts as empty.
			final String password = mEditPassword.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				AppUtils.showAlertDialog(LoginActivity.this, R.string.password_hint);
				return;
			}

			// Shown before sending; mOnSignInFinishedListener hides it on both success and
			// failure.
			showProgressDialog();

			final SignInRequest signInRequest = new SignInRequest();
			signInRequest.setLogin(account);
			signInRequest.setPassword(password);
			signInRequest.setListener(mOnSignInFinishedListener);
			signInRequest.send(LoginActivity.this);
		}
	};

	/** 登录请求事件监听器 */
	private SignInRequest.OnSignInFinishedListener mOnSignInFinishedListener = new SignInRequest.OnSignInFinishedListener() {
		@Override
		public void onSignInFinished(final Response response, final Session session) {
			// On success the server message is shown as a toast and startMainActivity finishes
			// this screen. On failure AppUtils handles the error and the user stays here.
			if (response.isSuccess()) {
				AppUtils.showToast(LoginActivity.this, response.getMessage());
				startMainActivity();
			} else {
				AppUtils.handleErrorResponse(LoginActivity.this, response);
			}
			hideProgressDialog();
		}
	};

	/** 通过新浪微博登录事件监听器 */
	private View.OnClickListener mBtnLoginBySinaOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The second argument is the provider string sent to the server in SocialAuthRequest.
			// It is kept separate from the ShareSDK platform name used to look up the platform.
			loginByThirdpart(SinaWeibo.NAME, "weibo");
		}
	};

	/** 通过QQ登录事件监听器 */
	private View.OnClickListener mBtnLoginByTencentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			loginByThirdpart(QQ.NAME, "qq_connect");
		}
	};

	/** 通过豆瓣登录事件监听器 */
	private View.OnClickListener mBtnLoginByDoubanOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			loginByThirdpart(Douban.NAME, "douban");
		}
	};

	/** 通过微信登录事件监听器 */
	private View.OnClickListener mBtnLoginByWechatOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			loginByThirdpart(Wechat.NAME, "wechat");
		}
	};

	/** 第三方登录请求事件监听器 */
	private SocialAuthRequest.OnSocialAuthFinishedListener mOnSocialAuthFinishedListener = new SocialAuthRequest.OnSocialAuthFinishedListener() {
		@Override
		public void onSocialAuthFinished(final Response response, final Session session) {
			// Same outcome handling as sign-in. The dialog hidden here was shown either in the
			// stored-credentials path of loginByThirdpart or in the MSG_AUTH_COMPLETE case.
			if (response.isSuccess()) {
				AppUtils.showToast(LoginActivity.this, response.getMessage());
				startMainActivity();
			} else {
				AppUtils.handleErrorResponse(LoginActivity.this, response);
			}
			hideProgressDialog();
		}
	};
	
	private Handler.Callback mAuthCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			switch (msg.what) {
				case MSG_AUTH_COMPLETE:
					// The platform is looked up again by the name in the message. Its token, name,
					// icon, id and "unionid" are read from its stored data, mirroring the request
					// built in loginByThirdpart.
					showProgressDialog();
					// Element order is fixed by onComplete in loginByThirdpart: index 0 is the
					// platform name and index 1 is the provider string.
					Object[] objects = (Object[]) msg.obj;
					final String platformName = (String) objects[0];
					final String provider = (String) objects[1];
					final Platform platform = ShareSDK.getPlatform(LoginActivity.this, platformName);
					final String accessToken = platform.getDb().getToken();
					final String name = platform.getDb().getUserName();
					final String avatar = platform.getDb().getUserIcon();
					final String uid = platform.getDb().getUserId();
					final String unionid = platform.getDb().get("unionid");

					final SocialAuthRequest socialAuthRequest = new SocialAuthRequest();
					socialAuthRequest.setUid(uid);
					socialAuthRequest.setUnionid(unionid);
					socialAuthRequest.setAccessToken(accessToken);
					socialAuthRequest.setProvider(provider);
					socialAuthRequest.setName(name);
					socialAuthRequest.setAvatar(avatar);
					socialAuthRequest.setListener(mOnSocialAuthFinishedListener);
					socialAuthRequest.send(LoginActivity.this);
					break;
				case MSG_AUTH_ERROR:
					// The error is identified only by the simple class name of the Throwable. A
					// WechatClientNotExistException selects the client-unavailable message; any
					// other error gets the generic auth error.
					final String exName = msg.obj.getClass().getSimpleName();
					boolean  isWechatNotExist      = "WechatClientNotExistException".equals(exName);
					AppUtils.showToast(LoginActivity.this, (isWechatNotExist ? R.string.wechat_client_inavailable : R.string.auth_error));
					break;
				case MSG_AUTH_CANCEL:
					AppUtils.showToast(LoginActivity.this, R.string.auth_cancel);
					break;
			}
			// Returning false lets the Handler go on to its own handleMessage after this callback.
			return false;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		mAuthHandler = new Handler(mAuthCallback);
		mCountdownHandler = new Handler();
		mCountdownTask = new CountdownTask();
		
		mViewBackground = (ViewSwitcher) findViewById(R.id.view_background);
		mViewNavigation = (ViewAnimator) findViewById(R.id.view_navigation);
		mViewContent = (ViewAnimator) findViewById(R.id.view_content);
		
		// The register and find navigation layouts each contain a btn_close, so each lookup is
		// scoped to its parent layout. A plain findViewById on the activity returns only the first
		// match.
		final FrameLayout layoutNaviRegister = (FrameLayout) findViewById(R.id.layout_navigation_register);
		
		final ImageView btnRegisterClose = (ImageView) layoutNaviRegister.findViewById(R.id.btn_close);
		btnRegisterClose.setOnClickListener(mBtnCloseOnClickListener);
		
		final TextView btnRegisterLogin = (TextView) layoutNaviRegister.findViewById(R.id.btn_show_login);
		btnRegisterLogin.setOnClickListener(mBtnShowLoginOnClickListener);
		
		final FrameLayout layoutNaviFind = (FrameLayout) findViewById(R.id.layout_navigation_find);
		
		final ImageView btnFindClose = (ImageView) layoutNaviFind.findViewById(R.id.btn_close);
		btnFindClose.setOnClickListener(mBtnCloseOnClickListener);
		
		final TextView btnFindRegister = (TextView) layoutNaviFind.findViewById(R.id.btn_show_register);
		btnFindRegister.setOnClickListener(mBtnShowRegisterOnClickListener);
		
		final LinearLayout layoutContentLogin = (LinearLayout) findViewById(R.id.layout_content_login);
		
		mEditAccount = (EditText) layoutContentLogin.findViewById(R.id.edit_account);
		mEditPassword = (EditText) layoutContentLogin.findViewById(R.id.edit_password);
		
		final Button btnLogin = (Button) layoutContentLogin.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(mBtnLoginOnClickListener);
		
		final TextView btnLoginRegister = (TextView) layoutContentLogin.findViewById(R.id.btn_show_register);
		btnLoginRegister.setOnClickListener(mBtnShowRegisterOnClickListener);
		
		final TextView btnLoginFind = (TextView) layoutContentLogin.findViewById(R.id.btn_show_find);
		btnLoginFind.setOnClickListener(mBtnShowFindOnClickListener);
		
		final LinearLayout layoutContentRegister = (LinearLayout) findViewById(R.id.layout_content_register);
		
		// The same scoping is used for btn_phone and btn_email, which appear in both the register
		// and find content layouts.
		final LinearLayout btnRegisterByPhone = (LinearLayout) layoutContentRegister.findViewById(R.id.btn_phone);
		btnRegisterByPhone.setOnClickListener(mBtnRegisterByPhoneOnClickListener);
		
		final LinearLayout btnRegisterByEmail = (LinearLayout) layoutContentRegister.findViewById(R.id.btn_email);
		btnRegisterByEmail.setOnClickListener(mBtnRegisterByEmailOnClickListener);
		
		final LinearLayout layoutContentFind = (LinearLayout) findViewById(R.id.layout_content_find);
		
		final LinearLayout btnFindByPhone = (LinearLayout) layoutContentFind.findViewById(R.id.btn_phone);
		btnFindByPhone.setOnClickListener(mBtnFindByPhoneOnClickListener);
		
		final LinearLayout btnFindByEmail = (LinearLayout) layoutContentFind.findViewById(R.id.btn_email);
		btnFindByEmail.setOnClickListener(mBtnFindByEmailOnClickListener);

		final ImageView btnLoginBySina = (ImageView) findViewById(R.id.btn_login_sina);
		btnLoginBySina.setOnClickListener(mBtnLoginBySinaOnClickListener);
		
		final ImageView btnLoginByTencent = (ImageView) findViewById(R.id.btn_login_tencent);
		btnLoginByTencent.setOnClickListener(mBtnLoginByTencentOnClickListener);
		
		final ImageView btnLoginByDouban = (ImageView) findViewById(R.id.btn_login_douban);
		btnLoginByDouban.setOnClickListener(mBtnLoginByDoubanOnClickListener);
		
		final ImageView btnLoginByWechat = (ImageView) findViewById(R.id.btn_login_wechat);
		btnLoginByWechat.setOnClickListener(mBtnLoginByWechatOnClickListener);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for REQUEST_REGISTER leads anywhere. Canceled results and other
		// request codes leave the screen as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_REGISTER) {
				startMainActivity();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mCountdownHandler.removeCallbacks(mCountdownTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first flip comes 5000 ms after resuming. CountdownTask then reposts itself with the
		// same delay until onPause removes it.
		mCountdownHandler.postDelayed(mCountdownTask, 5000);
	}
	
	private void startMainActivity() {
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so it does not stay in the back stack behind
		// MainActivity.
		finish();
	}
	
	private void loginByThirdpart(final String platformName, final String provider) {
		Platform platform = ShareSDK.getPlatform(LoginActivity.this, platformName);
		// Fast path: if ShareSDK reports the platform valid and it holds a non-empty user id, the
		// stored token and profile go straight to the server. The method then returns without
		// contacting the platform.
		if (platform.isValid()) {
			String uid = platform.getDb().getUserId();
			if (!TextUtils.isEmpty(uid)) {
				final String accessToken = platform.getDb().getToken();
				final String name = platform.getDb().getUserName();
				final String avatar = platform.getDb().getUserIcon();
				final String unionid = platform.getDb().get("unionid");

				showProgressDialog();
				final SocialAuthRequest socialAuthRequest = new SocialAuthRequest();
				socialAuthRequest.setUid(uid);
				socialAuthRequest.setUnionid(unionid);
				socialAuthRequest.setAccessToken(accessToken);
				socialAuthRequest.setProvider(provider);
				socialAuthRequest.setName(name);
				socialAuthRequest.setAvatar(avatar);
				socialAuthRequest.setListener(mOnSocialAuthFinishedListener);
				socialAuthRequest.send(LoginActivity.this);
				return;
			}
		}
		// action 8: fetching user info via showUser()
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				if (action == 8) {
					Message.obtain(mAuthHandler, MSG_AUTH_ERROR, t).sendToTarget();
				}
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				if (action == 8) {
					// Only the platform name and provider travel in the message; the handler
					// re-reads the credentials from the platform's stored data.
					Message.obtain(mAuthHandler, MSG_AUTH_COMPLETE, new Object[]{platform.getName(), provider}).sendToTarget();
				}
			}

			public void onCancel(Platform platform, int action) {
				if (action == 8) {
					mAuthHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
				}
			}
		});

		platform.SSOSetting(false);
		platform.showUser(null);
	}

	private class CountdownTask implements Runnable {
		@Override
		public void run() {
			// showNext moves to the next child and wraps to the first after the last. Reposting
			// from inside run keeps a single chain alive, and the removeCallbacks call in onPause
			// cuts it.
			mViewBackground.showNext();
			mCountdownHandler.postDelayed(this, 5000);
		}
	}
}
