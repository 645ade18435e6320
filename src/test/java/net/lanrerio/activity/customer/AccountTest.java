/*
 * Exercises the customer account screens end to end against the server AppTestBase starts. Screens
 * that need a login open the login screen; the test fills it in and feeds the result back by hand
 * with returnResult. Helpers idle the main looper until views or dialogs appear, because they show
 * only after background requests finish. Tests read server state, such as a balance, to check what
 * the screens show.
 */
package net.lanrerio.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.others.HomeActivity;
import net.lanrerio.activity.recharge.RechargingPrepaidSuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for a showing dialog whose message starts with the given text, and closes it. */
	private void waitDialog(Activity activity, int message) throws Exception {
		// Resolved before waiting, so the lambda compares a fixed string; startsWith also matches
		// messages that carry extra detail after it.
		String text = activity.getString(message);
		waitUntil(() -> {
			// The shown-dialogs list also keeps dismissed dialogs, hence the isShowing check;
			// dismissing the match stops a later waitDialog from matching the same dialog.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(text)) {
					d.dismiss();
					return true;
				}
			return false;
		});
	}

	/** Sends a login result back to the screen that asked for it, as Android does when the screen finishes. */
	private void returnResult(Activity to, Activity from) {
		// receiveResult matches the login screen's intent with the one that "to" started, so the
		// request code of that start reaches onActivityResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private <T extends Activity> T open(Class<T> screen, int loadedView) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// setup() returns before the server replies, so the content exists only once loadedView
		// can be found.
		waitUntil(() -> activity.findViewById(loadedView) != null);
		return activity;
	}

	/** Logs in through the login screen the given screen opened, and hands it the result. */
	private void loginFrom(Activity screen) throws Exception {
		// The screen opens login only after its request is answered, so this waits for a queued
		// start; peek leaves the intent for next to take.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Activity login = next(screen);
		type(login, R.id.login_email, "sam@example.com");
		type(login, R.id.login_password, "Passw0rd1");
		login.findViewById(R.id.login_submit).performClick();
		waitUntil(login::isFinishing);
		returnResult(screen, login);
	}

	@Test
	public void profileAsksLoginFirstShowsAccountAndLogsOut() throws Exception {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// AppTestBase resets IS_LOGGEDIN, so profile starts logged out and must open the login
		// screen first.
		loginFrom(profile);
		View root = profile.getWindow().getDecorView();
		waitUntil(() -> profile.findViewById(R.id.fullName) != null);
		assertEquals("Sam Salem", text(root, R.id.fullName));
		// Read from the server, so the check holds whatever balance the account starts with.
		assertEquals(server.balance("sam@example.com"), text(root, R.id.currentBalance));
		assertEquals("0", text(root, R.id.starsBalance));
		assertFalse(text(root, R.id.accountNumber).isEmpty());

		profile.findViewById(R.id.logout).performClick();
		// Confirms the logout dialog; profile then starts the logout screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
		Activity logout = next(profile);
		waitUntil(logout::isFinishing);
		assertFalse(OnecardApplication.IS_LOGGEDIN);
		// Logout leaves "" under the password key instead of removing it, so the null default is
		// not returned.
		assertEquals("", profile.getSharedPreferences(OnecardApplication.LOGIN_SHARED_PREF, Context.MODE_PRIVATE)
				.getString(OnecardApplication.LOGIN_PASSWORD_KEY, null));
		assertEquals(HomeActivity.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
	}

	private void change(Activity screen, String old, String password, String confirm) {
		type(screen, R.id.old_password_edit_text, old);
		type(screen, R.id.new_password_edit_text, password);
		type(screen, R.id.confirm_password_edit_text, confirm);
		screen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void changePasswordIsCheckedThenTheNewOneLogsIn() throws Exception {
		// Logging in first lets profile load its content directly instead of opening the login
		// screen.
		login("sam@example.com", "Passw0rd1");
		ProfileActivity profile = open(ProfileActivity.class, R.id.change_password_button);
		profile.findViewById(R.id.change_password_button).performClick();
		Activity screen = next(profile);
		// The attempts change one thing each: a new password that fails the strength rule, a
		// confirmation that differs, a wrong old password, then a valid change.
		change(screen, "Passw0rd1", "weakpass1", "weakpass1");
		waitDialog(screen, R.string.change_password_validation);
		change(screen, "Passw0rd1", "Passw0rd7", "Passw0rd8");
		waitDialog(screen, R.string.error_changePassword_confirmPassword);
		change(screen, "Wrong0000", "Passw0rd7", "Passw0rd7");
		waitDialog(screen, R.string.error_password_wrong);
		change(screen, "Passw0rd1", "Passw0rd7", "Passw0rd7");
		// Only the valid change finishes the screen; the earlier ones leave it open with a dialog.
		waitUntil(screen::isFinishing);
		returnResult(profile, screen);
		waitDialog(profile, R.string.confirm_success_change_password);

		// Cleared by hand so that login() goes through the login screen again and the assertion
		// below proves the new password works.
		OnecardApplication.IS_LOGGEDIN = false;
		login("sam@example.com", "Passw0rd7");
		assertTrue(OnecardApplication.IS_LOGGEDIN);
	}

	@Test
	public void transactionsListOrEmptyView() throws Exception {
		// A fresh account has no transactions, so the screen stays open with its empty view.
		TransactionsActivity empty = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
		loginFrom(empty);
		waitUntil(() -> empty.findViewById(R.id.transaction_empty) != null);
		assertFalse(empty.isFinishing());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.transaction_empty).getVisibility());

		// Redeeming the card raises the server balance, so the wait on "150.00" makes sure it has
		// landed before the list is loaded; the row below shows 50.00 added to reach 150.00.
		Robolectric.buildActivity(RechargingPrepaidSuccessActivity.class, new Intent().putExtra("pinCode", "1111222233334444")).setup();
		waitUntil(() -> "150.00".equals(server.balance("sam@example.com")));
		// Waiting on transaction_empty works for a filled list too, since the view is present once
		// the content is set.
		ListView list = open(TransactionsActivity.class, R.id.transaction_empty).getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Prepaid card: \u200E SER0001", text(row, R.id.transaction_description));
		assertEquals("50.00", text(row, R.id.transaction_amount));
		assertEquals("150.00", text(row, R.id.transaction_balance));
	}

}
