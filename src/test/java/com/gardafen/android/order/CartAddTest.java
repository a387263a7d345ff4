package com.gardafen.android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketCareDetailActivity;
import com.gardafen.android.activity.MarketItemDetailActivity;
import com.gardafen.android.activity.OrderConfirmDirectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** O1-O3: SelectPropertyDialog from the item and care detail screens, add to cart and buy now. */
public class CartAddTest extends CartTestBase {

	/** Opens a detail screen for the item, waits until it shows the item's name and taps the button (btn_add or btn_buy). */
	private static Dialog openDialog(Class<? extends Activity> screen, int itemId, String name, int button) {
		Activity detail = Robolectric.buildActivity(screen, new Intent().putExtra("id", itemId)).setup().get();
		waitFor(() -> screenText(detail).contains(name));
		detail.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void dialogShowsAttributesPriceRangeAndStockAndPicksOneSku() {
		aliceSignedIn();
		Dialog dialog = openDialog(MarketItemDetailActivity.class, 1, "青花缠枝莲纹碗", R.id.btn_buy);
		View root = dialog.getWindow().getDecorView();
		// both sizes of item 1: 880 and 1280, 3 + 5 in stock
		waitForText(root, "¥ 880.00 ~ ¥ 1,280.00");
		assertTrue(visibleText(root).contains("库存8件"));
		assertTrue(visibleText(root).contains("请选择 尺寸"));

		findText(root, "大号").performClick();
		assertTrue(visibleText(root).contains("¥ 1,280.00\n库存3件"));
		assertTrue(visibleText(root).contains("已选：\"大号\""));
		// tapping the chosen value again clears it
		findText(root, "大号").performClick();
		assertTrue(visibleText(root).contains("请选择 尺寸"));
	}

	@Test
	public void addToCartSendsSkuAndAmountAndTellsTheCart() throws Exception {
		aliceSignedIn();
		Dialog dialog = openDialog(MarketItemDetailActivity.class, 1, "青花缠枝莲纹碗", R.id.btn_add);
		View root = dialog.getWindow().getDecorView();
		waitForText(root, "小号").performClick();
		root.findViewById(R.id.btn_count_add).performClick();
		assertEquals("2", ((TextView) root.findViewById(R.id.txt_amount)).getText().toString());
		root.findViewById(R.id.btn_confirm).performClick();
		assertFalse(dialog.isShowing());

		waitFor(() -> broadcast("com.gardafen.android.UPDATE_CART"));
		assertTrue(ShadowToast.showedToast("已加入购物车"));
		JSONArray groups = ((JSONObject) response("GET", "/api/v3/cart", "token-alice", null, null)).getJSONArray("entries");
		String cart = groups.toString();
		assertTrue(cart, cart.contains("\"id\":12") && cart.contains("\"amount\":2"));
	}

	@Test
	public void buyNowFromCareOpensDirectConfirmWithItemSkuAndAmount() {
		aliceSignedIn();
		Dialog dialog = openDialog(MarketCareDetailActivity.class, 5, "老银手镯", R.id.btn_buy);
		View root = dialog.getWindow().getDecorView();
		// size 56 has no stock: it shows but can't be picked
		assertFalse(waitForText(root, "56").isEnabled());
		findText(root, "54").performClick();
		root.findViewById(R.id.btn_confirm).performClick();

		Intent next = nextStarted();
		assertEquals(OrderConfirmDirectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("item_id", 0));
		assertEquals(51, next.getIntExtra("sku_id", 0));
		assertEquals(1, next.getIntExtra("amount", 0));
	}

	@Test
	public void confirmWithoutACompleteChoiceDoesNothing() {
		aliceSignedIn();
		Dialog dialog = openDialog(MarketItemDetailActivity.class, 2, "和田玉平安扣", R.id.btn_buy);
		View root = dialog.getWindow().getDecorView();
		waitForText(root, "白玉");
		root.findViewById(R.id.btn_confirm).performClick();
		assertTrue(dialog.isShowing());
		assertNull(nextStarted());
	}
}
