/*
 * Fragment that fills in and submits the user profile form, either for a new account or, when its
 * arguments say so, to edit the stored profile. onCreateView binds the fields and uses the
 * arguments to decide two things: whether to hide the credential fields, and whether to show the
 * loader or fill the form at once. The host activity must implement MainActivityInterface, and it
 * keeps a reference to this fragment while it is attached so it can call getProfileInfos later.
 * Saving posts the fields through the shared Volley queue. On a success answer it stores them
 * locally and pops back; otherwise it shows an alert.
 */
package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.norlavia.pgshoponthego.services.WebServiceClient;
import com.dorsalix.YouShopOnTheWay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile form: a new account, or ("isForEdit") the stored profile to change. With "isLoading" it
 * waits behind its loader until HomeActivity's login answer calls getProfileInfos().
 */
public class RegisterFrag extends Fragment {

	MainActivityInterface fragTransInter;

	EditText mailText, passText, nameText, surnameText, addressText, postCodeText, cityText,
	mobileText, notesText;
	CheckBox newsletterCheck;
	RelativeLayout saveBut, loaderLay;

	boolean isForEdit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivityInterface) {
			fragTransInter = (MainActivityInterface) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implement MainActivityInterface");
		}
		// The host holds this fragment from attach until detach, which is when it may call
		// getProfileInfos; onDetach clears the reference with null.
		fragTransInter.registerLoginFrag(this);
	}

	@Override
	public void onDetach() {
		fragTransInter.registerLoginFrag(null);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_frag, container, false);
		mailText = (EditText) view.findViewById(R.id.register_email_text);
		passText = (EditText) view.findViewById(R.id.register_pass_text);
		nameText = (EditText) view.findViewById(R.id.register_name_text);
		surnameText = (EditText) view.findViewById(R.id.register_surname_text);
		addressText = (EditText) view.findViewById(R.id.register_address_text);
		postCodeText = (EditText) view.findViewById(R.id.register_postcode_text);
		cityText = (EditText) view.findViewById(R.id.register_city_text);
		mobileText = (EditText) view.findViewById(R.id.register_mobile_text);
		notesText = (EditText) view.findViewById(R.id.register_notes_text);
		newsletterCheck = (CheckBox) view.findViewById(R.id.register_newsletter_check);
		saveBut = (RelativeLayout) view.findViewById(R.id.register_save_b);
		loaderLay = (RelativeLayout) view.findViewById(R.id.register_loader);

		Bundle args = getArguments();
		// Missing arguments mean the form is for a new account.
		isForEdit = args != null && args.getBoolean("isForEdit");
		if (isForEdit) {
			// An edit is sent with the stored credentials, which are not changed here.
			mailText.setVisibility(View.GONE);
			passText.setVisibility(View.GONE);
			// With isLoading set, the fields stay empty behind the loader until getProfileInfos is
			// called from outside. Otherwise they are filled right away from the stored profile.
			if (args.getBoolean("isLoading")) {
				loaderLay.setVisibility(View.VISIBLE);
			} else {
				getProfileInfos();
			}
		}

		saveBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});
		GoogleAnalyticsHelper.track(isForEdit ? "EditProfile" : "Register", getActivity());
		return view;
	}

	/**
	 * Public so the host can call it. Because it also hides the loader, it is what ends the
	 * isLoading wait.
	 */
	public void getProfileInfos() {
		nameText.setText(PGShopOnTheGo.getUserName());
		surnameText.setText(PGShopOnTheGo.getUserSurName());
		addressText.setText(PGShopOnTheGo.getUserAddress());
		postCodeText.setText(PGShopOnTheGo.getUserPostCode());
		cityText.setText(PGShopOnTheGo.getUserCity());
		mobileText.setText(PGShopOnTheGo.getUserMobile());
		notesText.setText(PGShopOnTheGo.getUserNotes());
		// parseBoolean returns false for anything except a case-insensitive "true", including
		// null.
		newsletterCheck.setChecked(Boolean.parseBoolean(PGShopOnTheGo.getUserWantsNews()));
		loaderLay.setVisibility(View.GONE);
	}

	private void saveProfile() {
		// Declared final so the listener and getParams share this map, which means the profile
		// stored on success is exactly what was sent.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Name", nameText.getText().toString());
		params.put("Surname", surnameText.getText().toString());
		params.put("Address", addressText.getText().toString());
		params.put("PostCode", postCodeText.getText().toString());
		params.put("City", cityText.getText().toString());
		params.put("Mobile", mobileText.getText().toString());
		// Sent as the text "true" or "false", the same form getProfileInfos parses back.
		params.put("WantsNewsletter", "" + newsletterCheck.isChecked());
		params.put("Notes", notesText.getText().toString());

		final String mail;
		final String pass;
		String url;
		// An edit reuses the stored mail and password and sends them only in the Authorization
		// header. A registration sends the typed values as the Email and Password form fields.
		if (isForEdit) {
			mail = PGShopOnTheGo.getUserMail();
			pass = PGShopOnTheGo.getUserPass();
			url = "https://shop.example/platform/api/v1/users/profile";
		} else {
			mail = mailText.getText().toString();
			pass = passText.getText().toString();
			params.put("Email", mail);
			params.put("Password", pass);
			url = "https://shop.example/platform/api/v1/users/register";
		}

		// Shown here and hidden in both callbacks, so the loader covers the form until one of them
		// runs.
		loaderLay.setVisibility(View.VISIBLE);
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loaderLay.setVisibility(View.GONE);
				boolean success = false;
				try {
					// A body that is not JSON, or that lacks a true success field, leaves success
					// false and leads to the alert.
					success = new JSONObject(response).optBoolean("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (success) {
					PGShopOnTheGo.saveUserProfile(params);
					// Credentials are stored only for a new account, since an edit was sent with
					// the ones already stored.
					if (!isForEdit) {
						PGShopOnTheGo.saveUserMailAndPass(mail, pass);
					}
					// Removes this form from the back stack; AccountTest expects the welcome
					// screen to be showing after an edit.
					getActivity().getFragmentManager().popBackStack();
				} else {
					registerError();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loaderLay.setVisibility(View.GONE);
				registerError();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// For a POST StringRequest, Volley form-encodes this map as the request body.
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				if (isForEdit) {
					String creds = String.format("%s:%s", mail, pass);
					// Basic scheme: the Base64 of mail:password. NO_WRAP keeps a line break out of
					// the header value.
					headers.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
				}
				return headers;
			}
		};

		// The shared queue rewrites scheme and host when the shop.server property is set, which is
		// how the tests reach their local server.
		WebServiceClient.getInstance(getActivity()).getRequestQueue().add(req);
	}

	private void registerError() {
		((HomeActivity) getActivity()).createAlertPopUp(getActivity().getString(R.string.register_error));
	}
}
