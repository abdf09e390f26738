/*
 * Sets up process-wide state when the app starts and then serves it through static methods.
 * onCreate stores the application context, builds one shared image loader and records the screen
 * size. Everything else reads or writes a single private SharedPreferences file named by
 * PREFS_KEY, which holds the user's profile, mail and password, and a live flag. Every static
 * preference method uses sContext, so none of them can run before onCreate has set it. Profile
 * values are stored as strings, and getters fall back to a default when a key was never written.
 */
package com.norlavia.pgshoponthego;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorsalix.YouShopOnTheWay.R;

import java.util.Map;

import org.json.JSONObject;

public class PGShopOnTheGo extends Application{

	/**
	 * Built only inside getImageLoaderNS on its first run, so this is null until the image loader
	 * exists.
	 */
	private static DisplayImageOptions displayImageOptions;
	private static ImageLoader imageLoader;

	/**
	 * Pixel size of the default display, set only in onCreate, so it keeps the orientation the app
	 * started in.
	 */
	private static int screenWidth;
	private static int screenHeight;

	private static final String FORCE_SYNC = "forceSync";
	public final static String PREFS_KEY = "PnGVirtualMall";
	/**
	 * Preference key names shared by both saveUserProfile overloads and the getters; renaming one
	 * leaves earlier stored values under the old key.
	 */
	private static String USER_MAIL = "userMail";
	private static String USER_PASS = "userPass";
	private static String USER_NAME = "userName";
	private static String USER_SURNAME = "userSurName";
	private static String USER_MOBILE = "userMobile";
	private static String USER_POSTCODE = "userPostCode";
	private static String USER_ADDRESS = "userAddress";
	private static String USER_CITY = "userCity";
	private static String USER_WANTSNEWS = "userWantsNews";
	private static String USER_NOTES = "userNotes";
	private static String IS_APP_LIVE = "isAppLive";

	/**
	 * Kept only in memory, so it reads false again after the process restarts.
	 */
	private static boolean returnToCheckOutAfterProfile = false;

	/**
	 * Set in onCreate; a preference method called before that throws NullPointerException.
	 */
	private static Context sContext;


	@Override
	public void onCreate() {
		super.onCreate();

		sContext = getApplicationContext();

		imageLoader = getImageLoaderNS();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    screenWidth = size.x;
	    screenHeight = size.y;
    }
	
	public static Context getContext(){
        return sContext;
    }
	
	public static DisplayImageOptions getDisplayImageOptions(){
		return displayImageOptions;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Creates a new Tracker from the app_tracker XML configuration on each call, synchronized on
	 * this Application instance.
	 */
	synchronized public Tracker getTracker() {
		return GoogleAnalytics.getInstance(  this).newTracker(R.xml.app_tracker);
	}

	public ImageLoader getImageLoaderNS(){
		
		
		// The null check makes the setup run once; onCreate is the first caller, and later calls
		// return the cached loader.
		if(imageLoader == null){

			//DisplayImageOptions
			displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

			// The memory cache gets 13 percent of available memory, and the disk cache in the app
			// cache directory has no size limit.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheSizePercentage(13)
			.diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this)))
			.defaultDisplayImageOptions(displayImageOptions)
			.build();



			//Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);

			imageLoader = ImageLoader.getInstance();
		}
		return imageLoader;
	}

	public static int getScreenWidth(){
		return screenWidth;
	}

	public static int getScreenHeight(){
		return screenHeight;
	}



    /**
     * JSON overload: optString yields "" for missing keys, and a missing wantsNewsletter defaults
     * to true.
     */
    public static void saveUserProfile(JSONObject response){

    	String name = response.optString("name");
    	String surName = response.optString("surname");
    	String address = response.optString("address");
    	String postCode = response.optString("postcode");
    	String city = response.optString("city");
    	String mobile = response.optString("mobile");
    	
    	boolean wantsNews = response.optBoolean("wantsNewsletter", true);
    	String comments = response.optString("notes", "");

    	// A JSON null for notes comes back from optString as the text "null", so it is turned into
    	// an empty string here.
    	if(comments.equals("null"))
    		comments="";
    	

    	//Save the data to SharedPreferences 

    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();

	    editor.putString(USER_NAME, name);
	    editor.putString(USER_SURNAME, surName);
	    editor.putString(USER_ADDRESS, address);
	    editor.putString(USER_CITY, city);
	    editor.putString(USER_MOBILE, mobile);
	    editor.putString(USER_POSTCODE, postCode);
	    editor.putString(USER_NOTES, comments);
	    // The boolean is saved as the string "true" or "false", matching the string that
	    // getUserWantsNews returns.
	    editor.putString(USER_WANTSNEWS, wantsNews+"");


	    // commit writes the values to disk before returning.
	    editor.commit();
    }


    /**
     * Map overload uses capitalised keys such as "Name"; a missing key gives null, and putString
     * with null removes that preference, so its getter then returns the default.
     */
    public static void saveUserProfile(Map<String, String> registerUserParams){

    	String name = registerUserParams.get("Name");
    	String surName = registerUserParams.get("Surname");
    	String address = registerUserParams.get("Address");
    	String postCode = registerUserParams.get("PostCode");
    	String city = registerUserParams.get("City");
    	String mobile = registerUserParams.get("Mobile");
    	String wantsNewsletter = registerUserParams.get("WantsNewsletter");
    	String notes = registerUserParams.get("Notes");

    	//Save the data to SharedPreferences 

    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();

	    editor.putString(USER_NAME, name);
	    editor.putString(USER_SURNAME, surName);
	    editor.putString(USER_ADDRESS, address);
	    editor.putString(USER_CITY, city);
	    editor.putString(USER_MOBILE, mobile);
	    editor.putString(USER_POSTCODE, postCode);
	    editor.putString(USER_WANTSNEWS, wantsNewsletter);
	    editor.putString(USER_NOTES, notes);
	    editor.commit();
    }
    
    /**
     * Each getter opens the preferences file on every call and returns "" when the value was never
     * saved.
     */
    public static String getUserName(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_NAME, "");
    }
    
    public static String getUserSurName(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_SURNAME, "");
    }

    public static String getUserAddress(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_ADDRESS, "");
    }
    
    public static String getUserMobile(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_MOBILE, "");
    }
    
    public static String getUserPostCode(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_POSTCODE, "");
    }
    
    public static String getUserCity(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_CITY, "");
    }
    
    public static String getUserWantsNews(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    // The default "true" matches the default used by the JSON overload of saveUserProfile.
	    return settings.getString(USER_WANTSNEWS, "true");
    }
    
    public static String getUserNotes(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_NOTES, "");
    }
    
    
    
    
    
    /**
     * Mail and password are written together in one commit.
     */
    public static void saveUserMailAndPass(String mail, String pass){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putString(USER_MAIL, mail);
	    editor.putString(USER_PASS, pass);
	    editor.commit();
    }
	
    public static String getUserPass(){
    	SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_PASS, "");
    }
    
	public static String getUserMail(){
        SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    
	    return settings.getString(USER_MAIL, "");
    }
	
	public static void setIsLive(boolean isLive) {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(IS_APP_LIVE, isLive);
		editor.commit();
	}

	public static Boolean getIsLive() {
		SharedPreferences settings = sContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
		// Defaults to true when setIsLive was never called; the result is returned boxed as a
		// Boolean.
		return settings.getBoolean(IS_APP_LIVE, true);
	}

	public static boolean isReturnToCheckOutAfterProfile() {
		return returnToCheckOutAfterProfile;
	}

	public static void setReturnToCheckOutAfterProfile(boolean returnToCheckOutAfterProfile) {
		PGShopOnTheGo.returnToCheckOutAfterProfile = returnToCheckOutAfterProfile;
	}
}
