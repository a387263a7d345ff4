package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gardafen.android.R;
import com.gardafen.android.activity.CartActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.OrderConfirmCartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** O4-O10: the cart screen. Alice's cart holds cart item 1 (村馆's 民国粉彩小罐, ¥680). */
public class CartTest extends CartTestBase {

	private Activity cart;
	private ListView list;

	/** Signs alice in, puts the skus in her cart over HTTP, opens the cart and waits for it to show. */
	private void openCart(int... skuIds) throws Exception {
		aliceSignedIn();
		for (int skuId : skuIds) {
			response("POST", "/api/v3/cart/add_to_cart", "token-alice", null, "{\"sku_id\":" + skuId + ",\"amount\":1}");
		}
		cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		list = cart.findViewById(R.id.list_view);
		waitForText(list, "编辑");
	}

	private String total() {
		return text(cart, R.id.txt_total_amount);
	}

	/** Taps the view with the id inside the row that shows text. */
	private void tapInRow(String text, int id) {
		rowWith(list, text).findViewById(id).performClick();
		waitFor(() -> true);
	}

	@Test
	public void opensWithGroupsAndReloadsOnUpdateCart() throws Exception {
		openCart();
		waitForText(list, "民国粉彩小罐");
		String text = visibleText(list);
		assertTrue(text, text.contains("村馆\n编辑\n民国粉彩小罐\n¥ 680.00\n×1\n规格：规格:标准"));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.layout_bottom).getVisibility());

		response("POST", "/api/v3/cart/add_to_cart", "token-alice", null, "{\"sku_id\":21,\"amount\":1}");
		cart.sendBroadcast(new Intent("com.gardafen.android.UPDATE_CART"));
		waitForText(list, "和田玉平安扣");
		assertTrue(visibleText(list).contains("墨古斋"));
	}

	@Test
	public void checkingItemGroupOrAllRecomputesTheTotal() throws Exception {
		openCart(12);
		waitForText(list, "青花缠枝莲纹碗");
		assertEquals("合计：¥ 0.00", total());

		tapInRow("民国粉彩小罐", R.id.btn_check);
		assertEquals("合计：¥ 680.00", total());
		tapInRow("墨古斋", R.id.btn_check);
		assertEquals("合计：¥ 1,560.00", total());
		assertTrue(cart.findViewById(R.id.layout_bottom).findViewById(R.id.btn_check).isSelected());

		View all = cart.findViewById(R.id.layout_bottom).findViewById(R.id.btn_check);
		all.performClick();
		assertEquals("合计：¥ 0.00", total());
		all.performClick();
		assertEquals("合计：¥ 1,560.00", total());
	}

	@Test
	public void plusInEditModeUpdatesTheAmount() throws Exception {
		openCart();
		tapInRow("村馆", R.id.btn_edit);
		tapInRow("规格：规格:标准", R.id.btn_count_add);
		waitFor(() -> visibleText(list).contains("2\n规格：规格:标准\n删除"));
		assertTrue(ShadowToast.showedToast("已修改"));
		tapInRow("村馆", R.id.btn_edit);
		assertTrue(visibleText(list).contains("¥ 1,360.00\n×2"));
	}

	@Test
	public void plusBeyondTheStockShowsTheServersRefusal() throws Exception {
		response("POST", "/api/v3/cart/items/1/delete", "token-alice", null, "{}");
		openCart(31);
		tapInRow("墨古斋", R.id.btn_edit);
		tapInRow("规格：规格:标准", R.id.btn_count_add);
		waitFor(() -> "库存不足：紫檀笔筒".equals(toast()));
		tapInRow("墨古斋", R.id.btn_edit);
		assertTrue(visibleText(list).contains("紫檀笔筒\n¥ 3,500.00\n×1"));
	}

	@Test
	public void changingTheSkuThroughTheDialogUpdatesTheRow() throws Exception {
		openCart(12);
		tapInRow("墨古斋", R.id.btn_edit);
		findText(list, "规格：尺寸:小号").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		// the row's sku (小号) comes preselected
		waitFor(() -> findText(root, "小号") != null && findText(root, "小号").isSelected());
		findText(root, "大号").performClick();
		root.findViewById(R.id.btn_confirm).performClick();

		tapInRow("墨古斋", R.id.btn_edit);
		waitFor(() -> visibleText(list).contains("青花缠枝莲纹碗\n¥ 1,280.00\n×1\n规格：尺寸:大号"));
	}

	@Test
	public void deleteAfterConfirmRemovesTheRowAndItsGroup() throws Exception {
		openCart(12);
		tapInRow("村馆", R.id.btn_edit);
		tapInRow("规格：规格:标准", R.id.btn_delete);
		confirm();
		waitFor(() -> ShadowToast.showedToast("已删除"));
		waitFor(() -> findText(list, "规格：规格:标准") == null);
		assertNull(findText(list, "村馆"));
		assertTrue(visibleText(list).contains("青花缠枝莲纹碗"));
		String left = response("GET", "/api/v3/cart", "token-alice", null, null).toString();
		assertFalse(left, left.matches(".*\"cart_item_id\":1[,}].*"));
	}

	@Test
	public void deleteRemovesTheTappedItemAfterTheCartReloads() throws Exception {
		openCart(12);
		tapInRow("墨古斋", R.id.btn_edit);
		tapInRow("规格：尺寸:小号", R.id.btn_delete);
		// Another device empties the first group while the question is open.
		response("POST", "/api/v3/cart/items/1/delete", "token-alice", null, "{}");
		cart.sendBroadcast(new Intent("com.gardafen.android.UPDATE_CART"));
		waitFor(() -> findText(list, "村馆") == null);
		confirm();
		waitFor(() -> findText(list, "青花缠枝莲纹碗") == null);
		assertEquals(0, ((JSONObject) response("GET", "/api/v3/cart", "token-alice", null, null)).getJSONArray("entries").length());
	}

	@Test
	public void cleanAfterConfirmEmptiesTheCart() throws Exception {
		openCart(12);
		cart.findViewById(R.id.btn_clean).performClick();
		confirm();
		waitFor(() -> ShadowToast.showedToast("购物车已清空"));
		waitFor(() -> findText(list, "民国粉彩小罐") == null);
		assertEquals(View.GONE, cart.findViewById(R.id.layout_bottom).getVisibility());
		assertEquals(0, ((JSONObject) response("GET", "/api/v3/cart", "token-alice", null, null)).getJSONArray("entries").length());
	}

	@Test
	public void imageOpensTheItemAndConfirmSendsTheCheckedCartItems() throws Exception {
		openCart(12);
		tapInRow("民国粉彩小罐", R.id.img_cover);
		Intent detail = nextStarted();
		assertEquals(MarketItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("id", 0));

		tapInRow("民国粉彩小罐", R.id.btn_check);
		cart.findViewById(R.id.btn_confirm).performClick();
		Intent confirm = nextStarted();
		assertEquals(OrderConfirmCartActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(Arrays.asList(1), confirm.getIntegerArrayListExtra("cart_item_ids"));
		assertFalse(cart.isFinishing());
	}
}
