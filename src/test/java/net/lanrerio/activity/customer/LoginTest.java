/*
 * Drives the login screen and the screens it starts through Robolectric against the test server
 * from AppTestBase. The tests check what a successful login stores in shared preferences, how
 * empty and wrong input are handled, the mobile-code confirmation a second device goes through,
 * the forgotten-password reply and the sixty-minute logout. submit and waitDialog are the shared
 * steps. Several tests read and write the static IS_LOGGEDIN flag on OnecardApplication, so each
 * test sets it to the state it needs.
 */
package net.lanrerio.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Builds and sets up a new LoginActivity on every call, so each submission starts from an
	 * empty form; the caller gets the activity back to inspect its result or the screen it
	 * started.
	 */
	private LoginActivity submit(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, username);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_submit).performClick();
		return login;
	}

	private void waitDialog(Activity activity, int message) throws Exception {
		String text = activity.getString(message);
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The message is compared as a string because the shadow returns a CharSequence;
			// requiring isShowing stops an already dismissed dialog with the same text from ending
			// the wait.
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		// Dismissing here is what lets a later waitDialog with the same message wait for a new
		// dialog instead of matching this one again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void loginStoresCustomerButNotPasswordAndReturnsOk() throws Exception {
		LoginActivity login = submit("sam@example.com", "Passw0rd1");
		// isFinishing turning true means the login request answered and the screen closed itself;
		// only then are the result code and stored values meaningful.
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(OnecardApplication.IS_LOGGEDIN);
		SharedPreferences prefs = login.getSharedPreferences(OnecardApplication.LOGIN_SHARED_PREF, Context.MODE_PRIVATE);
		assertEquals("sam@example.com", prefs.getString(OnecardApplication.LOGIN_USER_NAME_KEY, null));
		assertEquals("Sam Salem", prefs.getString(OnecardApplication.LOGIN_FULLNAME_KEY, null));
		// Only the user name and the full name returned for it may be kept; the password must not
		// be on the device.
		assertFalse(prefs.contains(OnecardApplication.LOGIN_PASSWORD_KEY));
		// The stored last-login time must fall within the last minute, which shows this login
		// wrote it rather than an earlier one.
		assertTrue(System.currentTimeMillis() - prefs.getLong(OnecardApplication.LOGIN_LAST_TIME_SHARED_PREF_KEY, 0) < 60000);
	}

	@Test
	public void emptyFieldSendsNothingAndWrongPasswordIsInvalid() throws Exception {
		LoginActivity login = submit("sam@example.com", "");
		// With the password empty the click must open no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		// The same activity is reused, so only the password is typed again and the email stays
		// from submit.
		type(login, R.id.login_password, "Wrong1234");
		login.findViewById(R.id.login_submit).performClick();
		String invalid = login.getString(R.string.login_error_invalidusernameorpassword);
		waitUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password ends in a toast rather than a dialog, and the screen stays open with
		// the user still logged out.
		assertFalse(login.isFinishing() || OnecardApplication.IS_LOGGEDIN);
	}

	@Test
	public void secondDeviceIsConfirmedByMobileCode() throws Exception {
		// The first login goes through the base class; the flag is then cleared and the device id
		// changed, so the next login comes from another device.
		login("sam@example.com", "Passw0rd1");
		OnecardApplication.IS_LOGGEDIN = false;
		setDevice("device-2");
		LoginActivity login = submit("sam@example.com", "Passw0rd1");
		// Instead of finishing, the login screen starts a mobile-number screen.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity mobile = next(login);
		// The digits without the leading 00 must be refused with the mask error; the same number
		// with 00 in front is accepted and leads on to the code screen.
		type(mobile, R.id.mobile_num, "966501234567");
		mobile.findViewById(R.id.submit).performClick();
		waitDialog(mobile, R.string.errors_mask_mobile);
		type(mobile, R.id.mobile_num, "00966501234567");
		mobile.findViewById(R.id.submit).performClick();
		waitUntil(() -> shadowOf(mobile).peekNextStartedActivity() != null);
		Activity code = next(mobile);
		server.smsGapMillis = 0;
		code.findViewById(R.id.resendCode).performClick();
		waitDialog(code, R.string.otp_button_resend_success);
		// Appending a digit to the last code sent makes it wrong, so the invalid-code dialog must
		// show before the correct code is typed.
		type(code, R.id.verify_code, server.lastSmsCode() + "1");
		code.findViewById(R.id.submit).performClick();
		waitDialog(code, R.string.otp_error_invalid_code);
		type(code, R.id.verify_code, server.lastSmsCode());
		code.findViewById(R.id.submit).performClick();
		waitUntil(code::isFinishing);
		assertTrue(OnecardApplication.IS_LOGGEDIN);
		// As with a direct login, the password is not stored after the code confirmation.
		assertFalse(code.getSharedPreferences(OnecardApplication.LOGIN_SHARED_PREF, Context.MODE_PRIVATE).contains(OnecardApplication.LOGIN_PASSWORD_KEY));
		// Results are handed back by hand, innermost first: the code screen's to the mobile
		// screen, then the mobile screen's to the login screen, which must end with RESULT_OK.
		shadowOf(mobile).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		shadowOf(login).receiveResult(mobile.getIntent(), shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void knownAndUnknownNamesBothShowSuccess() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgotPassword).performClick();
		Activity forgot = next(login);
		// A known and an unknown email must get the same success dialog, so the reply does not
		// show whether an account exists.
		for (String name : new String[] {"sam@example.com", "nobody@example.com"}) {
			type(forgot, R.id.forgot_password_email, name);
			forgot.findViewById(R.id.forgot_password_send).performClick();
			waitDialog(forgot, R.string.forgot_password_success);
		}
	}

	@Test
	public void firstScreenAfterSixtyMinutesLogsOut() throws Exception {
		// sActiveActivities is private, so it is set through reflection; zeroing it before each
		// round makes the screen built below the first active one.
		java.lang.reflect.Field active = OnecardApplication.class.getDeclaredField("sActiveActivities");
		active.setAccessible(true);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(OnecardApplication.LOGIN_SHARED_PREF, Context.MODE_PRIVATE);
		// 59 minutes must stay logged in and 61 must log out, bracketing the sixty-minute limit;
		// for 61 the stored time is now minus 3,660,000 ms.
		for (long minutes : new long[] {59, 61}) {
			active.setInt(null, 0);
			OnecardApplication.IS_LOGGEDIN = true;
			prefs.edit().putLong(OnecardApplication.LOGIN_LAST_TIME_SHARED_PREF_KEY, System.currentTimeMillis() - minutes * 60000).commit();
			// Setting up any screen is what triggers the check; the assertion expects IS_LOGGEDIN
			// to stay true only while minutes is below 60.
			Robolectric.buildActivity(RegistrationSuccessActivity.class).setup();
			assertEquals(minutes < 60, OnecardApplication.IS_LOGGEDIN);
		}
	}

}
