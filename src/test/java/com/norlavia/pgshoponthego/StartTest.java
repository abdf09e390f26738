package com.norlavia.pgshoponthego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsalix.YouShopOnTheWay.R;
import com.norlavia.pgshoponthego.managers.DataManager;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void syncFillsTheCatalogueAndOpensHome() throws Exception {
		HomeActivity home = startApp();
		assertEquals(3, DataManager.getInstance(home).getAllProducts().size());
		assertTrue(current(home) instanceof WelcomeFrag);
	}
}
