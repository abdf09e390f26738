/*
 * Home fragment that logs a "Home" analytics hit when it is attached. Its layout has a begin-scan
 * area that opens ScanActivity for a result, using the slide transition.
 */
package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.norlavia.pgshoponthego.helpers.TransitionManager;
import com.dorsalix.YouShopOnTheWay.R;

public class WelcomeFrag extends Fragment {
	Context con;
	Activity act;
	RelativeLayout scanBut;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The same host activity is kept as both Context and Activity, because TransitionManager
		// takes the two separately.
		con = activity;
		act = activity;
		GoogleAnalyticsHelper.track("Home", getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welcome_frag, container, false);
		
		scanBut = (RelativeLayout)view.findViewById(R.id.welcome_begin_scan_b_lay);
		scanBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result goes to the host activity's onActivityResult, not to this fragment's,
				// because the host activity starts it.
				TransitionManager.startTransActivityForResult(con, ScanActivity.class, act);
			}
		});
		return view;
	}
}
