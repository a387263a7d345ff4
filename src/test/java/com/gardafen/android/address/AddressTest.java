/*
 * Covers a signed-in user's address book through its screens. Addresses are listed in
 * AddressManageActivity, viewed, deleted or made default in AddressDetailActivity, and created or
 * edited in AddressPublishActivity. They are chosen in AddressSelectActivity, and regions are
 * picked level by level in RegionsActivity. Lists load from the server, so tests wait on the row
 * count or on screen text. A change made in one screen reaches an open manage list through a
 * broadcast, which tests await by watching that list's text. Child screens are opened with the
 * intents their parent started, and their results are fed back to the parent by hand.
 */
package com.gardafen.android.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;
import com.gardafen.android.activity.AddressDetailActivity;
import com.gardafen.android.activity.AddressManageActivity;
import com.gardafen.android.activity.AddressPublishActivity;
import com.gardafen.android.activity.AddressSelectActivity;
import com.gardafen.android.activity.RegionsActivity;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.RegionInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A1-A8: the signed-in user's addresses, and regions picked level by level. */
public class AddressTest extends AppTestBase {

	/**
	 * The screen text expected for the user's only address, which is the default. The default tag
	 * appears only on the default row, as setDefaultMakesAnotherAddressTheDefault shows.
	 */
	private static final String ALICE_ROW = "艾丽丝\n13800000001\n[默认] 浙江省 杭州市西湖区 文三路 100 号\n";

	private static void signInHere() {
		aliceSignedIn();
		// Clears toasts left over from sign-in so that later toast counts include only this test's
		// actions.
		ShadowToast.reset();
	}

	private static int rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Footer views are subtracted so the count covers only address rows; an empty list gives
		// 0.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Passes the row's child view, its position, and the position again as the id, which runs
		// the list's item listener as a tap would.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Opens alice's default address from the manage list. */
	private static Intent detailOfAlicesAddress() {
		Activity manage = open(AddressManageActivity.class, null);
		// Rows come from the server, so the list is awaited before tapping.
		waitFor(() -> rows(manage) == 1);
		tapRow(manage, 0);
		return shadowOf(manage).getNextStartedActivity();
	}

	private static void fill(Activity publish, String name, String phone, String postcode, String street) {
		((EditText) publish.findViewById(R.id.edit_name)).setText(name);
		((EditText) publish.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) publish.findViewById(R.id.edit_postcode)).setText(postcode);
		((EditText) publish.findViewById(R.id.edit_address)).setText(street);
	}

	@Test
	public void manageListsAddressesAndOpensDetailAndPublish() {
		signInHere();
		Activity manage = open(AddressManageActivity.class, null);
		waitFor(() -> rows(manage) == 1);
		assertTrue(screenText(manage).contains(ALICE_ROW));

		tapRow(manage, 0);
		Intent detail = next(manage, AddressDetailActivity.class);
		// The detail intent carries the whole Address as a Serializable extra; here it has id 1.
		assertEquals(1, ((Address) detail.getSerializableExtra("address")).getId());
		manage.findViewById(R.id.btn_publish).performClick();
		next(manage, AddressPublishActivity.class);
	}

	@Test
	public void detailShowsTheAddressAndEditOpensItInPublish() {
		signInHere();
		Activity detail = open(AddressDetailActivity.class, detailOfAlicesAddress());
		assertTrue(screenText(detail).contains("艾丽丝\n"));
		assertTrue(screenText(detail).contains("13800000001\n"));
		assertTrue(screenText(detail).contains("310000\n"));
		assertTrue(screenText(detail).contains("浙江省 杭州市西湖区\n"));
		assertTrue(screenText(detail).contains("文三路 100 号\n"));

		detail.findViewById(R.id.btn_modify).performClick();
		Intent edit = next(detail, AddressPublishActivity.class);
		assertEquals(1, ((Address) edit.getSerializableExtra("address")).getId());
		// Detail finishes itself when it hands over to the editor.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void deleteAfterConfirmRemovesItFromTheList() {
		signInHere();
		Activity manage = open(AddressManageActivity.class, null);
		waitFor(() -> rows(manage) == 1);
		tapRow(manage, 0);
		Activity detail = open(AddressDetailActivity.class, shadowOf(manage).getNextStartedActivity());
		detail.findViewById(R.id.btn_delete).performClick();
		assertEquals("确定要删除该地址吗？", alert());
		confirm();
		waitFor(detail::isFinishing);
		// Exactly one toast, the delete result, since signInHere cleared the earlier ones.
		assertEquals(1, ShadowToast.shownToastCount());
		// The UPDATE_ADDRESSES broadcast reloads the list behind.
		waitFor(() -> rows(manage) == 0);
	}

	@Test
	public void setDefaultMakesAnotherAddressTheDefault() {
		signInHere();
		Activity publish = open(AddressPublishActivity.class, null);
		fill(publish, "墨古斋", "13900000000", "", "西溪路 1 号");
		RegionInfo region = new RegionInfo();
		// Only the three ids are set, with no names. The list line checked later shows names for
		// them.
		region.setProvinceId(11);
		region.setCityId(1101);
		region.setDistrictId(110108);
		publish.findViewById(R.id.btn_region).performClick();
		// Delivers the region as the RESULT_OK reply to the request that btn_region started,
		// skipping the region screens.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("region", region));
		publish.findViewById(R.id.btn_complete).performClick();
		waitFor(publish::isFinishing);

		Activity manage = open(AddressManageActivity.class, null);
		waitFor(() -> rows(manage) == 2);
		// Row 1 is the new address, listed after the existing default one.
		tapRow(manage, 1);
		Activity detail = open(AddressDetailActivity.class, shadowOf(manage).getNextStartedActivity());
		detail.findViewById(R.id.btn_default).performClick();
		waitFor(detail::isFinishing);
		waitFor(() -> screenText(manage).contains("墨古斋\n13900000000\n[默认] 北京市 北京市海淀区 西溪路 1 号\n"));
		// The old default keeps its row but loses the default tag, leaving the new address as the
		// only default.
		assertTrue(screenText(manage).contains("艾丽丝\n13800000001\n浙江省 杭州市西湖区 文三路 100 号\n"));
	}

	@Test
	public void newAddressWithARegionPickedLevelByLevelIsListed() {
		signInHere();
		Activity manage = open(AddressManageActivity.class, null);
		waitFor(() -> rows(manage) == 1);
		Activity publish = open(AddressPublishActivity.class, null);
		fill(publish, "陈先生", "13700000000", "315000", "中山路 8 号");

		publish.findViewById(R.id.btn_region).performClick();
		Intent toProvinces = shadowOf(publish).getNextStartedActivity();
		Activity provinces = open(RegionsActivity.class, toProvinces);
		tapRegion(provinces, "浙江省");
		assertEquals(3, rows(provinces));
		Intent toCities = shadowOf(provinces).getNextStartedActivity();
		Activity cities = open(RegionsActivity.class, toCities);
		tapRegion(cities, "宁波市");
		assertEquals(2, rows(cities));
		Intent toDistricts = shadowOf(cities).getNextStartedActivity();
		Activity districts = open(RegionsActivity.class, toDistricts);
		tapRegion(districts, "海曙区");
		// Results are fed back innermost first: districts to cities, cities to provinces, then
		// provinces to publish. Each uses the intent the parent started, so every level can pass
		// the region up.
		returnResult(districts, cities, toDistricts);
		returnResult(cities, provinces, toCities);
		returnResult(provinces, publish, toProvinces);
		// Publish shows the region as the province, then the city and district run together.
		assertTrue(screenText(publish).contains("浙江省 宁波市海曙区\n"));

		publish.findViewById(R.id.btn_complete).performClick();
		waitFor(publish::isFinishing);
		// One toast, the save result.
		assertEquals(1, ShadowToast.shownToastCount());
		waitFor(() -> screenText(manage).contains("陈先生\n13700000000\n浙江省 宁波市海曙区 中山路 8 号\n"));
	}

	@Test
	public void editSavesChangesAndAnEmptyFieldShowsItsAlert() {
		signInHere();
		Activity manage = open(AddressManageActivity.class, null);
		waitFor(() -> rows(manage) == 1);
		Activity detail = open(AddressDetailActivity.class, detailOfAlicesAddress());
		detail.findViewById(R.id.btn_modify).performClick();
		Activity publish = open(AddressPublishActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("文三路 100 号", ((EditText) publish.findViewById(R.id.edit_address)).getText().toString());

		((EditText) publish.findViewById(R.id.edit_name)).setText(" ");
		// A name of a single space is treated as empty and gets the name alert.
		publish.findViewById(R.id.btn_complete).performClick();
		assertEquals("请输入收货人姓名", alert());
		((EditText) publish.findViewById(R.id.edit_name)).setText("艾丽丝");
		((EditText) publish.findViewById(R.id.edit_address)).setText("");
		publish.findViewById(R.id.btn_complete).performClick();
		// With the name fixed, the empty street is the field reported next. The screen stays open.
		assertEquals("请输入详细地址", alert());
		assertFalse(publish.isFinishing());

		((EditText) publish.findViewById(R.id.edit_address)).setText("文二路 9 号");
		publish.findViewById(R.id.btn_complete).performClick();
		waitFor(publish::isFinishing);
		// The edited address keeps its default tag and region; only the street changes.
		waitFor(() -> screenText(manage).contains("[默认] 浙江省 杭州市西湖区 文二路 9 号\n"));
	}

	@Test
	public void newAddressWithoutARegionShowsTheRegionAlert() {
		signInHere();
		Activity publish = open(AddressPublishActivity.class, null);
		fill(publish, "陈先生", "13700000000", "", "中山路 8 号");
		publish.findViewById(R.id.btn_complete).performClick();
		// Every other field is filled, so the alert can only come from the missing region.
		assertEquals("请选择所在地区", alert());
		// Idling the looper makes sure nothing queued finishes the screen after the alert.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(publish.isFinishing());
	}

	@Test
	public void selectChecksTheCurrentAddressAndReturnsTheTappedOne() {
		signInHere();
		Activity select = open(AddressSelectActivity.class, new Intent().putExtra("id", 1));
		waitFor(() -> rows(select) == 1);
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// The id extra of 1 marks the current address, so its check box is selected.
		assertTrue(list.getChildAt(0).findViewById(R.id.btn_check).isSelected());
		assertTrue(screenText(select).contains(ALICE_ROW));

		select.findViewById(R.id.btn_manage).performClick();
		// Opening manage does not finish select, so the tap below still goes to select's list.
		next(select, AddressManageActivity.class);
		tapRow(select, 0);
		// Tapping a row returns the chosen Address as a RESULT_OK result and finishes select.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Address address = (Address) shadowOf(select).getResultIntent().getSerializableExtra("address");
		assertEquals("文三路 100 号", address.getAddress());
		assertTrue(select.isFinishing());
	}

	@Test
	public void regionsForACityTargetReturnAtTheCityLevel() {
		signInHere();
		// A target of 2 makes the city level the last one: the city tap ends the chain without
		// starting a district screen.
		Activity provinces = open(RegionsActivity.class, new Intent().putExtra("target", 2));
		tapRegion(provinces, "广东省");
		Intent toCities = shadowOf(provinces).getNextStartedActivity();
		Activity cities = open(RegionsActivity.class, toCities);
		tapRegion(cities, "广州市");
		assertEquals(1, rows(cities));
		// Null confirms that no district screen was started.
		assertNull(shadowOf(cities).getNextStartedActivity());
		returnResult(cities, provinces, toCities);
		RegionInfo region = (RegionInfo) shadowOf(provinces).getResultIntent().getSerializableExtra("region");
		// The returned region carries the province and city ids plus the city name, built up
		// across the two levels.
		assertEquals(44, region.getProvinceId());
		assertEquals(4401, region.getCityId());
		assertEquals("广州市", region.getCityName());
	}
}
