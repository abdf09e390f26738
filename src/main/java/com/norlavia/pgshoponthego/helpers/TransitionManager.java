/*
 * Starts an activity, or starts one for a result with request code 0, and applies the
 * right-to-left slide animation to the calling activity.
 */
package com.norlavia.pgshoponthego.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorsalix.YouShopOnTheWay.R;

public class TransitionManager {
	public static void startTransActivity(final Context con, final Class<?> clazz, Activity act){
		Intent i = new Intent(con, clazz);
		con.startActivity(i);
		act.overridePendingTransition(R.anim.comefromright,R.anim.leavetoleft);
	}
	public static void startTransActivityForResult(final Context con, final Class<?> clazz, Activity act){
		Intent i = new Intent(con, clazz);
		act.startActivityForResult(i, 0);
		act.overridePendingTransition(R.anim.comefromright,R.anim.leavetoleft);
	}
}
