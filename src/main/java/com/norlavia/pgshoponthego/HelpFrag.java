/*
 * Help screen whose single button opens ScanActivity for a result through TransitionManager, using
 * the activity captured in onAttach as both the context and the caller.
 */
package com.norlavia.pgshoponthego;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlavia.pgshoponthego.helpers.TransitionManager;
import com.dorsalix.YouShopOnTheWay.R;

public class HelpFrag extends Fragment{
	Activity act;
	Context con;
	RelativeLayout scanBut;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		con = activity;
		act = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_frag, container, false);

		scanBut = (RelativeLayout)view.findViewById(R.id.help_begin_scan_b_lay);

		scanBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The same call BasketFrag's continue button makes. It needs con and act set by
				// onAttach before any click.
				TransitionManager.startTransActivityForResult(con, ScanActivity.class, act);
			}});

		return view;
	}


}
