/*
 * Sends one operation on a ticket (close, comment or reopen), named by the launching intent, to
 * the server together with a required comment. onCreate builds the request params from the extras
 * and shows only the button for that operation. A non-empty trimmed comment starts the async
 * request. When the request ends, the screen finishes with RESULT_CANCELED on error, or RESULT_OK
 * carrying the new status. Each resume reports one screen view to the analytics tracker.
 */
package net.lanrerio.activity.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.enumeration.SupportTicketStatus;
import net.lanrerio.utils.CommonAsyncTask;

public class SupportOperationActivity extends Activity {

	private static final String URL = "iphone/apiSupportTicketOperation.html";
	
	private static final String SCREEN_NAME = "Support operation screen";

	private Intent loginIntent;

	/**
	 * Static map built in onCreate and extended with "comment" on each click; the same instance
	 * goes to the task, so a second click overwrites the previous comment.
	 */
	private static Map<String, String> params;

	/**
	 * Set only for close and reopen; for comment it stays null, so the returned "status" extra is
	 * null and SupportTicketActivity keeps its current status.
	 */
	private SupportTicketStatus status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_support);
		setContentView(R.layout.support_operation);

		// Requires extras holding "operation" and "ticketNumber"; operation must be non-null
		// because equals is called on it below.
		String operation = getIntent().getExtras().getString("operation");
		String ticketNumber = getIntent().getExtras().getString("ticketNumber");

		params = new HashMap<String, String>();
		params.put("operation", operation);
		params.put("ticketNumber", ticketNumber);

		loginIntent = new Intent(this, LoginActivity.class);

		View reopenButton = findViewById(R.id.support_operation_reopen);
		View commentButton = findViewById(R.id.support_operation_comment);
		View closeButton = findViewById(R.id.support_operation_close);
		View cancelButton = findViewById(R.id.support_operation_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// An operation other than these three leaves every action button hidden, so only cancel
		// can be used.
		if (operation.equals("close")) {
			status = SupportTicketStatus.CLOSED;
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new OnButtonClickListner());

		} else if (operation.equals("comment")) {
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setOnClickListener(new OnButtonClickListner());

		} else if (operation.equals("reopen")) {
			status = SupportTicketStatus.OPENED;
			reopenButton.setVisibility(View.VISIBLE);
			reopenButton.setOnClickListener(new OnButtonClickListner());
		}
		
		// Get tracker.
	    OnecardApplication application = (OnecardApplication) getApplication();
	    // Must be assigned here, because onResume runs after onCreate and uses mTracker without a
	    // null check.
	    mTracker = application.getDefaultTracker();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();

	    Log.i("Activity", "Setting screen name: " + SCREEN_NAME);
	    // Sets the screen name, sends one screen-view hit, then clears the name so later hits do
	    // not carry it.
	    mTracker.setScreenName(SCREEN_NAME);
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    mTracker.setScreenName(null);
	}
	
	protected Tracker mTracker;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result from a launched activity ends this screen as cancelled; an OK result
		// leaves it open so the user can submit again.
		if (resultCode != RESULT_OK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private class OnButtonClickListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditText commentEditText = (EditText) findViewById(
					R.id.support_operation_comment_value);
			// Trimmed, so whitespace-only input counts as empty; an empty comment sends nothing
			// and gives no feedback.
			String comment = commentEditText.getText().toString().trim();
			
			if(!comment.equals("")) {
				params.put("comment", comment);
				// The shared params map carries operation, ticketNumber and comment;
				// "ticketHistory" is the tag to extract.
				new SupportOperationAsyncTask(SupportOperationActivity.this, URL,
						false, true, "ticketHistory", params, loginIntent)
						.execute(null, null, null);
			}
		}
	}

	private class SupportOperationAsyncTask extends CommonAsyncTask {

		public SupportOperationAsyncTask(Activity activity, String url,
				boolean isLoginActivity, boolean showProgressDialog,
				String tagToExtract, Map<String, String> requestParams,
				Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract,
					requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			// On error the caller gets RESULT_CANCELED, and its request-code-1 branch then neither
			// changes status nor refetches.
			if (getError() != null) {
				setResult(Activity.RESULT_CANCELED);
			} else {
				Intent intent = new Intent();
				// The enum travels as a Serializable extra; for a comment operation it is null.
				intent.putExtra("status", status);
				setResult(Activity.RESULT_OK, intent);
			}

			// Runs in both branches, so a failed request closes this screen as well.
			SupportOperationActivity.this.finish();
		}

	}
}
