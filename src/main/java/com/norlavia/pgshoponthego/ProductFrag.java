/*
 * Shows the product that DataManager currently has selected and lets the user choose a quantity
 * from 1 to 99. Prices are shown for the chosen quantity. A basket tap writes the quantity back
 * through DataManager and switches to the basket screen. The host activity must implement
 * MainActivityInterface, which onAttach checks. The quant field is shared by the click handlers
 * and updateTxts.
 */
package com.norlavia.pgshoponthego;

import PnG.BasketProduct;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.norlavia.pgshoponthego.managers.DataManager;
import com.dorsalix.YouShopOnTheWay.R;

import java.text.NumberFormat;
import java.util.Locale;

public class ProductFrag extends Fragment{

	MainActivityInterface fragTransInter;

	ImageView addBut;
	ImageView removeBut;
	ImageView basketBut;

	ImageView mainProductImage;

	TextView quantT;
	TextView productTitle;
	TextView productDesc;
	TextView initPriceT;
	TextView finalPriceT;

	BasketProduct selectedProduct;

	/**
	 * Prices are in hundredths of the currency unit, since updateTxts divides by 100.0.
	 */
	int initPrice;
	int finalPrice;
	int quant;

	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof MainActivityInterface )) throw new ClassCastException(activity.toString() + " must implement MainActivityInterface");
		fragTransInter = (MainActivityInterface )activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		selectedProduct = DataManager.getInstance(getActivity()).getSelectedProduct();

		// With no selected product, no view is created.
		if (selectedProduct == null) { return null; }

		View root = inflater.inflate(R.layout.product_frag, container, false);

		initPrice = selectedProduct.getInitialPrice();
		finalPrice = selectedProduct.getSalesPrice();
		quant = selectedProduct.getQuantity();

		// A quantity of 0 means the product is not in the basket yet: the count starts at 1 and
		// the add label stays; otherwise the label changes to the update text.
		if(quant == 0)
			quant = 1;
		else
			((TextView) root.findViewById(R.id.product_add_to_basket_txt)).setText(R.string.update_basket_text);

		initPriceT = (TextView) root.findViewById(R.id.init_price_text);
		finalPriceT = (TextView) root.findViewById(R.id.final_price_text);
		quantT = (TextView) root.findViewById(R.id.quant_text);

		productTitle = (TextView) root.findViewById(R.id.product_name_text);
		productDesc = (TextView) root.findViewById(R.id.product_desc_text);

		productTitle.setText(selectedProduct.getName());
		productDesc.setText(Html.fromHtml(selectedProduct.getDescription()));

		mainProductImage = (ImageView) root.findViewById(R.id.main_product_image);

		// The screen width is appended as a final path segment; for a width of 1080 the request
		// URL is imageUrl + "/1080".
		PGShopOnTheGo.getImageLoader().displayImage(selectedProduct.getImageUrl()+"/"+PGShopOnTheGo.getScreenWidth(), mainProductImage);

		// The image starts at 140 percent size and shrinks to 100 percent over 600 ms.
		mainProductImage.setScaleX(1.4f);
		mainProductImage.setScaleY(1.4f);
		mainProductImage.animate().scaleX(1f).scaleY(1f).setDuration(600).start();

		
		addBut = (ImageView) root.findViewById(R.id.product_add_b);
		removeBut = (ImageView) root.findViewById(R.id.product_remove_b);
		basketBut = (ImageView) root.findViewById(R.id.product_basket_b);
		
		
		basketBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The product must carry the new quantity before DataManager stores it.
				selectedProduct.setQuantity(quant);
				DataManager.getInstance(getActivity()).updateProductQuant(selectedProduct);

				// Pops the top back-stack entry before asking the activity to add the basket
				// screen.
				getActivity().getFragmentManager().popBackStack();
				fragTransInter.addNewFrag(HomeActivity.Screen.BasketFrag);
			}
		});
		
		addBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(quant < 99)
					quant++;

				updateTxts();

			}
		});

		removeBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(quant >= 2)
					quant--;

				updateTxts();

			}
		});

		updateTxts();

		GoogleAnalyticsHelper.track("ProductView", getActivity());
		
		return root;
	}

	public void updateTxts(){
		quantT.setText(""+quant);
		
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
		
		// The product is taken in int arithmetic and then scaled: quant 3 with initPrice 250 gives
		// 750, then 7.5, formatted in the German locale as "7,50 €".
		String initPricef = nf.format((quant*initPrice)/100.0);
		String finalPricef = nf.format((quant*finalPrice)/100.0);
		
		initPriceT.setText(initPricef);
		finalPriceT.setText(finalPricef);
	}
}
