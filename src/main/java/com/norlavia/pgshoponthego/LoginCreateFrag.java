/*
 * Offers a choice between logging in and registering: its two buttons ask the host activity,
 * through MainActivityInterface, to push LoginFrag or RegisterFrag. Once a user name is stored, it
 * pops itself on resume.
 */
package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.dorsalix.YouShopOnTheWay.R;

public class LoginCreateFrag extends Fragment {

	RelativeLayout logBut;
	RelativeLayout regBut;
	MainActivityInterface fragTransInter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time lets the click handlers call the host without further checks.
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
		View view = inflater.inflate(R.layout.login_create, container, false);
		logBut = (RelativeLayout) view.findViewById(R.id.log_b);
		regBut = (RelativeLayout) view.findViewById(R.id.reg_b);
		logBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragTransInter.addNewFrag(HomeActivity.Screen.LoginFrag);
			}
		});

		regBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragTransInter.addNewFrag(HomeActivity.Screen.RegisterFrag);
			}
		});
		GoogleAnalyticsHelper.track("LoginOrRegisterProfile",getActivity());
		return view;
	}

	@Override
	public void onResume() {
		// A stored user name longer than one character counts as an existing profile, so this
		// screen pops itself instead of offering the choice again.
		if (PGShopOnTheGo.getUserName() != null && PGShopOnTheGo.getUserName().length() > 1){
			getActivity().getFragmentManager().popBackStack();
		}
		super.onResume();
	}

}
