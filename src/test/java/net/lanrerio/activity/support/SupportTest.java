/*
 * Tests the support screens end to end against the test server: the main list logged out and after
 * a login, opening a ticket through the form's checks, a form whose type list failed, and a
 * ticket's history with its close, comment and reopen operations. operate drives the operation
 * screen and feeds its result back to the ticket, then waits for the reloaded history. submit
 * clicks the form's button and compares the alert's message. shown, visible and text read the
 * screens so that one assertion covers several views.
 */
package net.lanrerio.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.customer.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SupportTest extends AppTestBase {

	@Test
	public void loggedOutListOffersAddAndLoginThenShowsTheCustomersTickets() throws Exception {
		final SupportMainActivity main = Robolectric.buildActivity(SupportMainActivity.class).setup().get();
		// Logged out, both the add and the login buttons show.
		assertTrue(visible(main, R.id.support_main_add) && visible(main, R.id.support_main_login));

		main.findViewById(R.id.support_main_add).performClick();
		final Activity add = next(main);
		// The form fills in after its data arrives, so the test waits for the type spinner first.
		waitUntil(() -> add.findViewById(R.id.support_add_type) != null);
		assertEquals("", text(add, R.id.support_add_name));
		Spinner types = (Spinner) add.findViewById(R.id.support_add_type);
		assertEquals(3, types.getCount());
		assertEquals("Purchase problem", ((Map<?, ?>) types.getItemAtPosition(0)).get("name"));

		main.findViewById(R.id.support_main_login).performClick();
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		login("sam@example.com", "Passw0rd1");
		// Feeds RESULT_OK back after the login, as the login screen's return would, so the main
		// screen reloads as a logged-in one.
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
		waitUntil(() -> visible(main, R.id.support_main_tickets));
		assertFalse(visible(main, R.id.support_main_login));
		// The server lists a customer's tickets newest first, so item 0 is that customer's latest
		// ticket.
		assertEquals("5001", ((Map<?, ?>) main.getListAdapter().getItem(0)).get("ticketNumber"));
	}

	@Test
	public void customerWithoutTicketsOpensOneAfterTheFormsChecks() throws Exception {
		login("lina@example.com", "Passw0rd2");
		final SupportMainActivity main = Robolectric.buildActivity(SupportMainActivity.class).setup().get();
		// This customer has no tickets, so the server's list call fails and the no-tickets view is
		// expected.
		waitUntil(() -> visible(main, R.id.support_main_notickets));
		main.findViewById(R.id.support_main_add).performClick();
		final Activity add = next(main);
		waitUntil(() -> add.findViewById(R.id.support_add_name) != null);
		assertEquals("Lina Adel", text(add, R.id.support_add_name));
		assertEquals("lina@example.com", text(add, R.id.support_add_email));

		type(add, R.id.support_add_description, "My card was not delivered");
		// Name and email are filled in but mobile is still empty.
		submit(add, R.string.common_error_fill_all_fields);
		type(add, R.id.support_add_mobile, "0501234567");
		// 0501234567 is expected to be refused; 00971501234567 below is accepted.
		submit(add, R.string.support_add_error_mobile);
		type(add, R.id.support_add_mobile, "00971501234567");
		type(add, R.id.support_add_email, "lina@");
		submit(add, R.string.support_add_error_email);
		// A mixed-case address is expected to pass the email check.
		type(add, R.id.support_add_email, "Lina@Example.com");
		add.findViewById(R.id.support_add_submit).performClick();
		final Activity done = next(add);
		waitUntil(() -> done.findViewById(R.id.support_add_success_number) != null);
		String number = text(done, R.id.support_add_success_number);

		final SupportMainActivity list = Robolectric.buildActivity(SupportMainActivity.class).setup().get();
		waitUntil(() -> visible(list, R.id.support_main_tickets));
		// The new ticket, listed newest first, heads a freshly built list.
		assertEquals(number, ((Map<?, ?>) list.getListAdapter().getItem(0)).get("ticketNumber"));
	}

	@Test
	public void failedTypeListLeavesTheFormAskingForAType() throws Exception {
		// Every request now goes to a path under /gone that the server does not know, so the type
		// list gets an error.
		OnecardApplication.ONECARD_URL = server.url() + "/gone";
		final Activity add = Robolectric.buildActivity(SupportAddActivity.class).setup().get();
		waitUntil(() -> add.findViewById(R.id.support_add_type) != null);
		type(add, R.id.support_add_name, "Lina Adel");
		type(add, R.id.support_add_email, "lina@example.com");
		type(add, R.id.support_add_mobile, "00971501234567");
		type(add, R.id.support_add_description, "My card was not delivered");
		// Every text field is filled but no type could load, so the form still asks to fill all
		// fields.
		submit(add, R.string.common_error_fill_all_fields);
	}

	@Test
	public void ticketShowsHistoryAndItsStatusButtonsThatChangeIt() throws Exception {
		login("sam@example.com", "Passw0rd1");
		final SupportMainActivity main = Robolectric.buildActivity(SupportMainActivity.class).setup().get();
		waitUntil(() -> visible(main, R.id.support_main_tickets));
		main.getListView().performItemClick(null, 0, 0);
		final SupportTicketActivity ticket = (SupportTicketActivity) next(main);
		waitUntil(() -> visible(ticket, R.id.support_ticket_history));
		assertEquals("5001", text(ticket, R.id.support_ticket_number));
		View first = history(ticket).getChildAt(0);
		assertEquals("OneCard Support", text(first, R.id.support_ticket_comment_row_name));
		assertEquals("A new code has been sent to you", text(first, R.id.support_ticket_comment_row_description));
		// Ticket 5001 starts resolved or closed, so only reopen shows.
		assertEquals("reopen", shown(ticket));

		// Reopen sets status 2 on the server, which allows close and comment.
		operate(ticket, R.id.support_ticket_reopen, R.id.support_operation_reopen, "Still not working");
		assertEquals("close comment ", shown(ticket));
		operate(ticket, R.id.support_ticket_comment, R.id.support_operation_comment, "Any news?");
		// A comment keeps the status, so the same buttons stay.
		assertEquals("close comment ", shown(ticket));
		// After the reopen and comment rows, index 2 is expected to hold the comment; the server
		// writes the customer's username as its name.
		View last = history(ticket).getChildAt(2);
		assertEquals("sam@example.com", text(last, R.id.support_ticket_comment_row_name));
		assertEquals("Any news?", text(last, R.id.support_ticket_comment_row_description));
		operate(ticket, R.id.support_ticket_close, R.id.support_operation_close, "Solved, thanks");
		// Close sets status 6, from which only reopen is allowed.
		assertEquals("reopen", shown(ticket));

		final SupportMainActivity list = Robolectric.buildActivity(SupportMainActivity.class).setup().get();
		waitUntil(() -> visible(list, R.id.support_main_tickets));
		// 6 is the server's code for a closed ticket.
		assertEquals("6", ((Map<?, ?>) list.getListAdapter().getItem(0)).get("statusCode"));
	}

	/** Sends one operation from its screen and hands its result back to the ticket, which reloads. */
	private void operate(final SupportTicketActivity ticket, int button, int operationButton, String comment) throws Exception {
		// Counted before the click so the final wait can tell the reload added exactly the new
		// row.
		final int rows = history(ticket).getChildCount();
		ticket.findViewById(button).performClick();
		// The ticket starts the operation screen for a result; Robolectric only records it, so the
		// screen is built from the recorded intent.
		ShadowActivity.IntentForResult request = shadowOf(ticket).getNextStartedActivityForResult();
		final Activity operation = Robolectric.buildActivity(SupportOperationActivity.class, request.intent).setup().get();
		type(operation, R.id.support_operation_comment_value, comment);
		operation.findViewById(operationButton).performClick();
		// The operation screen finishes once its request ends.
		waitUntil(operation::isFinishing);
		// Passes that screen's result back as Android would, which makes the ticket reload its
		// history.
		shadowOf(ticket).receiveResult(request.intent, shadowOf(operation).getResultCode(), shadowOf(operation).getResultIntent());
		// The server appends one history row per operation, so the reload is done when the count
		// grows by one.
		waitUntil(() -> history(ticket).getChildCount() == rows + 1);
	}

	private void submit(Activity add, int message) {
		add.findViewById(R.id.support_add_submit).performClick();
		// Read at once, with no wait: the form's checks are expected to show their alert on the
		// click itself.
		assertEquals(add.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private String shown(Activity a) {
		// Joins the visible buttons in a fixed order so one assertEquals checks all three; close
		// and comment shown with reopen hidden give "close comment ".
		return (visible(a, R.id.support_ticket_close) ? "close " : "") + (visible(a, R.id.support_ticket_comment) ? "comment " : "")
				+ (visible(a, R.id.support_ticket_reopen) ? "reopen" : "");
	}

	private ViewGroup history(Activity ticket) {
		return (ViewGroup) ticket.findViewById(R.id.support_ticket_history);
	}

	private boolean visible(Activity a, int id) {
		View v = a.findViewById(id);
		// A view that is missing counts as hidden.
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	private String text(Activity a, int id) {
		// Searches from the decor view so the View overload serves both whole screens and history
		// rows.
		return text(a.getWindow().getDecorView(), id);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

}
