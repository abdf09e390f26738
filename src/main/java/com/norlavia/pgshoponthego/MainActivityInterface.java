/*
 * Callbacks that fragments use to change screens, start a login and register themselves with the
 * hosting activity.
 */
package com.norlavia.pgshoponthego;

/**
 * Interface for main Activity
 */
public interface MainActivityInterface {
	void addNewFrag(HomeActivity.Screen newFragName);
	void startLogin(String mail,String pass);
	void registerLoginFrag (RegisterFrag registerFrag);
	void registerCheckOutFrag (CheckOutFrag checkOutFrag);
}
