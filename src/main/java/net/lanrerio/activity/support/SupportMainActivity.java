/*
 * Runs the support screen. When the user is logged in it fetches the ticket list from the server
 * with an async task and binds the result to the list. Otherwise it shows the login and add
 * buttons, and only a login that returns RESULT_OK starts the fetch. Tapping a row copies that
 * ticket's fields into extras and opens the ticket screen. The task fills a static ticket list,
 * and the row-click handler indexes into whatever the latest response stored.
 */
package net.lanrerio.activity.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonListActivity;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;

public class SupportMainActivity extends CommonListActivity {

	private static final String URL = "iphone/apiTicketsList.html";

	private static final String SCREEN_NAME = "Support main screen";

	/**
	 * Static list set in doAfterRequestResult and read by onListItemClick; list positions match
	 * adapter rows because the same list backs the adapter.
	 */
	private static List<Map<String, String>> tickets;

	private static Intent loginIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_support);
		setContentView(R.layout.support_main);

		// Created before requestTickets runs, so the task receives a non-null intent; the login
		// button's listener also reads this field when clicked.
		loginIntent = new Intent(this, LoginActivity.class);

		setButtonsActions();

		// Logged-out users get no request here; the list loads only after onActivityResult sees
		// RESULT_OK from the login screen.
		if (OnecardApplication.IS_LOGGEDIN) {
			requestTickets();
		} else {
			findViewById(R.id.support_main_add).setVisibility(View.VISIBLE);
			findViewById(R.id.support_main_login).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String screenName() {
		return SCREEN_NAME ;
	}
	
	private void requestTickets() {
		// Hidden before every fetch, since this path runs only when logged in or right after a
		// successful login.
		findViewById(R.id.support_main_login).setVisibility(View.GONE);
		// Arguments: not the login activity, show a progress dialog, extract "supportTicket"
		// entries as the ticket maps, send no request params.
		new SupportMainAsyncTask(this, URL, false, true, "supportTicket",
				null, loginIntent).execute(null, null, null);
	}

	private void setButtonsActions() {
		findViewById(R.id.support_main_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onActivityResult ignores this request code and refetches on any RESULT_OK.
				startActivityForResult(loginIntent, 0);
			}
		});

		findViewById(R.id.support_main_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupportMainActivity.this, SupportAddActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Works only because the adapter was built from this same static list, so row position
		// equals list index.
		Map<String, String> ticket = tickets.get(position);
		Intent ticketIntent = new Intent(this, SupportTicketActivity.class);
		// statusCode becomes SupportTicketActivity's status enum, while "status" is only displayed
		// as text there.
		ticketIntent.putExtra("statusCode", ticket.get("statusCode"));
		ticketIntent.putExtra("creationDate", ticket.get("creationDate"));
		ticketIntent.putExtra("ticketBody", ticket.get("ticketBody"));
		ticketIntent.putExtra("status", ticket.get("status"));
		ticketIntent.putExtra("ticketType", ticket.get("ticketType"));
		ticketIntent.putExtra("ticketNumber", ticket.get("ticketNumber"));
		ticketIntent.putExtra("customerEmail", ticket.get("customerEmail"));
		startActivity(ticketIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			requestTickets();
		}
	}

	private class SupportMainAsyncTask extends CommonAsyncTask {

		public SupportMainAsyncTask(Activity activity, String url,
				boolean isLoginActivity, boolean showProgressDialog,
				String tagToExtract, Map<String, String> requestParams,
				Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract,
					requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			// The add button appears whatever the outcome of the request.
			findViewById(R.id.support_main_add).setVisibility(View.VISIBLE);

			// An empty list arrives as an error code rather than as empty tags, so it gets its own
			// message view instead of an empty list.
			if (getError() == OnecardErrorEnum.SUPPPORT_TICKET_TICKETS_LIST_EMPTY) {
				findViewById(R.id.support_main_notickets).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.support_main_tickets).setVisibility(View.VISIBLE);

				tickets = this.getTags();
				// Keys and view ids pair by array position: "status" goes to the row's status
				// view, "ticketType" to its type view, and so on.
				setListAdapter(new SimpleAdapter(SupportMainActivity.this, tickets,
					R.layout.support_main_row,
					new String[] { "status", "ticketType", "ticketNumber", "creationDate" },
					new int[] { R.id.support_main_tickets_row_status, R.id.support_main_tickets_row_type,
							R.id.support_main_tickets_row_number, R.id.support_main_tickets_row_date }));
			}
		}

	}
}
