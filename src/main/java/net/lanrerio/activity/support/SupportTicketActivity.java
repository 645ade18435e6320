/*
 * Shows one support ticket. Its summary fields come from the launching intent's extras, and its
 * comment history is fetched from the server by ticket number. The layout is set only when that
 * fetch completes; then the fields, the action buttons for the current status and the comment rows
 * are filled in. Action buttons open SupportOperationActivity with request code 1; a RESULT_OK
 * reply updates the status when one is returned and fetches the history again. A result with
 * request code 0 finishes the screen unless it is OK, in which case the history is fetched again.
 */
package net.lanrerio.activity.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.enumeration.SupportTicketStatus;
import net.lanrerio.utils.CommonAsyncTask;

public class SupportTicketActivity extends CommonActivity {

	/**
	 * The three operation names must match the strings SupportOperationActivity compares against
	 * in its onCreate.
	 */
	public final static String OPERATION_CLOSE = "close";

	public final static String OPERATION_REOPEN = "reopen";

	public final static String OPERATION_COMMENT = "comment";
	
	/**
	 * Author name shown for comments whose createdByCustomer value is "false".
	 */
	private final static String SUPPORT_NAME = "OneCard Support";

	private static final String URL = "iphone/apiSupportTicketHistory.html";

	private static final String SCREEN_NAME = "Support ticket screen";

	/**
	 * Static copy of the launching intent; populateTicketView rereads its extras after every
	 * fetch.
	 */
	private static Intent callerIntent;

	private static Intent loginIntent;

	private List<Map<String, String>> comments;

	/**
	 * Null until the first populateTicketView derives it from statusCode; after that only an
	 * operation result changes it.
	 */
	private SupportTicketStatus status;

	private String ticketNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginIntent = new Intent(this, LoginActivity.class);
		callerIntent = getIntent();
		// Requires a "ticketNumber" extra; it is also forwarded to each operation screen.
		ticketNumber = callerIntent.getExtras().getString("ticketNumber");

		handleOnCreate();
	}

	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}
	
	private void handleOnCreate() {
		// Fresh params on each call; only the ticket number is sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ticketNumber", ticketNumber);

		new SupportMainAsyncTask(this, URL, false, true,
				"ticketHistory", params, loginIntent).execute(null, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode != RESULT_OK) {
				finish();
			} else {
				handleOnCreate();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// A comment returns no status; the current one stays, not the caller's stale code.
			if (data.getExtras().get("status") != null)
				status = (SupportTicketStatus) data.getExtras().get("status");
			// Each refetch runs setContentView again and rebuilds the views, so the history rows
			// are not appended twice.
			handleOnCreate();
		}
	}

	private void showActionButtons() {
		View closeButton = findViewById(R.id.support_ticket_close);
		View reopenButton = findViewById(R.id.support_ticket_reopen);
		View commentButton = findViewById(R.id.support_ticket_comment);

		// Open states (new, in progress, opened, pending customer feedback) allow close and
		// comment; closed or resolved allow reopen only; any other value, including null, shows no
		// buttons.
		if (status == SupportTicketStatus.NEW || status == SupportTicketStatus.IN_PROGRESS
				|| status == SupportTicketStatus.OPENED || status == SupportTicketStatus.PENDING_FOR_CUSTOMER_FEEDBACK) {

			closeButton.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.VISIBLE);

		} else if (status == SupportTicketStatus.CLOSED || status == SupportTicketStatus.RESOLVED) {

			reopenButton.setVisibility(View.VISIBLE);
		}

		// Listeners are attached to all three buttons, hidden or not; only the visible ones can be
		// tapped.
		assignButtonsActions(closeButton, reopenButton, commentButton);
	}

	private void assignButtonsActions(View closeButton, View reopenButton, View commentButton) {
		closeButton.setOnClickListener(new OnActionButtonClickListner(OPERATION_CLOSE));
		reopenButton.setOnClickListener(new OnActionButtonClickListner(OPERATION_REOPEN));
		commentButton.setOnClickListener(new OnActionButtonClickListner(OPERATION_COMMENT));
	}

	private void showComments() {
		if (comments != null && !comments.isEmpty()) {
			LinearLayout historyViewGroup = (LinearLayout) findViewById(R.id.support_ticket_history);
			historyViewGroup.setVisibility(View.VISIBLE);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			for (Map<String, String> comment: comments) {
				View commentRow = inflater.inflate(R.layout.support_ticket_comment_row, null);
				View header = commentRow.findViewById(R.id.support_ticket_comment_row_header);

				TextView nameView = (TextView) commentRow.findViewById(R.id.support_ticket_comment_row_name);
				TextView dateView = (TextView) commentRow.findViewById(R.id.support_ticket_comment_row_date);
				TextView descriptionView = (TextView) commentRow.findViewById(R.id.support_ticket_comment_row_description);

				dateView.setText(comment.get("date"));
				descriptionView.setText(comment.get("comment"));

				// A value of "false" marks a support reply, shown with a blue header and the fixed
				// support name; any other value shows the comment's email.
				if (comment.get("createdByCustomer").equals("false")) {
					header.setBackgroundResource(R.drawable.table_blue_header);
					nameView.setText(SUPPORT_NAME);
				} else {
					nameView.setText(comment.get("email"));
				}	
				historyViewGroup.addView(commentRow);
			}
		}
	}

	private void populateTicketView() {
		Bundle extras = callerIntent.getExtras();
		((TextView) findViewById(R.id.support_ticket_type)).setText(extras.getString("ticketType"));
		((TextView) findViewById(R.id.support_ticket_date)).setText(extras.getString("creationDate"));
		((TextView) findViewById(R.id.support_ticket_email)).setText(extras.getString("customerEmail"));
		((TextView) findViewById(R.id.support_ticket_subject)).setText(extras.getString("ticketBody"));
		((TextView) findViewById(R.id.support_ticket_status)).setText(extras.getString("status"));
		((TextView) findViewById(R.id.support_ticket_number)).setText(extras.getString("ticketNumber"));

		// Only the first call takes status from the intent's statusCode. Example: a ticket opened
		// as new is closed, the reply sets CLOSED, and the refetch keeps CLOSED, so the reopen
		// button shows instead of the stale one.
		if (status == null) {
			status = SupportTicketStatus.fromString(extras.getString("statusCode"));
		}
	}

	private class SupportMainAsyncTask extends CommonAsyncTask {

		public SupportMainAsyncTask(Activity activity, String url, boolean isLoginActivity,
				boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			// Title and layout are set here rather than in onCreate, so the screen appears once
			// the history arrives and each refetch starts from fresh views.
			setTitle(R.string.title_support);
			setContentView(R.layout.support_ticket);

			// One map per "ticketHistory" entry; showComments reads its date, comment,
			// createdByCustomer and email keys.
			comments = this.getTags();

			// Order matters: populateTicketView sets status before showActionButtons reads it.
			populateTicketView();
			showActionButtons();
			showComments();
		}
	}

	private class OnActionButtonClickListner implements View.OnClickListener {

		private String operation;

		public OnActionButtonClickListner(String operation) {
			this.operation = operation;
		}

		@Override
		public void onClick(View v) {
			Intent operationIntent = new Intent(SupportTicketActivity.this, SupportOperationActivity.class);
			operationIntent.putExtra("operation", operation);
			operationIntent.putExtra("ticketNumber", ticketNumber);
			// Request code 1 routes the reply to the status-update branch of onActivityResult.
			startActivityForResult(operationIntent, 1);
		}
	}
}
