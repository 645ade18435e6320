/*
 * Collects a prepaid card PIN, and a serial number when asked for one, and hands them to
 * RechargingPrepaidSuccessActivity, which performs the recharge and reports failures back.
 * onCreate either starts LoginActivity or, when already logged in, wires the submit button through
 * doAfterAuthentication; onActivityResult finishes that wiring after a successful login or closes
 * the screen otherwise. A recharge that returns cancelled with an "error" extra is turned into a
 * message by handleError, and a duplicate-PIN error also reveals the serial row so the next submit
 * carries a serial.
 */
package net.lanrerio.activity.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;

public class RechargingPrepaidActivity extends CommonActivity {
	private static final String SCREEN_NAME = "Recharging prepaid screen";
	private static final int LOGIN_REQUEST_CODE = 0;
	/**
	 * Lets onActivityResult tell the recharge result apart from the login result.
	 */
	private static final int RECHARGE_REQUEST_CODE = 1;
	
	private Intent intent;
	
	/**
	 * Both fields stay null until doAfterAuthentication runs.
	 */
	private EditText serialTextView;
	private EditText pinTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setTitle(R.string.title_recharge);
	    setContentView(R.layout.recharging_prepaid);
	    intent = new Intent(this, LoginActivity.class);
		// The layout is set before this check, so the views exist whichever path runs
		// doAfterAuthentication.
		if (! OnecardApplication.IS_LOGGEDIN) {
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}
	    else {
	    	doAfterAuthentication();
	    }
	  }

	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}
	
	/**
	 * Needs the layout from onCreate; it runs either directly from onCreate or from
	 * onActivityResult once login returns RESULT_OK.
	 */
	private void doAfterAuthentication() {
	    Button rechargeButton = (Button) findViewById(R.id.recharge_prepaid_submit);
	    pinTextView = (EditText)findViewById(R.id.recharge_prepaid_pin);
	    serialTextView = (EditText)findViewById(R.id.recharge_prepaid_serial);
	    
	    rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both texts are passed untrimmed; only the emptiness check trims.
				rechargeCard(pinTextView.getText().toString(), serialTextView.getText().toString());
			}
		});
	}
	
	private void rechargeCard (String pin, String serial) {
		// A blank or whitespace-only PIN does nothing and shows no message. An empty serial field
		// still yields an empty string, so "serialNumber" is sent whenever the layout provides the
		// field.
		if (! pinTextView.getText().toString().trim().equals("")) {
			Intent intent = new Intent(this, RechargingPrepaidSuccessActivity.class);
			intent.putExtra("pinCode", pin);
			if (serial != null) {
				intent.putExtra("serialNumber", serial);
			}
			startActivityForResult(intent, RECHARGE_REQUEST_CODE);
		}
	}
	
	/**
	 * Nothing in this class hides the row again once it is shown.
	 */
	private void showSerialView() {
		findViewById(R.id.recharge_prepaid_serial_row).setVisibility(View.VISIBLE);
	}
	
	private void handleError(OnecardErrorEnum errorCode) {
		int errorMessageResId;
		
		// Only this error also changes the form, by showing the serial row.
		if (errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_DUPLICATE_PIN) {
			errorMessageResId = R.string.recharge_prepaid_error_missingserial;
			showSerialView();
		} else if (errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_DISABLED ||
			errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_DISABLED_BATCH ||
			errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_DUPLICATE ||
			errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_INVALID ||
			errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_NOT_DISTRIBUTED ||
			errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_ZERO_VALUE ) {
			
			errorMessageResId = R.string.charging_prepaid_error_invalid;
		} else if (errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_EXCEED_CHARGE_AMOUNT ||
				errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_OLD_EXCEED_CHARGE_AMOUNT) {
			
			errorMessageResId = R.string.charging_prepaid_error_exceedamount;
		} else if (errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_OLD_EXCEED_CHARGE_NUMBER ||
				 errorCode == OnecardErrorEnum.CHARGING_PREPAID_CARD_EXCEED_CHARGE_NUMBER) {
			
			errorMessageResId = R.string.charging_prepaid_error_exceedtimes;
		} else {
			errorMessageResId = R.string.miscellaneous_error_unknown;
		}
		
		showAlert(errorMessageResId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any login result other than RESULT_OK closes this screen, so the user never sees the
		// form while logged out.
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				doAfterAuthentication();
			}
			else {
				finish();
			}
		} else if (requestCode == RECHARGE_REQUEST_CODE) {
			// Backing out of a successful recharge also yields RESULT_CANCELED but with no data,
			// so an alert appears only when an "error" extra came back.
			if (resultCode == Activity.RESULT_CANCELED) {
				if (data != null) {
					OnecardErrorEnum errorCode = (OnecardErrorEnum)data.getExtras().get("error");
					if (errorCode != null) {
						handleError(errorCode);
					}
				}
			}
		}
	}
}
