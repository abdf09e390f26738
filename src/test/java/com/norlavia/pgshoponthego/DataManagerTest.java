/*
 * Tests how DataManager merges a product listing into the local database, with products looked up
 * by the QR code the item helper derives from pid. The first test expects an item to replace a
 * stored product only when its lastUpdateTime is later, new items to be added, and basket
 * quantities to be kept. The second expects a listing without isLive to leave the live flag false.
 */
package com.norlavia.pgshoponthego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlavia.pgshoponthego.managers.DataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import PnG.BasketProduct;

public class DataManagerTest extends AppTestBase {

	/**
	 * Builds one listing item as JSON, so pid 2 gives QR code Q2. The prices are fixed, so only
	 * name and time vary between items.
	 */
	private static String item(int pid, String name, long time) {
		return "{\"pid\":" + pid + ",\"qrCode\":\"Q" + pid + "\",\"name\":\"" + name + "\",\"imageUrl\":\"i\","
				+ "\"description\":\"d\",\"initialPrice\":200,\"salesPrice\":150,\"lastUpdateTime\":" + time + "}";
	}

	@Test
	public void syncMergesByUpdateTimeAndKeepsBasketQuantities() throws Exception {
		DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// Items are given out of pid order, so lookups must go by QR code rather than by position.
		data.processProducts(new JSONObject("{\"isLive\":true,\"items\":[" + item(2, "B", 10) + "," + item(1, "A", 10) + "]}"));
		BasketProduct a = data.getProductForQrcode("Q1");
		a.setQuantity(3);
		data.updateProductQuant(a);

		// Against the stored time of 10, A at 20 is newer and should replace the stored A, B at 5
		// is older and should not, and C is new.
		data.processProducts(new JSONObject("{\"isLive\":true,\"items\":[" + item(3, "C", 1) + "," + item(2, "B old", 5)
				+ "," + item(1, "A new", 20) + "]}"));
		assertEquals(3, data.getAllProducts().size());
		assertEquals("A new", data.getProductForQrcode("Q1").getName());
		assertEquals(3, data.getProductForQrcode("Q1").getQuantity());
		assertEquals("B", data.getProductForQrcode("Q2").getName());
		assertEquals("C", data.getProductForQrcode("Q3").getName());
		// Only A has a quantity above 0, so the basket holds exactly one product.
		assertEquals(1, data.getBasketProducts().size());
		assertTrue(PGShopOnTheGo.getIsLive());
	}

	@Test
	public void listingWithoutIsLiveMeansNotLive() throws Exception {
		DataManager.getInstance(RuntimeEnvironment.getApplication()).processProducts(new JSONObject("{\"items\":[" + item(1, "A", 10) + "]}"));
		assertFalse(PGShopOnTheGo.getIsLive());
	}
}
