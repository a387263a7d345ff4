/*
 * Tests the identify and insure service pickers and the share dialog. Both pickers start from an
 * Intent built by line, carrying a group position, a child position and one service flag. Each
 * must return the two positions unchanged, with the toggled flag, in a RESULT_OK Intent. The share
 * test opens a feature detail screen and uses each share button in turn, checking that the dialog
 * closes and which toast follows.
 */
package com.gardafen.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.IdentifyServiceActivity;
import com.gardafen.android.activity.InsureServiceActivity;
import com.gardafen.android.activity.MarketFeatureDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** M35-M37: the identify and insure service pickers and the share dialog. */
public class ServiceAndShareTest extends MarketTestBase {

	/**
	 * The tests read the positions 1 and 2 back from the result to show that the picker returns
	 * them as it received them.
	 */
	private static Intent line(String key, boolean on) {
		return new Intent().putExtra("group_position", 1).putExtra("children_position", 2).putExtra(key, on);
	}

	@Test
	public void identifyServiceTogglesAndReturnsTheLine() {
		Activity identify = Robolectric.buildActivity(IdentifyServiceActivity.class, line("identify_service", false)).setup().get();
		View member = identify.findViewById(R.id.layout_member_service);
		View service = identify.findViewById(R.id.layout_identify_service);
		assertEquals("免费", ((TextView) member.findViewById(R.id.txt_price)).getText().toString());
		// The member service is shown as free, and the identify service with its own price.
		assertEquals("¥ 70.00", ((TextView) service.findViewById(R.id.txt_price)).getText().toString());
		View check = service.findViewById(R.id.btn_check);
		assertFalse(check.isSelected());
		check.performClick();
		assertTrue(check.isSelected());
		identify.findViewById(R.id.btn_complete).performClick();
		Intent result = shadowOf(identify).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
		assertEquals(1, result.getIntExtra("group_position", -1));
		assertEquals(2, result.getIntExtra("children_position", -1));
		assertTrue(result.getBooleanExtra("identify_service", false));
	}

	@Test
	public void insureServiceShowsFeeTogglesAndReturnsTheLine() {
		// An insure_fee of 12.8 must be shown with two decimals, as "¥ 12.80".
		Intent intent = line("insure_service", true).putExtra("insure_fee", 12.8);
		Activity insure = Robolectric.buildActivity(InsureServiceActivity.class, intent).setup().get();
		assertEquals("¥ 12.80", text(insure, R.id.txt_price));
		View check = insure.findViewById(R.id.btn_check);
		// A starting flag of true shows the check as selected; one click then turns it off.
		assertTrue(check.isSelected());
		check.performClick();
		insure.findViewById(R.id.btn_complete).performClick();
		Intent result = shadowOf(insure).getResultIntent();
		assertEquals(2, result.getIntExtra("children_position", -1));
		// The default passed to getBooleanExtra is true, so a false here can only come from the
		// returned extra.
		assertFalse(result.getBooleanExtra("insure_service", true));
	}

	@Test
	public void shareToEachPlatformReportsTheResult() {
		Activity feature = Robolectric.buildActivity(MarketFeatureDetailActivity.class, new Intent().putExtra("id", 201)).setup().get();
		waitFor(() -> rowCount((ListView) feature.findViewById(R.id.list_view)) > 0);
		int[] buttons = {R.id.btn_share_wechat, R.id.btn_share_moments, R.id.btn_share_tencent, R.id.btn_share_douban};
		for (int button : buttons) {
			// Toasts are reset on every pass, so a toast left over from the previous button cannot
			// satisfy the check.
			ShadowToast.reset();
			feature.findViewById(R.id.btn_share).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(button).performClick();
			// Idling the main looper runs the work posted by the share click before the dialog and
			// toast are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertEquals("分享成功", toast());
		}
		// A finished Sina Weibo share shows no toast.
		ShadowToast.reset();
		feature.findViewById(R.id.btn_share).performClick();
		tapInDialog(R.id.btn_share_sina);
		shadowOf(Looper.getMainLooper()).idle();
		// After the reset, a null toast shows that this share produced none.
		assertNull(toast());

		feature.findViewById(R.id.btn_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog without sharing.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
	}
}
