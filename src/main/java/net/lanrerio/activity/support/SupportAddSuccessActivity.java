/*
 * Submits a support ticket built from the form's extras as soon as it opens and shows the server's
 * confirmation. onCreate maps the extras to request parameters and starts
 * SupportAddSuccessAsyncTask; when its result arrives, an error shows the unknown-error alert and
 * ends the screen, otherwise the layout is set and populateView fills it from the first
 * "supportTicket" tag. getSenstiveParams names "email" for the SenstiveData interface.
 */
package net.lanrerio.activity.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.SenstiveData;

public class SupportAddSuccessActivity extends CommonActivity implements SenstiveData {
	private static final String SCREEN_NAME = "support add success screen";
	private static final String URL = "iphone/apiSupportTicketOpen.html";	
	
	private Map<String, String> ticketDetails;
	
	@Override
	public String[] getSenstiveParams() {
		return new String [] {"email"};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Extra names are mapped to request names: name to fullName, type to ticketType,
	    // description to ticketBody.
	    Map<String, String> params = new HashMap<String, String>();
	    String name = getIntent().getExtras().getString("name");
	    String email = getIntent().getExtras().getString("email");
	    String description = getIntent().getExtras().getString("description");
	    String type = getIntent().getExtras().getString("type");
	    String mobile = getIntent().getExtras().getString("mobile");
	    
	    params.put("fullName", name);
	    params.put("email", email);
	    params.put("mobile", mobile);
	    params.put("ticketType", type);
	    params.put("ticketBody", description);
	    // Sent as the fixed string "true" whatever the actual login state.
	    params.put("isLoggedIn", "true");
	    
	    new SupportAddSuccessAsyncTask(this, URL, false, true, "supportTicket", params, null).execute(null, null, null);
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}
	
	private class SupportAddSuccessAsyncTask extends CommonAsyncTask {

		public SupportAddSuccessAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			if (getError() != null) {
				// Every error maps to the same message, and finishing returns to the form screen
				// beneath this one.
				showAlert(R.string.miscellaneous_error_unknown);
				finish();
			} else {
				setTitle(R.string.title_support);
			    setContentView(R.layout.support_add_success);
			    // Must be assigned before populateView, which reads it.
			    ticketDetails = getFirstTag();
				populateView();
			}
		}
	}

	/**
	 * The subject view shows the returned "ticketBody", and each missing key leaves its view
	 * without that value.
	 */
	private void populateView() {
		TextView emailTextView = (TextView)findViewById(R.id.support_add_success_email);
		TextView dateTextView = (TextView)findViewById(R.id.support_add_success_date);
		TextView numTextView = (TextView)findViewById(R.id.support_add_success_number);
		TextView subjectTextView = (TextView)findViewById(R.id.support_add_success_subject);
		TextView typeTextView = (TextView)findViewById(R.id.support_add_success_type);
		
		emailTextView.setText(ticketDetails.get("customerEmail"));
		dateTextView.setText(ticketDetails.get("creationDate"));
		numTextView.setText(ticketDetails.get("ticketNumber"));
		subjectTextView.setText(ticketDetails.get("ticketBody"));
		typeTextView.setText(ticketDetails.get("ticketType"));
	}
}
