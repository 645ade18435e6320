/*
 * Builds the support-ticket form after one or two requests, checks the input, and passes the
 * fields to SupportAddSuccessActivity for submission. onCreate fetches the ticket types; when that
 * result arrives, a logged-in user triggers a second request for the customer record, and
 * populateFields runs only after the last request so it can prefill name and email and load the
 * types into the spinner. One task class serves both requests and tells them apart by URL. The
 * submit listener requires every field, then checks the mobile number and email, alerting on the
 * first problem.
 */
package net.lanrerio.activity.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.utils.CommonAsyncTask;

public class SupportAddActivity extends CommonActivity {
	private static final String SCREEN_NAME = "Support add screen";
	private static final String TICKET_TYPES_URL = "iphone/apiTicketTypesList.html";
	private static final String USER_DETAILS_URL = "iphone/apiLoggedInCustomer.html";
	
	/**
	 * Filled by the ticket-types request; userDetails stays null unless the logged-in customer
	 * request runs and returns a tag.
	 */
	private List<Map<String, String>> ticketTypes;
	private Map<String, String> userDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    
	    // No request parameters or login intent are needed for the type list.
	    new SupportAddAsyncTask(this, TICKET_TYPES_URL, false, true, "ticketType", null, null).execute(null, null, null);
    }

	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	private class SupportAddAsyncTask extends CommonAsyncTask {
		/**
		 * Kept so doAfterRequestResult knows which of the two requests finished.
		 */
		private String mUrl;

		public SupportAddAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
			mUrl = url;
		}

		@Override
		protected void doAfterRequestResult() {
			// Any URL other than the ticket-types one is handled as the customer-details result.
			if (mUrl.equals(TICKET_TYPES_URL)) {
				ticketTypes = getTags();
				// A failed request gives no list; the form shows an empty one.
				if (ticketTypes == null)
					ticketTypes = new ArrayList<Map<String, String>>();
				if (OnecardApplication.IS_LOGGEDIN) {
					// The second request starts only after the first returns, so the results never
					// race and the form is built once, from this request's result.
					new SupportAddAsyncTask(SupportAddActivity.this, USER_DETAILS_URL, false, true, "customer", null, null).execute(null, null, null);
				} else {
					populateFields();
				}
			} else {
				// If this is null, populateFields leaves name and email empty for the user to
				// type.
				userDetails = getFirstTag();
				populateFields();
			}
		}
	}
	
	/**
	 * Every findViewById in the listeners depends on the layout set here.
	 */
	private void populateFields() {
		setTitle(R.string.title_support);
	    setContentView(R.layout.support_add);
	    
	    findViewById(R.id.support_add_hint).setOnClickListener(new OnHintClickListner());
	    findViewById(R.id.support_add_submit).setOnClickListener(new OnSubmitButtonClickListner());
	    
	    if (userDetails != null) {
	    	EditText nameTextView = (EditText)findViewById(R.id.support_add_name);
	    	EditText emailTextView = (EditText)findViewById(R.id.support_add_email);
	    	
	    	nameTextView.setText(userDetails.get("fullName"));
	    	emailTextView.setText(userDetails.get("email"));
	    }
	    
	    Spinner ticketTypesSpinner = (Spinner) findViewById(R.id.support_add_type);
	    // The spinner shows each type's "name", and that shown text is what gets submitted as the
	    // type.
	    SimpleAdapter spinnerAdapter = new SimpleAdapter(this, ticketTypes,
	        R.layout.ticket_type_spinner_item, new String[] {"name"}, new int[] {android.R.id.text1});
	    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    ticketTypesSpinner.setAdapter(spinnerAdapter);
	}
	
	private class OnHintClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showAlertMessage(R.string.support_add_mobile_hint);
		}
    }
	
	private class OnSubmitButtonClickListner implements View.OnClickListener {
		@Override
        public void onClick(View v) {
			String name = ((EditText)findViewById(R.id.support_add_name)).getText().toString().trim();
			String email = ((EditText)findViewById(R.id.support_add_email)).getText().toString().trim();
			String mobile = ((EditText)findViewById(R.id.support_add_mobile)).getText().toString().trim();
			String description = ((EditText)findViewById(R.id.support_add_description)).getText().toString().trim();
			// Reads the text from the selected row's view; with no selection, for example when the
			// type list is empty, the type is empty.
			View typeView = ((Spinner)findViewById(R.id.support_add_type)).getSelectedView();
			String type = typeView == null ? "" : ((TextView)typeView).getText().toString().trim(); 
			
			// All fields were trimmed, so whitespace-only input counts as empty.
			if (name.equals("") || email.equals("") || mobile.equals("") || description.equals("") || type.equals("")) {
				showAlertMessage(R.string.common_error_fill_all_fields);
			} else {
				// The mobile number is checked before the email, so only one alert shows at a
				// time.
				if (! isValidMobileNumber(mobile)) {
					showAlertMessage(R.string.support_add_error_mobile);
				} else if (! isValidEmail(email)) {
					showAlertMessage(R.string.support_add_error_email);
				} else {
					Intent intent = new Intent(SupportAddActivity.this, SupportAddSuccessActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("email", email);
					intent.putExtra("mobile", mobile);
					intent.putExtra("description", description);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}
		}
	}
	
	private void showAlertMessage(int msgRid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The single button carries no listener, so pressing it only dismisses the dialog.
        builder.setMessage(msgRid)
        	   .setNegativeButton(R.string.login_button_cancel, null);
        
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Only prefix and length are checked: "00441234567890" (14 characters) passes, "+441234567890"
	 * fails for lacking "00", and "0044123456" (10 characters) fails for being too short.
	 */
	private boolean isValidMobileNumber(String mobileNumber) {
		if (mobileNumber == null || mobileNumber.trim().equals("")) {
			return false;
		}
		
		String s = mobileNumber.trim();
		return (s.startsWith("00") && s.length() >= 12 && s.length() <= 15);
	}
	
	private boolean isValidEmail(String email) {
		final Pattern rfc2822 = Pattern.compile(
			        "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" +
			        "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
			        Pattern.CASE_INSENSITIVE);
		
		return rfc2822.matcher(email).matches();
	}
}
