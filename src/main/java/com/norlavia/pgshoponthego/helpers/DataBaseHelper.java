package com.norlavia.pgshoponthego.helpers;

import android.content.Context;

import PnG.DaoMaster;
import PnG.DaoSession;

/**
 * One database for the app: opened on the first getInstance call, it hands out the DaoSession.
 */
public class DataBaseHelper {
	private static final String DB_NAME = "pngshop-db";
	private static DataBaseHelper mInstance;

	private DaoSession daoSession;

	private DataBaseHelper(Context context) {
		DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME, null);
		daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
	}

	public static synchronized DataBaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataBaseHelper(context);
		}
		return mInstance;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}
