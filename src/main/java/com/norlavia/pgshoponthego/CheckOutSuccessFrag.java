/*
 * Confirmation screen shown after an order succeeds. It logs an analytics event on attach, empties
 * the stored basket when its view is created, and offers a share button that fires an outgoing
 * share intent with a fixed link.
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

import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.norlavia.pgshoponthego.helpers.OutgoingIntentsHelper;
import com.norlavia.pgshoponthego.managers.DataManager;
import com.dorsalix.YouShopOnTheWay.R;

public class CheckOutSuccessFrag extends Fragment {
	
	Activity act;
	Context con;
	RelativeLayout shareBut;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		con = activity;
		act = activity;
		// getActivity() already returns the attached activity here because super.onAttach has run.
		GoogleAnalyticsHelper.track("OnlineOrderDone", getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.check_out_success_frag, container, false);

		shareBut = (RelativeLayout)view.findViewById(R.id.finish_share_b_lay);

		shareBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OutgoingIntentsHelper.facebookShareIntent("", "", "http://shop.example/");
			}
		});
		
		// Clearing happens in onCreateView, so it repeats whenever the view is rebuilt; a second
		// clear finds the basket already empty.
		DataManager.getInstance(con).clearAllBasketProducts();

		return view;
	}
}
