/*
 * Login form that hands the typed mail and password to the host activity's startLogin. It first
 * pushes the EditProfileLogin screen (a RegisterFrag with isForEdit and isLoading set), so the
 * activity's error handler can pop back to this form. Like LoginCreateFrag, it pops itself on
 * resume when a user name is already stored.
 */
package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.dorsalix.YouShopOnTheWay.R;

public class LoginFrag extends Fragment {

	ImageView logInBut;
	EditText mailText;
	EditText passText;
	MainActivityInterface fragTransInter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		if (activity instanceof MainActivityInterface) {
			fragTransInter = (MainActivityInterface) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implement MainActivityInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_frag, container, false);
		logInBut = (ImageView) view.findViewById(R.id.login_frag_btn);
		mailText = (EditText) view.findViewById(R.id.email_text_login);
		passText = (EditText) view.findViewById(R.id.pass_text_login);
		logInBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoginProcess();
			}
		});
		GoogleAnalyticsHelper.track("Login",getActivity());
		return view;
	}

	private void startLoginProcess() {
		// Values are sent exactly as typed, with no trimming or empty check.
		final String mail = mailText.getText().toString();
		final String pass= passText.getText().toString();

		// change fragment to edit profile while logging in
		fragTransInter.addNewFrag(HomeActivity.Screen.EditProfileLogin);
		// The screen is pushed before the request starts, so a failed login pops that screen and
		// returns to this form.
		fragTransInter.startLogin(mail,pass);
	}

	@Override
	public void onResume() {
		if (PGShopOnTheGo.getUserName() != null && PGShopOnTheGo.getUserName().length() > 1){
			getActivity().getFragmentManager().popBackStack();
		}
		super.onResume();
	}
}
