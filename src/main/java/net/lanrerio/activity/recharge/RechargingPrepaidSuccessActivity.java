/*
 * Sends the PIN, and a serial when given, to the recharge endpoint as soon as it opens, then
 * either shows the returned amounts or closes with the error. onCreate fills the static params map
 * and starts RechargeAsyncTask; its doAfterRequestResult takes the error and the first "user" tag
 * from CommonAsyncTask. On error it finishes with RESULT_CANCELED and the error in the "error"
 * extra that RechargingPrepaidActivity reads; otherwise it sets the layout and populateSuccessView
 * fills it from cardDetails. getSenstiveParams names "pinCode" for the SenstiveData interface.
 */
package net.lanrerio.activity.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.SenstiveData;

public class RechargingPrepaidSuccessActivity extends CommonActivity implements SenstiveData {
	private static final String SCREEN_NAME = "Recharging prepaid success screen";
	/**
	 * These static fields are shared across instances and each onCreate replaces params; intent is
	 * never assigned in this class, so the task always receives a null login intent.
	 */
	private static Map<String, String> params;
	private static Intent intent;
	
	private static Map<String, String> cardDetails;
	
	private static String URL = "iphone/iphoneRechargeBalance.html";
	
	@Override
	public String[] getSenstiveParams() {
		return new String [] {"pinCode"};
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    params = new HashMap<String, String>();
	    // The PIN extra is always set by RechargingPrepaidActivity; a missing "serialNumber" extra
	    // reads as null and is left out of the request.
	    String pin = getIntent().getExtras().getString("pinCode");
		String serial = getIntent().getExtras().getString("serialNumber");
	    params.put("pinCode", pin);
	    if (serial != null) {
	    	params.put("serialNumber", serial);
	    }
	    
	    handleOnCreate();
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	private void handleOnCreate() {
		// Going by the constructor's parameter names, this asks for a progress dialog, extraction
		// of the "user" tag, parsed output, and no login handling by the task.
		new RechargeAsyncTask(this, URL, true, true, "user", params, intent, true, false).execute(null, null, null);
	}
	
	private class RechargeAsyncTask extends CommonAsyncTask {

		public RechargeAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent, boolean dontHandleLogin, boolean dontParseOutput) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent, dontHandleLogin, dontParseOutput);
		}

		@Override
		protected void doAfterRequestResult() {
			OnecardErrorEnum error = getError();
			// Read before the error check, but used only on the success path.
			cardDetails = getFirstTag();
			if (error != null) {
				Intent cancelIntent = new Intent();
				cancelIntent.putExtra("error", error);
				setResult(RESULT_CANCELED, cancelIntent);
				activity.finish();
			} else {
				// The layout is set only here, so the screen has no content of its own until the
				// request succeeds.
				setTitle(R.string.title_recharge);
			    setContentView(R.layout.recharging_prepaid_success);
			    populateSuccessView();
			}
		}
	}

	/**
	 * "amountRecharged" fills the amount view, while "amountAdded" fills the amount-in-currency
	 * view; any key missing from the response leaves its view without that value.
	 */
	private void populateSuccessView(){
		TextView amountView = (TextView)findViewById(R.id.rechargePrepaidSuccess_amount); 
		TextView amountInCurrencyView = (TextView)findViewById(R.id.rechargePrepaidSuccess_amountincurrency);
		TextView balanceView = (TextView)findViewById(R.id.rechargePrepaidSuccess_balance); 
		TextView starsView = (TextView)findViewById(R.id.rechargePrepaidSuccess_stars);
		TextView starsBalanceView = (TextView)findViewById(R.id.rechargePrepaidSuccess_starsBalance);
		amountView.setText(cardDetails.get("amountRecharged"));
		balanceView.setText(cardDetails.get("balance"));
		starsView.setText(cardDetails.get("numberOfStars"));
		starsBalanceView.setText(cardDetails.get("starBalance"));
		amountInCurrencyView.setText(cardDetails.get("amountAdded"));
	}
}
