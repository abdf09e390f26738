/*
 * Checkout screen that summarises the basket, shows the stored delivery details, lets the user
 * pick card or cash payment and posts the order. onCreateView reads the basket from DataManager,
 * totals the item count and prices, sends users with no stored name to login, and registers this
 * fragment with the host. sendOrder builds a form POST from the stored profile and the basket,
 * with HTTP Basic credentials, and queues it; its listeners open the success screen, start the web
 * payment activity, or raise an alert. paymentMethod is the state shared between the payment
 * buttons and the request body.
 */
package com.norlavia.pgshoponthego;

import PnG.BasketProduct;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norlavia.pgshoponthego.HomeActivity.Screen;
import com.norlavia.pgshoponthego.helpers.GoogleAnalyticsHelper;
import com.norlavia.pgshoponthego.managers.DataManager;
import com.norlavia.pgshoponthego.services.WebServiceClient;
import com.dorsalix.YouShopOnTheWay.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutFrag extends Fragment implements OnClickListener{

	MainActivityInterface fragTransInter;

	RelativeLayout orderInfoMainLay, sendInfoMainLay, completeBut;
	RelativeLayout loaderLay;

	ImageView cardPaymentBtn, cashPaymentBtn;

	LinearLayout cardPaymentBtnPlus, cashPaymentBtnPlus;

	TextView orderInfoQuant, orderInfoInitTotalPrice, orderInfoFinalTotalPrice,
	sendInfoAddressText, sendInfoPhoneText, sendInfoCommentsText;

	/**
	 * Starts as cash on delivery, which matches the cash button being preselected in onCreateView.
	 * The only other value set is "Credit".
	 */
	String paymentMethod="OnDelivery";

	ArrayList<BasketProduct> basketProducts;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			fragTransInter = (MainActivityInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement MainActivityInterface");
		}
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.checkout_frag, container, false);

		orderInfoQuant = (TextView)view.findViewById(R.id.order_info_quant_text);
		orderInfoInitTotalPrice = (TextView)view.findViewById(R.id.order_info_quant_init_price_text);
		orderInfoFinalTotalPrice = (TextView)view.findViewById(R.id.order_info_final_price_text);
		sendInfoAddressText = (TextView)view.findViewById(R.id.send_info_addr_text);
		sendInfoPhoneText = (TextView)view.findViewById(R.id.send_info_tel_text);
		sendInfoCommentsText = (TextView)view.findViewById(R.id.send_info_comments_text);

		// Address, post code and city are joined with commas into one display line.
		sendInfoAddressText.setText(PGShopOnTheGo.getUserAddress()+","+PGShopOnTheGo.getUserPostCode()+","
				+PGShopOnTheGo.getUserCity());
		sendInfoPhoneText.setText(PGShopOnTheGo.getUserMobile());
		sendInfoCommentsText.setText(PGShopOnTheGo.getUserNotes());

		// A null or empty name opens the login/create screen on top of checkout and sets the
		// return-to-checkout flag.
		if(PGShopOnTheGo.getUserName()==null || PGShopOnTheGo.getUserName().length()<1){
			fragTransInter.addNewFrag(Screen.LoginCreateFrag);
			PGShopOnTheGo.setReturnToCheckOutAfterProfile(true);
		}

		orderInfoMainLay = (RelativeLayout)view.findViewById(R.id.order_info_main_lay);
		sendInfoMainLay = (RelativeLayout)view.findViewById(R.id.send_info_main_lay);
		completeBut = (RelativeLayout)view.findViewById(R.id.complete_b_back);

		loaderLay=(RelativeLayout)view.findViewById(R.id.checkout_loader);
		// Kept hidden until sendOrder shows it.
		loaderLay.setVisibility(View.INVISIBLE);

		cardPaymentBtn = (ImageView)view.findViewById(R.id.payment_type_card_btn);
		cashPaymentBtn = (ImageView)view.findViewById(R.id.payment_type_cash_btn);

		cardPaymentBtnPlus = (LinearLayout)view.findViewById(R.id.check_out_payment_card_lay);
		cashPaymentBtnPlus = (LinearLayout)view.findViewById(R.id.check_out_payment_cash_lay);

		cardPaymentBtn.setOnClickListener(this);
		cashPaymentBtn.setOnClickListener(this);
		cardPaymentBtnPlus.setOnClickListener(this);
		cashPaymentBtnPlus.setOnClickListener(this);
		// Preselecting cash keeps the buttons in step with the default paymentMethod.
		cashPaymentBtn.setSelected(true);

		completeBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				sendOrder();
			}});

		// Kept as a field because getParams reads it later, when the request is sent.
		basketProducts = (ArrayList<BasketProduct>) DataManager.getInstance(getActivity()).getBasketProducts();

		// empty basket 
		if(basketProducts==null || basketProducts.size()==0){
			getActivity().getFragmentManager().popBackStack();
		}


		// quant sums quantities, not entries. Example: two products with quantities 3 and 1 give
		// 4, while BasketFrag's limit would count 2.
		int quant=0;
		int initTotalPrice = 0;
		int finalTotalPrice = 0;
		for(int i=0; i<basketProducts.size(); i++){
			quant+=basketProducts.get(i).getQuantity();
			initTotalPrice += basketProducts.get(i).getQuantity()*basketProducts.get(i).getInitialPrice();
			finalTotalPrice += basketProducts.get(i).getQuantity()*basketProducts.get(i).getSalesPrice();
		}

		orderInfoQuant.setText(quant+" "+getActivity().getString(R.string.check_out_order_info_quant));

		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.GERMANY);
		String initPricef = nf.format(initTotalPrice/100.0);
		String finalPricef = nf.format(finalTotalPrice/100.0);
		String totDifff = nf.format((initTotalPrice-finalTotalPrice)/100.0);

		orderInfoInitTotalPrice.setText(initPricef);
		orderInfoFinalTotalPrice.setText(finalPricef);


		TextView totalPrice = (TextView)view.findViewById(R.id.basket_sum_price_text);
		totalPrice.setText(finalPricef);

		TextView totalDiff = (TextView)view.findViewById(R.id.basket_sum_dif_text);
		totalDiff.setText("Κέρδος: " + totDifff);

		// Hands this instance to the host activity through the interface.
		fragTransInter.registerCheckOutFrag(this);
		
		orderInfoMainLay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				fragTransInter.addNewFrag(Screen.BasketFrag);
			}});

		sendInfoMainLay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Names longer than two characters open profile editing and the rest open login. A
				// two-letter name therefore passes the check in onCreateView but goes to login
				// here.
				if(PGShopOnTheGo.getUserName()!=null && PGShopOnTheGo.getUserName().length()>2){
					fragTransInter.addNewFrag(Screen.EditProfile);
					PGShopOnTheGo.setReturnToCheckOutAfterProfile(true);
				}else{
					fragTransInter.addNewFrag(Screen.LoginCreateFrag);
					PGShopOnTheGo.setReturnToCheckOutAfterProfile(true);
				}

			}});

		GoogleAnalyticsHelper.track("Checkout",getActivity());
		
		return view;
	}

	
	/**
	 * Shows the loader until one of the listeners hides it. On success, cash orders go to the
	 * success screen; card orders use the response's "data" as the order id for web payment. A
	 * response that is not valid JSON alerts like a failed order. Once the screen has left its
	 * activity (Back before the reply), failures and the card payment page are dropped.
	 */
	protected void sendOrder() {
		loaderLay.setVisibility(View.VISIBLE);
		// Volley sends the map from getParams as a form-encoded POST body and adds the headers
		// from getHeaders.
		StringRequest req = new StringRequest(Request.Method.POST, "https://shop.example/platform/api/v1/orders/submit",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("CheckOutFrag", response);
				// The loader is hidden before parsing, so every reply clears it whatever the
				// outcome.
				loaderLay.setVisibility(View.INVISIBLE);
				try {
					JSONObject jo = new JSONObject(response);
					// optBoolean yields false when "success" is missing, so such a reply is
					// treated as a failed order.
					if(jo.optBoolean("success")){
						if(paymentMethod.equals("OnDelivery"))
							orderSuccess();
						else if(getActivity()!=null)
							startWebViewPayment(jo.optString("data"));
					}else if(getActivity()!=null){
						orderError(getActivity().getString(R.string.order_sent_error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(getActivity()!=null)
						orderError(getActivity().getString(R.string.order_sent_error));
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loaderLay.setVisibility(View.INVISIBLE);
				if(getActivity()!=null)
					orderError(getActivity().getString(R.string.order_sent_error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("Customer.Name", PGShopOnTheGo.getUserName());
				mParams.put("Customer.Surname", PGShopOnTheGo.getUserSurName());
				mParams.put("Customer.Address", PGShopOnTheGo.getUserAddress());
				mParams.put("Customer.PostCode", PGShopOnTheGo.getUserPostCode());
				mParams.put("Customer.City", PGShopOnTheGo.getUserCity());
				mParams.put("Customer.Mobile", PGShopOnTheGo.getUserMobile());
				mParams.put("Customer.WantsNewsletter", PGShopOnTheGo.getUserWantsNews());
				mParams.put("Customer.Notes", PGShopOnTheGo.getUserNotes());
				mParams.put("PaymentOption", paymentMethod);

				// Each basket entry becomes an indexed group of keys, e.g. "OrderLines[0].Pid" and
				// "OrderLines[0].Quantity". Prices are sent as the stored integer hundredths.
				for(int i=0; i<basketProducts.size(); i++){
					mParams.put("OrderLines["+i+"].Pid", ""+basketProducts.get(i).getId());
					mParams.put("OrderLines["+i+"].Quantity", ""+basketProducts.get(i).getQuantity());
					mParams.put("OrderLines["+i+"].InitialUnitPrice", ""+basketProducts.get(i).getInitialPrice());
					mParams.put("OrderLines["+i+"].SalesUnitPrice", ""+basketProducts.get(i).getSalesPrice());
				}
				return mParams;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();

				// The header value is "Basic " followed by the Base64 form of mail:password.
				// NO_WRAP keeps line breaks out of the header value.
				String creds = String.format("%s:%s",PGShopOnTheGo.getUserMail(),PGShopOnTheGo.getUserPass());

				String auth = "Basic "+ Base64.encodeToString(creds.getBytes(),Base64.NO_WRAP);
				params.put("Authorization", auth); 

				return params;  
			}
		};   

		// The request runs asynchronously on the shared queue; the listeners above run when it
		// completes.
		WebServiceClient.getInstance(getActivity()).getRequestQueue().add(req);

	}

	public void orderSuccess(){
		openSuccessScreen();
	}

	private void openSuccessScreen(){
		fragTransInter.addNewFrag(Screen.CheckOutSuccessFrag);

	}

	/**
	 * Assumes the host is a HomeActivity and is still attached; callers in sendOrder check
	 * getActivity first.
	 */
	public void orderError(String errorMsg){
		((HomeActivity) getActivity()).createAlertPopUp(errorMsg);
	}


	protected void startWebViewPayment(String orderId) {
		// The order id becomes the OrderId query parameter of the payment page, passed to
		// WebViewActivity under the "URL" extra and started with request code 1 from the host
		// activity.
		String url = "https://shop.example/platform/api/v1/epayment/order"+"?"+"OrderId"+"="+orderId;
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("URL", url );
		getActivity().startActivityForResult(intent, 1);
		getActivity().overridePendingTransition(R.anim.comefromright,R.anim.leavetoleft);
	}


	@Override
	public void onClick(View v) {
		// The two checks are separate ifs, but a view can match at most one group, so at most one
		// branch runs per click.
		if(v==cardPaymentBtn || v==cardPaymentBtnPlus){
			cardPaymentBtn.setSelected(true);
			cashPaymentBtn.setSelected(false);
			paymentMethod="Credit";
		}if(v==cashPaymentBtn || v==cashPaymentBtnPlus){
			cardPaymentBtn.setSelected(false);
			cashPaymentBtn.setSelected(true);
			paymentMethod="OnDelivery";
		}

	}

}
