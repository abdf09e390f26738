package com.norlavia.pgshoponthego.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norlavia.pgshoponthego.PGShopOnTheGo;

/**
 * Intents that leave the app.
 */
public class OutgoingIntentsHelper {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	/**
	 * Shares the link as plain text, through the Facebook app when it is installed.
	 */
	public static void facebookShareIntent(String subject, String text, String url) {
		Context con = PGShopOnTheGo.getContext();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, (text + " " + url).trim());
		try {
			con.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			share.setPackage(FACEBOOK_PACKAGE);
		} catch (PackageManager.NameNotFoundException e) {
			// No Facebook app: any app that takes a text share may answer.
		}
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(share);
	}
}
