package net.lanrerio.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;

/**
 * Activity displayed, while waiting for the product purchase to be completed.
 * This is an intermediate Activity between the product view and Product purchase success
 */
public class PurchaseLoadingActivity extends CommonActivity {
	
	/** The Constant URL. */
	private static final String URL = "iphone/iphoneBuyProduct.html";

	/** The Constant USER_DETAILS_URL. */
	private static final String USER_DETAILS_URL = "iphone/apiLoggedInCustomer.html";

	/** The product id. */
	private static String productId;

	/** The product name. */
	private static String productName;

	/** The product quantity. */
	private static int productCount;

	/** Intent for goto Login Activity. */
	private static Intent loginIntent;

	/** Product Price */
	private static String productPrice;

	/** Details of the product to be displayed. */
	private ArrayList<Map<String, String>> productDetails;

	/** Shared Preferences */
	private SharedPreferences prefs;

	/** The Constant SCREEN_NAME. */
	private static final String SCREEN_NAME = "purchase loading screen";

	/**
	 * Uses the loading layout while the purchase request runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		loginIntent = new Intent(this, LoginActivity.class);
		// Preferences are loaded but not read in this class.
		prefs = getApplicationContext().getSharedPreferences(
				"loginSharedPrefs", Context.MODE_PRIVATE);
		handleOnCreate();
	}

	/**
	 * Handle the OnCreate flow
	 */
	private void handleOnCreate() {
		productId = getIntent().getExtras().getString("productId");
		productName = getIntent().getExtras().getString("productName");
		// Defaults to 0 when the extra is missing, and "0" is sent to the server.
		productCount = getIntent().getExtras().getInt("productCount");
		productPrice = getIntent().getStringExtra("productPrice");
		Map<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		params.put("productCount", Integer.toString(productCount));
		params.put("productPrice", productPrice);
		// Each value goes into the request exactly as received, even when it is null.
		params.put("timeZone", getIntent().getExtras().getString("timeZone"));
		// The first boolean is the isSecured flag, which the constructor drops; the last false
		// hides the base task's progress dialog, so only this layout shows progress.
		new ProductPurchaseAsyncTask(this, URL, true, false, false,
				"product", params, loginIntent)
				.execute(null, null, null);
	}
		
	/**
	 * Screen name of this activity.
	 * @return the screen name
	 */
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	/**
	 * Sends the purchase request and, on success, loads the customer details before showing the
	 * result screen.
	 */
	private class ProductPurchaseAsyncTask extends CommonAsyncTask {

		/**
		 * Constructor with parameters.
		 * 
		 * @param context
		 *            the activity context
		 * @param path
		 *            the url to load
		 * @param isSecured
		 *            not passed on to the base task
		 * @param isLoginActivity
		 *            the login activity flag
		 * @param showProgressDialog
		 *            the show progress dialog
		 * @param tagName
		 *            the tag name for identifying the Json response
		 * @param requestParams
		 *            the request params
		 * @param loginIntent
		 *            the login intent
		 */
		public ProductPurchaseAsyncTask(Activity context, String path,
				boolean isSecured, boolean isLoginActivity,
				boolean showProgressDialog, String tagName,
				Map<String, String> requestParams, Intent loginIntent) {
			// isSecured is not passed to the base task.
			super(context, path, isLoginActivity,
					showProgressDialog, tagName, requestParams, loginIntent);
		}

		/**
		 * Do after request result.
		 */
		@Override
		protected void doAfterRequestResult() {
			if (getError() != null) {
				handlePurchaseError(getError());
			} else {
				// The purchase response becomes the detail list handed to ProductPurchaseActivity,
				// which reads its first entry.
				productDetails = (ArrayList) getTags();
				// An empty result finishes with RESULT_OK instead of opening the result screen.
				if (productDetails.size() == 0) {
					PurchaseLoadingActivity.this.setResult(RESULT_OK);
					PurchaseLoadingActivity.this.finish();
					return;
				}
				PurchaseLoadingActivity.this.setTitle(productName);

				// The customer request is sent only after the purchase succeeds, so it runs after
				// the purchase is complete.
				new UpdateBalance(PurchaseLoadingActivity.this,
						USER_DETAILS_URL, false, false, "customer", null, null)
						.execute(null, null, null);

			}

		}

		/**
		 * Handle purchase error.
		 * 
		 * @param errorEnum
		 *            the error enum
		 */
		private void handlePurchaseError(OnecardErrorEnum errorEnum) {
			int errorLabelId;

			if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_CUSTOMER_INSUFFICIENT_BALANCE) {
				errorLabelId = R.string.product_buy_error_insufficientbalance;
			} else if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_CUSTOMER_PURSHASE_LIMIT) {
				errorLabelId = R.string.product_buy_error_customerlimit;
			} else if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_SUBRESELLER_LIMIT) {
				errorLabelId = R.string.product_buy_error_subresellerlimit;
			} else if (errorEnum == OnecardErrorEnum.MISCELLENEOUS_OUT_OF_STOCK) {
				errorLabelId = R.string.product_buy_error_outofstock;
			} else if (errorEnum == OnecardErrorEnum.MISCELLANEOUS_PRODUCT_PRICE) {
				errorLabelId = R.string.product_buy_error_itempricechange;
			} else {
				errorLabelId = R.string.product_buy_error_unknown;
			}

			showAlert(errorLabelId);
			// After an error the loading screen closes and no result screen opens.
			PurchaseLoadingActivity.this.finish();
		}

		

	}

	/**
	 * Loads the logged-in customer, then opens the purchase result screen.
	 */
	private class UpdateBalance extends CommonAsyncTask {

		/**
		 * Instantiates a new update balance.
		 * 
		 * @param context
		 *            the context
		 * @param path
		 *            the path
		 * @param isLoginActivity
		 *            the login activity flag
		 * @param showDialog
		 *            the show dialog
		 * @param tagName
		 *            the tag name
		 * @param requestParams
		 *            the request params
		 * @param loginIntent
		 *            the login intent
		 */
		public UpdateBalance(Activity context, String path,
				boolean isLoginActivity, boolean showDialog, String tagName,
				Map<String, String> requestParams, Intent loginIntent) {
			super(context, path, isLoginActivity, showDialog,
					tagName, requestParams, loginIntent);
		}

		/**
		 * Do after request result.
		 */
		@Override
		protected void doAfterRequestResult() {
			// The return value is ignored; the result screen opens once the request completes,
			// whatever it returned.
			getFirstTag();

			Intent intent = new Intent(PurchaseLoadingActivity.this,
					ProductPurchaseActivity.class);

			// putExtras below copies this screen's extras (product id, name, price and the rest)
			// into the intent as well.
			intent.putExtra("productDetails", productDetails);
			intent.putExtras(PurchaseLoadingActivity.this.getIntent());
			// The loading screen is finished here, so back from the result screen skips it.
			PurchaseLoadingActivity.this.startActivity(intent);
			PurchaseLoadingActivity.this.finish();
		}
	}

}
