/*
 * Tests scanning, the product screen and the basket. scan() toggles the camera feature and follows
 * the ScanActivity that the welcome button starts. openProduct and addToBasket reach a product the
 * way a scan does, and OrderTest reuses them to fill the basket. The price checks replace the
 * non-breaking space in formatted amounts so that they can be compared with plain strings.
 */
package com.norlavia.pgshoponthego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.dorsalix.YouShopOnTheWay.R;
import com.norlavia.pgshoponthego.managers.DataManager;

import org.json.JSONObject;
import org.junit.Test;

import PnG.BasketProduct;

public class ShoppingTest extends AppTestBase {

	private static ScanActivity scan(HomeActivity home, boolean camera) {
		// With the camera feature off, ScanActivity sets RESULT_NO_CAMERA, which the second half
		// of unknownCodeShowsNoProductAndNoCameraAlerts asserts.
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		click(home, R.id.welcome_begin_scan_b_lay);
		return follow(home, ScanActivity.class);
	}

	@Test
	public void scannedCodeOpensItsProduct() throws Exception {
		HomeActivity home = startApp();
		ScanActivity scan = scan(home, true);
		scan.onQRCodeRead("PNG-0002", null);
		// A read code finishes the scan activity; returnResult then hands its result back to
		// HomeActivity.
		assertTrue(scan.isFinishing());
		returnResult(home, scan);
		assertTrue(current(home) instanceof ProductFrag);
		assertEquals("Απορρυπαντικό 2kg", text(home, R.id.product_name_text));
	}

	@Test
	public void unknownCodeShowsNoProductAndNoCameraAlerts() throws Exception {
		HomeActivity home = startApp();
		ScanActivity scan = scan(home, true);
		scan.onQRCodeRead("NOT-A-PRODUCT", null);
		returnResult(home, scan);
		// An unknown code must not produce a product view: the current screen has no view.
		assertNull(current(home).getView());

		home.onBackPressed();
		scan = scan(home, false);
		assertEquals(ScanActivity.RESULT_NO_CAMERA, shadowOf(scan).getResultCode());
		returnResult(home, scan);
		assertEquals(home.getString(R.string.camera_hardware_problem), alertText());
	}

	/** Opens a product as a scan does. */
	static void openProduct(HomeActivity home, String qrCode) {
		DataManager.getInstance(home).setSelectedProductByQrCode(qrCode);
		home.addNewFrag(HomeActivity.Screen.ProductFrag);
		idle();
	}

	/** Opens a product and puts the quantity in the basket with its buttons. */
	static void addToBasket(HomeActivity home, String qrCode, int quantity) {
		openProduct(home, qrCode);
		// The product screen starts at quantity 1, so reaching quantity n takes n-1 add clicks;
		// for example, quantity 2 takes one click.
		for (int i = 1; i < quantity; i++) {
			click(home, R.id.product_add_b);
		}
		click(home, R.id.product_basket_b);
	}

	@Test
	public void productButtonsKeepQuantityInBoundsAndFillTheBasket() throws Exception {
		HomeActivity home = startApp();
		openProduct(home, "PNG-0001");
		// The stored description keeps its HTML tags, while the screen shows only the text.
		assertEquals("<b>Φρέσκο</b> αγελαδινό γάλα.", DataManager.getInstance(home).getSelectedProduct().getDescription());
		assertEquals("Φρέσκο αγελαδινό γάλα.", text(home, R.id.product_desc_text));
		click(home, R.id.product_remove_b);
		// Removing at quantity 1 leaves 1, the lower bound.
		assertEquals("1", text(home, R.id.quant_text));
		for (int i = 0; i < 100; i++) {
			click(home, R.id.product_add_b);
		}
		// 100 add clicks stop at 99, the upper bound.
		assertEquals("99", text(home, R.id.quant_text));
		// 99 × 1,20 € = 118,80 €.
		assertEquals("118,80 €", text(home, R.id.final_price_text).replace('\u00a0', ' '));
		click(home, R.id.product_remove_b);
		click(home, R.id.product_basket_b);
		assertTrue(current(home) instanceof BasketFrag);
		// One remove click after the cap gives 98, and that is the quantity the basket stores.
		assertEquals(98, DataManager.getInstance(home).getBasketProducts().get(0).getQuantity());

		home.addNewFrag(HomeActivity.Screen.ProductFrag);
		idle();
		// Reopening a product that is already in the basket shows the stored quantity and the
		// update label.
		assertEquals("98", text(home, R.id.quant_text));
		assertEquals(home.getString(R.string.update_basket_text), text(home, R.id.product_add_to_basket_txt));
	}

	@Test
	public void basketShowsTotalsDeletesAndOpensLines() throws Exception {
		HomeActivity home = startApp();
		addToBasket(home, "PNG-0001", 2);
		addToBasket(home, "PNG-0003", 3);
		ListView list = (ListView) home.findViewById(R.id.basket_product_list);
		assertEquals(2, list.getAdapter().getCount());
		// 2 x 1,20 + 3 x 2,50 = 9,90; saved 2 x 0,30 + 3 x 0,70 = 2,70
		assertEquals("9,90 €", text(home, R.id.basket_sum_price_text).replace('\u00a0', ' '));
		assertEquals("Κέρδος: 2,70 €", text(home, R.id.basket_sum_dif_text).replace('\u00a0', ' '));

		View line = list.getAdapter().getView(0, null, list);
		line.findViewById(R.id.product_delete_button).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("7,50 €", text(home, R.id.basket_sum_price_text).replace('\u00a0', ' '));

		list.getAdapter().getView(0, null, list).performClick();
		idle();
		assertTrue(current(home) instanceof ProductFrag);
		assertEquals("Οδοντόκρεμα 75ml", text(home, R.id.product_name_text));
	}

	@Test
	public void orderTakesOneToTenLines() throws Exception {
		HomeActivity home = startApp();
		click(home, R.id.basket_button);
		assertEquals(View.VISIBLE, home.findViewById(R.id.basket_empty_img).getVisibility());
		// With an empty basket, the order button stays on the basket screen.
		click(home, R.id.basket_order_but);
		assertTrue(current(home) instanceof BasketFrag);

		StringBuilder items = new StringBuilder();
		for (int pid = 1; pid <= 11; pid++) {
			items.append("{\"pid\":" + pid + ",\"qrCode\":\"Q" + pid + "\",\"name\":\"P\",\"imageUrl\":\"i\",\"description\":\"d\","
					+ "\"initialPrice\":100,\"salesPrice\":90,\"lastUpdateTime\":1},");
		}
		// Drops the trailing comma left by the loop so that the array is valid JSON.
		items.setLength(items.length() - 1);
		DataManager.getInstance(home).processProducts(new JSONObject("{\"isLive\":true,\"items\":[" + items + "]}"));
		// Gives every product in the table quantity 1, which puts more than ten lines in the
		// basket.
		for (BasketProduct p : DataManager.getInstance(home).getAllProducts()) {
			p.setQuantity(1);
			DataManager.getInstance(home).updateProductQuant(p);
		}
		home.addNewFrag(HomeActivity.Screen.HelpFrag);
		idle();
		click(home, R.id.basket_button);
		click(home, R.id.basket_order_but);
		assertEquals(home.getString(R.string.more_than_ten_products), alertText());

		BasketProduct last = DataManager.getInstance(home).getProductForQrcode("Q11");
		// Setting Q11 to quantity 0 takes its line out of the basket, and the order button then
		// reaches checkout.
		last.setQuantity(0);
		DataManager.getInstance(home).updateProductQuant(last);
		click(home, R.id.basket_order_but);
		assertTrue(home.getFragmentManager().findFragmentByTag("CheckOutFrag") != null);
	}
}
