package com.gardafen.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.gardafen.android.DeviceMediaStore;
import com.gardafen.android.R;
import com.gardafen.android.activity.AccountSettingActivity;
import com.gardafen.android.activity.BindingEmailActivity;
import com.gardafen.android.activity.BindingPhoneActivity;
import com.gardafen.android.activity.RegionsActivity;
import com.gardafen.android.activity.UpdatePasswordActivity;
import com.gardafen.android.activity.UserInfoActivity;
import com.gardafen.android.api.RegionInfo;
import com.gardafen.android.base.GardaFenApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** S22-S31: account settings of a signed-in alice and the screens it opens. */
public class AccountSettingTest extends AccountTestBase {

	private AccountSettingActivity account;

	@Before
	public void openAccountSetting() {
		aliceSignedIn();
		account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		// The phone label fills only once the profile has loaded, so every test starts from a
		// screen already showing alice's data.
		waitFor(() -> !text(account, R.id.txt_phone).isEmpty());
	}

	private IntentForResult nextForResult(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Waits for the save's broadcast to ProfileActivity; returns the stand-in's profile of alice. */
	private JSONObject savedProfile() throws Exception {
		// The broadcast is the sign that the save request ran, so reading the profile any earlier
		// could still return the old values.
		waitFor(() -> broadcast("com.gardafen.android.UPDATE_PROFILE"));
		return getAsAlice("/api/v3/user/profile/raw");
	}

	/** S22 */
	@Test
	public void openingShowsTheProfileOfTheAccount() {
		assertEquals("13800000001", text(account, R.id.txt_account));
		assertEquals("13800000001", text(account, R.id.txt_phone));
		assertEquals("alice@example.com", text(account, R.id.txt_email));
	}

	private void chooseAvatarSource(int id) {
		click(account, R.id.btn_avatar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		// Picking a source must also close the chooser dialog.
		assertFalse(dialog.isShowing());
	}

	/** S23: camera, crop, Qiniu upload to the stand-in, then the profile save (S25). */
	@Test
	public void cameraAvatarIsCroppedUploadedAndSaved() throws Exception {
		// The provider must be installed before the camera is asked for, so that the output Uri
		// can be written and the scanned file recorded.
		DeviceMediaStore media = DeviceMediaStore.install();
		chooseAvatarSource(R.id.btn_image_capture);
		// The camera writes its photo behind the output uri.
		IntentForResult camera = answerCamera(account);
		assertEquals(AccountSettingActivity.REQUEST_IMAGE_CAPTURE, camera.requestCode);
		assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));

		// The crop is started only after the camera's result comes back, and it is given the file
		// Uri of the scanned camera file.
		IntentForResult crop = nextForResult(account);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(media.scanned()), crop.intent.getData());

		Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(200, 60, 0));
		// The cropped image comes back as a Bitmap in the "data" extra, which is then uploaded and
		// saved.
		shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		String avatar = savedProfile().getString("avatar");
		// Dots in the base URL are escaped so they match literally; the stored name is 36 hex
		// digits and dashes, the length of a hyphenated UUID, followed by .jpg.
		assertTrue(avatar, avatar.matches(server.getBaseUrl().replace(".", "\\.") + "/files/app/[0-9a-f-]{36}\\.jpg"));
		byte[] stored = download(avatar);
		// The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the server stored a
		// real JPEG.
		assertEquals(0xFF, stored[0] & 0xFF);
		assertEquals(0xD8, stored[1] & 0xFF);
	}

	/** S23: a gallery pick goes to the same crop. */
	@Test
	public void galleryAvatarGoesToTheCrop() {
		chooseAvatarSource(R.id.btn_photo_library);
		IntentForResult pick = nextForResult(account);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// No media provider is installed here, and the picked Uri is passed to the crop unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = nextForResult(account);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
	}

	/** S24, S26, S25: user info with a region picked down to the city, then saved. */
	@Test
	public void editedInfoWithRegionIsSaved() throws Exception {
		click(account, R.id.btn_edit_info);
		IntentForResult edit = nextForResult(account);
		assertEquals("艾丽丝", edit.intent.getStringExtra("name"));
		assertEquals("female", edit.intent.getStringExtra("gender"));
		assertEquals("浙江省", ((RegionInfo) edit.intent.getSerializableExtra("region")).getProvinceName());

		UserInfoActivity info = open(edit.intent);
		assertEquals("艾丽丝", text(info, R.id.edit_nickname));
		assertEquals("浙江省 杭州市", text(info, R.id.txt_region));
		type(info, R.id.edit_nickname, "艾丽丝二");
		type(info, R.id.edit_bio, "也收玉器");
		click(info, R.id.radio_male);

		click(info, R.id.btn_region);
		IntentForResult provinces = nextForResult(info);
		assertEquals(2, provinces.intent.getIntExtra("target", 0));
		RegionsActivity provinceList = open(provinces.intent);
		tapRegion(provinceList, "广东省");
		IntentForResult cities = nextForResult(provinceList);
		RegionsActivity cityList = open(cities.intent);
		tapRegion(cityList, "广州市");
		// Results go back innermost first: the city list finishes into the province list, which
		// then finishes into the user info screen.
		returnResult(cityList, provinceList, cities.intent);
		returnResult(provinceList, info, provinces.intent);
		assertEquals("广东省 广州市", text(info, R.id.txt_region));

		click(info, R.id.btn_complete);
		// Only the returned result makes the account screen save; the user info screen itself does
		// not call the server here.
		returnResult(info, account, edit.intent);

		JSONObject profile = savedProfile();
		assertEquals("艾丽丝二", profile.getString("name"));
		assertEquals("也收玉器", profile.getString("bio"));
		assertEquals("male", profile.getString("gender"));
		assertEquals(4401, profile.getJSONObject("region_info").getInt("city_id"));
		assertEquals("广州市", profile.getJSONObject("region_info").getString("city_name"));
	}

	@Test
	public void emptyNicknameIsCheckedOnUserInfo() {
		click(account, R.id.btn_edit_info);
		UserInfoActivity info = open(nextForResult(account).intent);
		type(info, R.id.edit_nickname, " ");
		click(info, R.id.btn_complete);
		assertEquals("请输入昵称", alert());
		assertFalse(info.isFinishing());
	}

	@Test
	public void savingATakenNicknameShowsTheServersMessage() {
		click(account, R.id.btn_edit_info);
		IntentForResult edit = nextForResult(account);
		UserInfoActivity info = open(edit.intent);
		type(info, R.id.edit_nickname, "墨古斋主人");
		click(info, R.id.btn_complete);
		// Toasts are reset after the complete click, so the wait below counts only a toast shown
		// for the returned result.
		ShadowToast.reset();
		returnResult(info, account, edit.intent);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("该昵称已被使用", toast());
	}

	/** S27, S28, S29: the bound phone comes back to the labels. */
	@Test
	public void bindPhoneWithTheSmsCode() throws Exception {
		click(account, R.id.btn_binding_phone);
		IntentForResult started = nextForResult(account);
		BindingPhoneActivity bind = open(started.intent);
		type(bind, R.id.edit_phone, "13900000077");
		click(bind, R.id.btn_get_code);
		// The wait ends once the phone field turns disabled, and the code button must be disabled
		// by then too.
		waitFor(() -> !bind.findViewById(R.id.edit_phone).isEnabled());
		assertFalse(bind.findViewById(R.id.btn_get_code).isEnabled());

		type(bind, R.id.edit_code, server.lastVerifyCode("13900000077"));
		click(bind, R.id.btn_complete);
		waitFor(bind::isFinishing);
		assertEquals("13900000077", shadowOf(bind).getResultIntent().getStringExtra("phone"));

		// The result's phone extra updates both the phone label and the account label.
		returnResult(bind, account, started.intent);
		assertEquals("13900000077", text(account, R.id.txt_phone));
		assertEquals("13900000077", text(account, R.id.txt_account));
		assertEquals("13900000077", getAsAlice("/api/v3/user/profile/raw").getString("mobile_phone"));
	}

	@Test
	public void bindPhoneWithAWrongCodeShowsTheServersMessage() {
		// This screen is built on its own, not through the account screen, so no result flows
		// back.
		BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
		type(bind, R.id.edit_phone, "13900000077");
		click(bind, R.id.btn_get_code);
		waitFor(() -> !bind.findViewById(R.id.edit_phone).isEnabled());
		// A code is chosen that differs from the issued one: "111111" if the issued code is
		// "000000", otherwise "000000".
		type(bind, R.id.edit_code, "000000".equals(server.lastVerifyCode("13900000077")) ? "111111" : "000000");
		assertEquals("验证码错误", clickForToast(bind, R.id.btn_complete));
		assertFalse(bind.isFinishing());
	}

	/** S30 */
	@Test
	public void boundEmailIsSaved() throws Exception {
		click(account, R.id.btn_binding_email);
		IntentForResult started = nextForResult(account);
		BindingEmailActivity bind = open(started.intent);
		// A complete click with the email still empty raises the alert, and no result is sent yet.
		click(bind, R.id.btn_complete);
		assertEquals("请输入邮箱", alert());

		type(bind, R.id.edit_email, "alice@new.example");
		click(bind, R.id.btn_complete);
		returnResult(bind, account, started.intent);
		assertEquals("alice@new.example", text(account, R.id.txt_email));
		assertEquals("alice@new.example", savedProfile().getString("email"));
	}

	/** S31: the account is shown; the new password then signs in. */
	@Test
	public void updatePasswordFromAccountSetting() {
		click(account, R.id.btn_update_password);
		// The password screen is started without a request for a result, so it is read from the
		// plain started list.
		UpdatePasswordActivity update = open(shadowOf(account).getNextStartedActivity());
		assertEquals("13800000001", text(update, R.id.txt_account));

		type(update, R.id.edit_old_password, "wrong-old");
		type(update, R.id.edit_new_password, "alice456");
		type(update, R.id.edit_confirm_password, "alice456");
		// A wrong old password gets the server's message and keeps the screen open; the retry
		// below changes only the old password.
		assertEquals("当前密码错误", clickForToast(update, R.id.btn_complete));
		assertFalse(update.isFinishing());

		type(update, R.id.edit_old_password, "alice123");
		click(update, R.id.btn_complete);
		waitFor(update::isFinishing);

		// The login flag is cleared first, because signIn waits for isLogined, which would
		// otherwise already hold from alice's first sign-in.
		GardaFenApplication.getConfigManager().setLogined(false);
		signIn("13800000001", "alice456");
	}

	@Test
	public void emptyConfirmPasswordIsChecked() {
		// Built directly with the confirm field left empty, so the check fires before any request
		// is made.
		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(update, R.id.edit_old_password, "alice123");
		type(update, R.id.edit_new_password, "alice456");
		click(update, R.id.btn_complete);
		assertEquals("请再次输入新密码", alert());
	}
}
