/*
 * Shows the shopping basket as a list of product rows with price totals, and routes taps to
 * scanning, checkout or the product screen. onCreateView wires the buttons and calls addProducts,
 * which rebuilds the adapter from DataManager's basket and refreshes the totals and the
 * empty-basket image. The fragment itself is the click listener for every row and every delete
 * button, so a delete sets the quantity to zero, saves it and rebuilds the list. onAttach must run
 * first, because it supplies the host interface and the context every other method uses.
 */
package com.norlavia.pgshoponthego;

import PnG.BasketProduct;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavia.pgshoponthego.HomeActivity.Screen;
import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.norlavia.pgshoponthego.helpers.TransitionManager;
import com.norlavia.pgshoponthego.managers.DataManager;
import com.dorsalix.YouShopOnTheWay.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BasketFrag extends Fragment implements OnClickListener{

	MainActivityInterface fragTransInter;
	Activity act;
	Context con;
	ListView productsListView;
	RelativeLayout continueBut, completeBut;
	View mview;
	LayoutInflater minflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MainActivityInterface; otherwise attaching fails at
		// once with a ClassCastException naming the activity.
		try {
			fragTransInter = (MainActivityInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement MainActivityInterface");
		}
		con = activity;
		act = activity;

		GoogleAnalyticsHelper.track("Basket", act);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.basket_frag, container, false);

		productsListView = (ListView)view.findViewById(R.id.basket_product_list);
		continueBut = (RelativeLayout)view.findViewById(R.id.basket_continue_back);
		completeBut = (RelativeLayout)view.findViewById(R.id.basket_order_but);

		continueBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				TransitionManager.startTransActivityForResult(con, ScanActivity.class, act);
			}
		});

		completeBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The limit counts basket entries, not summed quantities. One to ten entries opens
				// checkout, more than ten shows an alert, and an empty basket makes the button do
				// nothing.
				int prdLen = DataManager.getInstance(con).getBasketProducts().size();
				if(prdLen>0 && prdLen<=10)
					fragTransInter.addNewFrag(Screen.CheckOutFrag);
				else if(prdLen>10){
					((HomeActivity) getActivity()).createAlertPopUp(getActivity().getString(R.string.more_than_ten_products));
				}
			}
		});

		// Stored so that addProducts and updateTotalPrice can find views after onCreateView
		// returns; it must be set before addProducts is called.
		mview = view;
		minflater = inflater;

		addProducts();

		return view;
	}

	/**
	 * Runs on creation and again after each delete, building a new adapter each time so the list
	 * reflects what DataManager now returns.
	 */
	private void addProducts(){
		ArrayList<BasketProduct> products = (ArrayList<BasketProduct>) DataManager.getInstance(con).getBasketProducts();

		ProductListAdapter mAdapt = new ProductListAdapter(con,products);

		productsListView.setAdapter(mAdapt);

		updateTotalPrice(products);

		// empty basket img
		if(products.size() ==0)
			mview.findViewById(R.id.basket_empty_img).setVisibility(View.VISIBLE);
		else
			mview.findViewById(R.id.basket_empty_img).setVisibility(View.GONE);
	}

	/**
	 * Prices are integers in hundredths. Example: two of an item with initial price 200 and sale
	 * price 150 give totPrice 300 and totInitPrice 400, shown as "3,00 €" and a saving of "1,00
	 * €".
	 */
	private void updateTotalPrice(ArrayList<BasketProduct> products){
		int totPrice = 0;
		int totInitPrice=0;
		for(int i=0; i<products.size(); i++){
			int salePrice = products.get(i).getSalesPrice();
			totPrice+=products.get(i).getQuantity()*salePrice;

			int initPrice = products.get(i).getInitialPrice();
			totInitPrice +=products.get(i).getQuantity()*initPrice;
		}

		// With the German locale the currency format uses a comma as the decimal separator and the
		// euro sign.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
		String totFinalPricef = nf.format(totPrice/100.0);
		String totDifff = nf.format((totInitPrice-totPrice)/100.0);


		TextView totalPrice = (TextView)mview.findViewById(R.id.basket_sum_price_text);
		totalPrice.setText(totFinalPricef);

		TextView totalDiff = (TextView)mview.findViewById(R.id.basket_sum_dif_text);
		totalDiff.setText("Κέρδος: " + totDifff);
	}


	/**
	 * Rows and delete buttons both use this listener. The view id tells them apart, and both carry
	 * their BasketProduct as the tag set in getView.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.product_delete_button){
			BasketProduct p = ((BasketProduct) v.getTag());
			// A quantity of zero is what this path writes; addProducts then rereads the basket so
			// the list and totals match the update.
			p.setQuantity(0);
			DataManager.getInstance(con).updateProductQuant(p);
			addProducts();
		}else{
			BasketProduct p = ((BasketProduct) v.getTag());
			DataManager.getInstance(con).setSelectedProduct(p);
			fragTransInter.addNewFrag(Screen.ProductFrag);
		}
	}

	/**
	 * Builds one row per basket product, with line prices and click handling that delegates to the
	 * enclosing fragment.
	 */
	private class ProductListAdapter extends ArrayAdapter<BasketProduct> {

		private ArrayList<BasketProduct> items;
		private Context context;
		private LayoutInflater vi;
		private int imgWidth;


		public ProductListAdapter(Context context,ArrayList<BasketProduct> objects) {
			super(context, 0, objects);
			this.items = objects;
			this.context = context;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			// The placeholder's intrinsic width is read once and appended to each product image
			// URL as an extra path segment.
			Drawable d = getResources().getDrawable(R.drawable.basket_placeholder);
			imgWidth = d.getIntrinsicWidth();

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			BasketProduct product = items.get(position);
			// A new row is inflated on every call and convertView is ignored, so each row gets
			// fresh tags and listeners.
			View v = vi.inflate(R.layout.product_line , null);

			ImageView productImage = (ImageView)v.findViewById(R.id.product_line_img);

			PGShopOnTheGo.getImageLoader().displayImage(product.getImageUrl()+"/"+imgWidth, productImage);

			TextView initPriceT = (TextView)v.findViewById(R.id.product_line_init_price_text);
			TextView finalPriceT = (TextView)v.findViewById(R.id.product_line_final_price_text);
			TextView quantPriceT = (TextView)v.findViewById(R.id.product_line_quant_price_text);
			TextView productNameT = (TextView)v.findViewById(R.id.product_line_product_name_text);
			productNameT.setText(product.getName());

			NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
			// Line totals are quantity times unit price. The unit label joins the unit price and
			// the quantity, e.g. "1,50 €x2".
			String initPricef = nf.format(product.getQuantity()*product.getInitialPrice()/100.0);
			String finalPricef = nf.format(product.getQuantity()*product.getSalesPrice()/100.0);
			String finalPriceUnitf = nf.format(product.getSalesPrice()/100.0);


			initPriceT.setText(initPricef);
			finalPriceT.setText(finalPricef);
			quantPriceT.setText(finalPriceUnitf+"x"+product.getQuantity());

			ImageView removeButton = (ImageView)v.findViewById(R.id.product_delete_button);
			// Tagging both the button and the row with the product lets BasketFrag.onClick find
			// the product without keeping row positions.
			removeButton.setTag(product);
			removeButton.setOnClickListener(BasketFrag.this);

			v.setTag(product);
			v.setOnClickListener(BasketFrag.this);

			return v;

		}
	}//ProductListAdapter

}
