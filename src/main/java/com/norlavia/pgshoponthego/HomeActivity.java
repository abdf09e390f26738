/*
 * Hosts the app's screens as fragments in one content frame, under a side drawer and a custom
 * action bar. Screens are pushed by addNewFrag, which uses the Screen name as both the fragment
 * tag and the back stack entry name, so getCurrentFragment can find the visible one again. Drawer
 * buttons, activity results and the fragments (through MainActivityInterface) all navigate this
 * way. startLogin sends credentials to the profile service and reports to whichever RegisterFrag
 * registered itself, while a registered CheckOutFrag receives payment results.
 */
package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.norlavia.pgshoponthego.managers.DataManager;
import com.norlavia.pgshoponthego.services.WebServiceClient;
import com.dorsalix.YouShopOnTheWay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity
        extends
        Activity  implements MainActivityInterface {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mDrawerList;

    private FrameLayout mainFrag;
    /**
     * Set by registerLoginFrag; when non-null, startLogin refreshes it on success and pops the top
     * screen on failure.
     */
    RegisterFrag editProfileFrag;
    /**
     * Set by registerCheckOutFrag; payment results in onActivityResult reach it only when
     * non-null.
     */
    CheckOutFrag checkOutFrag;

    /**
     * Each value holds the class name of its fragment, which addNewFrag compares with the visible
     * fragment; RegisterFrag, EditProfile and EditProfileLogin share one class, so moving between
     * them while a RegisterFrag is shown does nothing.
     */
    public enum Screen {
        HelpFrag(HelpFrag.class.getName()),
        RegisterFrag(RegisterFrag.class.getName()),
        EditProfile(RegisterFrag.class.getName()),
        EditProfileLogin(RegisterFrag.class.getName()),
        LoginFrag(LoginFrag.class.getName()),
        WelcomeFrag(WelcomeFrag.class.getName()),
        LoginCreateFrag(LoginCreateFrag.class.getName()),
        ProductFrag(ProductFrag.class.getName()),
        BasketFrag(BasketFrag.class.getName()),
        CheckOutFrag(CheckOutFrag.class.getName()),
        CheckOutSuccessFrag(CheckOutSuccessFrag.class.getName());

        private String fClass;

        Screen(String cl) {
            this.fClass = cl;
        }
    }

    /**
     * Last screen pushed by addNewFrag; popping screens does not update it.
     */
    Screen curScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (LinearLayout) findViewById(R.id.left_list);

        // Get main frag
        mainFrag = (FrameLayout) (findViewById(R.id.content_frame));

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu_options_icon,
                0, 0) {

            // Empty body, so nothing reacts while the drawer moves; only the open and closed
            // callbacks below do.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to
            }

            // onPrepareOptionsMenu()
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to
            }
            // onPrepareOptionsMenu()
        };
        // The toggle must listen to the drawer and the home button must be enabled so taps on the
        // app icon reach onOptionsItemSelected and open or close the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Title and icon are blanked so only the inflated bar_layout view shows in the action bar.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.barWhite)));
        getActionBar().setTitle("");
        getActionBar().setIcon(new BitmapDrawable());
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.bar_layout, null);
        getActionBar().setCustomView(v);

        // if the welcome frag hasnt addeed create it.
        addNewFrag(Screen.WelcomeFrag);

        // check for already logged in profile
        if (!PGShopOnTheGo.getUserMail().equals("")){
            // A stored mail starts a background profile fetch with the saved credentials while the
            // welcome screen stays visible.
            startLogin(PGShopOnTheGo.getUserMail(),PGShopOnTheGo.getUserPass());
        }
    }

    /**
     * A productKey extra selects that product and pushes ProductFrag; a paymentResult goes to the
     * registered CheckOutFrag, where "0" is success, "2" and "3" show their own error messages and
     * other values are ignored. Both extras are checked, so one result can carry both.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // get qrcode
        if (resultCode == RESULT_OK) {
            String resultProductCode = data.getStringExtra("productKey");
            String paymentResult = data.getStringExtra("paymentResult");
            if (resultProductCode != null) {
                DataManager.getInstance(this).setSelectedProductByQrCode(
                        resultProductCode);
                addNewFrag(Screen.ProductFrag);
            }
            if (paymentResult != null) {
                if (checkOutFrag != null) {
                    if (paymentResult.equals("0")){
                        checkOutFrag.orderSuccess();
                    } else if (paymentResult.equals("2")){
                        checkOutFrag.orderError(getString(R.string.order_payment_gen_error));
                    } else if (paymentResult.equals("3")){
                        checkOutFrag.orderError(getString(R.string.order_payment_card_error));
                    }
                }
            }
        } else if (resultCode == ScanActivity.RESULT_NO_CAMERA){
            createAlertPopUp(getString(R.string.camera_hardware_problem));
        }
    }

    /* Override methods for menu and action bar */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Syncing after restore makes the drawer indicator match the drawer's actual state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Pushes the screen unless its fragment class is already on top; an empty back stack always
     * pushes. Any earlier entry with the same name, and everything above it, is popped first, so
     * each screen name appears at most once: with Welcome, Basket, Help on the stack, adding
     * BasketFrag leaves Welcome, Basket.
     */
    public void addNewFrag(Screen newFragName) {
        int backStackCount = getFragmentManager().getBackStackEntryCount() - 1;
        // The -1 test must come first because getCurrentFragment returns null on an empty back
        // stack.
        if (backStackCount == -1 || !getCurrentFragment().getClass().getName().equals(newFragName.fClass)) {
            // get fragment by screen name
            Fragment newFragment = null;
            if (newFragName.equals(Screen.LoginCreateFrag)) {
                newFragment  = new LoginCreateFrag();
            }
            else if (newFragName.equals(Screen.LoginFrag)) {
                newFragment  = new LoginFrag();
            }
            else if (newFragName.equals(Screen.RegisterFrag)) {
                newFragment  = new RegisterFrag();
            }
            else if (newFragName.equals(Screen.HelpFrag)) {
                newFragment  = new HelpFrag();
            }
            else if (newFragName.equals(Screen.WelcomeFrag)) {
                newFragment  = new WelcomeFrag();
            }
            else if (newFragName.equals(Screen.ProductFrag)) {
                newFragment  = new ProductFrag();
            }
            else if (newFragName.equals(Screen.CheckOutSuccessFrag)) {
                newFragment  = new CheckOutSuccessFrag();
            }
            else if (newFragName.equals(Screen.BasketFrag)) {
                newFragment  = new BasketFrag();
            }
            else if (newFragName.equals(Screen.CheckOutFrag)) {
                newFragment  = new CheckOutFrag();
            }
            else if (newFragName.equals(Screen.EditProfile)) {
                // EditProfile reuses RegisterFrag with isForEdit; EditProfileLogin also sets
                // isLoading and is what LoginFrag shows while its login request runs.
                newFragment  = new RegisterFrag();
                Bundle args = new Bundle();
                args.putBoolean("isForEdit", true);
                newFragment.setArguments(args);
            }

            else if (newFragName.equals(Screen.EditProfileLogin)) {
                newFragment  = new RegisterFrag();
                Bundle args = new Bundle();
                args.putBoolean("isForEdit", true);
                args.putBoolean("isLoading", true);
                newFragment.setArguments(args);
            }
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction
                    .setTransition(FragmentTransaction.TRANSIT_EXIT_MASK); // add
            // transaction
            // animation
            // to
            // the
            // fragment
            transaction.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_left, R.anim.slide_in_right,
                    R.anim.slide_out_right);
            transaction.replace(R.id.content_frame, newFragment,
                    newFragName.toString());
            transaction.addToBackStack(newFragName.toString());
            // Queued before the commit, so the pop runs first and cannot remove the entry being
            // added.
            getFragmentManager().popBackStack(newFragName.toString(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            transaction.commit();
            curScreen = newFragName;
        }
    }


    /**
     * Reads the name of the top back stack entry and looks up the fragment with that tag, which
     * works only because addNewFrag uses the screen name for both; returns null when the stack is
     * empty.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = this.getFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount() - 1;
        if (backStackCount == -1) {
            return null;
        }
        String curTag = fragmentManager.getBackStackEntryAt(
                fragmentManager.getBackStackEntryCount() - 1).getName();
        return this.getFragmentManager().findFragmentByTag(
                curTag);
    }

    /**
     * When the back press leaves no entry, the activity finishes rather than show an empty frame.
     * Leaving LoginCreateFrag while the return-to-checkout flag is set pushes BasketFrag.
     */
    @Override
    public void onBackPressed() {
        // call super onback and if no
        Fragment fragmentBeforeBackPress = getCurrentFragment();
        super.onBackPressed();
        Fragment fragmentAfterBack = getCurrentFragment();

        if (fragmentAfterBack == null) {
            finish();
        } else {
            if (fragmentBeforeBackPress.getClass().getName().equals(LoginCreateFrag.class.getName()) &&
                    PGShopOnTheGo.isReturnToCheckOutAfterProfile()){
                addNewFrag(Screen.BasketFrag);
            }
        }
    }

    /**
     * Closes the drawer first, then maps the clicked view's id to a screen; an id matching none of
     * the four buttons only closes the drawer.
     */
    public void left_selected(View v) {
        mDrawerLayout.closeDrawer(mDrawerList);
        if (v.getId() == R.id.info_button) {
            addNewFrag(Screen.HelpFrag);
        } // if info
        // do new fragment

        if (v.getId() == R.id.basket_button) {
            addNewFrag(Screen.BasketFrag);
        }

        if (v.getId() == R.id.profile_button) {
            // An empty stored user name means no profile yet, so the login-or-register choice is
            // shown instead of profile editing.
            if (PGShopOnTheGo.getUserName().equals("")){
                addNewFrag(Screen.LoginCreateFrag);
            } else {
                addNewFrag(Screen.EditProfile);
            }
        } // if profile

        if (v.getId() == R.id.logo_home_button) {
            addNewFrag(Screen.WelcomeFrag);
        } // if home

    } // end menu selected

    /**
     * Fetches the profile on the shared Volley queue with HTTP Basic authentication; with a null
     * body Volley sends a GET. Success stores the profile, mail and password and asks a registered
     * RegisterFrag to reload its fields; failure pops the top screen if a RegisterFrag is
     * registered, then shows a login error alert.
     */
    @Override
    public void startLogin(final String mail, final String pass) {
        JsonObjectRequest req = new JsonObjectRequest("https://shop.example/platform/api/v1/users/profile", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PGShopOnTheGo.saveUserProfile(response);
                        PGShopOnTheGo.saveUserMailAndPass(mail,pass);
                        if (editProfileFrag != null){
                            editProfileFrag.getProfileInfos();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // if has loading prog
                if (editProfileFrag != null){
                    // When the login came from LoginFrag, the top entry is the EditProfileLogin
                    // screen it pushed, so this returns to the login form.
                    getFragmentManager().popBackStackImmediate();
                }
                // show alert with error
                createAlertPopUp(getString(R.string.login_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String creds = String.format("%s:%s", mail, pass);
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

        };

        WebServiceClient.getInstance(HomeActivity.this).getRequestQueue().add(req);
    }

    /**
     * Only the latest fragment is kept, and nothing in this class clears it.
     */
    @Override
    public void registerLoginFrag(RegisterFrag registerFrag) {
        editProfileFrag = registerFrag;
    }


    /**
     * Touching the dialog's content dismisses it; returning false leaves the touch unconsumed.
     */
    public void createAlertPopUp(String message) {
        View promptView = this.getLayoutInflater().inflate(
                R.layout.custom_alert_dialog, null);
        ((TextView) promptView.findViewById(R.id.alert_msg_text))
                .setText(message);
        ((TextView) promptView.findViewById(R.id.alert_title_text))
                .setText(getString(R.string.alert_title));

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(promptView).show();
        promptView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                alertDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Only the latest CheckOutFrag is kept; onActivityResult passes payment results to it.
     */
    @Override
    public void registerCheckOutFrag(CheckOutFrag checkOutFrag) {
    this.checkOutFrag = checkOutFrag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a resume where the SDK is not yet initialized it is only initialized, so activation
        // is logged on a later resume.
        if (FacebookSdk.isInitialized()){
            AppEventsLogger.activateApp(this,getString(R.string.facebook_id));
        } else {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }
}
