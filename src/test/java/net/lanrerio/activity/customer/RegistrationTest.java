/*
 * Fills in the registration form against the test server. Choosing a country must load its cities,
 * currencies and dialling code. Bad fields must each show their own error while nothing is
 * started. A valid form must register, and a repeat with the same email or a failed request shows
 * an error instead. Every test starts with openAndChooseCountry, which stores the activity in reg;
 * spinner, error and fill all read that field, so they only work after it.
 */
package net.lanrerio.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTestBase {

	/**
	 * Set by openAndChooseCountry; null before it.
	 */
	private RegistrationActivity reg;

	private Spinner spinner(int id) {
		return (Spinner) reg.findViewById(id);
	}

	private String error(int id) {
		// String.valueOf turns a missing error into the text "null", so an assertion on an
		// unmarked field fails on that value rather than throwing.
		return String.valueOf(((EditText) reg.findViewById(id)).getError());
	}

	/** Opens the form and chooses Saudi Arabia, then waits for every list asked for (choosing may ask twice). */
	private void openAndChooseCountry() throws Exception {
		reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		// The currency spinner reaching one item is the sign the screen's first request answered,
		// and only then is a country chosen.
		waitUntil(() -> spinner(R.id.register_preferred_currency_spinner).getCount() == 1);
		spinner(R.id.register_country_spinner).setSelection(1);
		// Idling the main looper delivers the selection to the country spinner's listener before
		// finishRequests waits for what it sent.
		shadowOf(Looper.getMainLooper()).idle();
		finishRequests();
	}

	private void fill(String name, String email, String password, String confirm, String mobile) {
		type(reg, R.id.register_full_name, name);
		type(reg, R.id.register_email, email);
		type(reg, R.id.register_password, password);
		type(reg, R.id.register_confirm_password, confirm);
		type(reg, R.id.register_mobile_number, mobile);
		// Submitting is part of fill, so every call validates the whole form anew.
		reg.findViewById(R.id.register_submit).performClick();
	}

	@Test
	public void countryFillsCitiesCurrenciesAndPhoneCode() throws Exception {
		openAndChooseCountry();
		// The chosen country gives three city entries, with Jeddah at index 2; spinner items are
		// maps read by key.
		assertEquals(3, spinner(R.id.register_city_spinner).getCount());
		assertEquals("Jeddah", ((java.util.Map<?, ?>) spinner(R.id.register_city_spinner).getItemAtPosition(2)).get("name"));
		assertEquals("US Dollar", ((java.util.Map<?, ?>) spinner(R.id.register_preferred_currency_spinner).getItemAtPosition(2)).get("nameEn"));
		// The dialling code is filled in from the country, written with the 00 prefix.
		assertEquals("00966", ((EditText) reg.findViewById(R.id.register_mobile_code)).getText().toString());
	}

	@Test
	public void formChecksMarkBadFields() throws Exception {
		openAndChooseCountry();
		// Each field is wrong in its own way: an empty name, an email without @, a password the
		// app's pattern rejects, a differing confirmation and a two-digit mobile number.
		fill("", "not-an-email", "weakpass", "other", "12");
		assertEquals(reg.getString(R.string.register_edit_text_required), error(R.id.register_full_name));
		assertEquals(reg.getString(R.string.register_invalid_email_pattern), error(R.id.register_email));
		assertEquals(reg.getString(R.string.register_invalid_password_pattern), error(R.id.register_password));
		assertEquals(reg.getString(R.string.register_invalid_confirm_password), error(R.id.register_confirm_password));
		assertEquals(reg.getString(R.string.register_invalid_mobileNumber), error(R.id.register_mobile_number));
		// No screen may start while any field carries an error.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void validFormRegistersAndTakenEmailOrFailedRequestIsShown() throws Exception {
		openAndChooseCountry();
		spinner(R.id.register_city_spinner).setSelection(1);
		spinner(R.id.register_preferred_currency_spinner).setSelection(1);
		LinearLayout date = (LinearLayout) reg.findViewById(R.id.dateLayout);
		((DatePicker) date.getChildAt(date.getChildCount() - 1)).updateDate(1990, 4, 20);
		reg.findViewById(R.id.register_radio_male).performClick();
		type(reg, R.id.register_postal_code, "12345");
		fill("Hala Nasser", "Hala@Example.com", "Passw0rd9", "Passw0rd9", "509876543");
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(RegistrationSuccessActivity.class, next(reg).getClass());
		// The email was typed with capitals but must be registered lower-cased, which passwordIs
		// checks.
		assertTrue(server.passwordIs("hala@example.com", "Passw0rd9"));
		// Submitting the same form again must be refused with the duplicated-email error on the
		// email field.
		reg.findViewById(R.id.register_submit).performClick();
		String taken = reg.getString(R.string.register_invalid_email_duplicated);
		waitUntil(() -> taken.equals(error(R.id.register_email)));

		// Pointing ONECARD_URL at a /gone path makes the request fail, so the screen must show the
		// unknown-error toast and start nothing.
		OnecardApplication.ONECARD_URL = server.url() + "/gone";
		reg.findViewById(R.id.register_submit).performClick();
		String failed = reg.getString(R.string.miscellaneous_error_unknown);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

}
