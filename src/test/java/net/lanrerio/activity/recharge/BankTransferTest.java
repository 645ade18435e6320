/*
 * Drives the bank transfer screen under Robolectric against the test server. open logs in and taps
 * row 0 of the recharge list, choose fills the four spinners one after another, and send types an
 * amount, submits and waits for the outcome. The first test checks the account details dialog and
 * the amount after fees. The second walks one form from a missing field, through a refused amount,
 * to an accepted request whose reference comes back in an alert.
 */
package net.lanrerio.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import net.lanrerio.AppTestBase;
import net.lanrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BankTransferTest extends AppTestBase {

	/**
	 * Logs in before opening the list; the cast throws ClassCastException unless row 0 starts
	 * BankTransferActivity.
	 */
	private BankTransferActivity open() throws Exception {
		login("sam@example.com", "Passw0rd1");
		RechargeListActivity list = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
		list.getListView().performItemClick(null, 0, 0);
		return (BankTransferActivity) next(list);
	}

	/** Waits until the spinner holds the placeholder and n entries. */
	private Spinner spinner(final BankTransferActivity screen, int id, final int n) throws Exception {
		final Spinner spinner = (Spinner) screen.findViewById(id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Counts n + 1 because index 0 of each adapter is the placeholder; the null check
				// covers the time before the screen sets an adapter. For n = 3 the wait ends at 4
				// items.
				return spinner.getAdapter() != null && spinner.getAdapter().getCount() == n + 1;
			}
		});
		return spinner;
	}

	private String name(Spinner spinner) {
		// Items are maps from the reference lists; an item without a "name" key makes toString
		// throw NullPointerException.
		return ((Map<?, ?>) spinner.getSelectedItem()).get("name").toString();
	}

	/** Fills the lists in order: the priority country is preselected, the first bank and account chosen. */
	private BankTransferActivity choose() throws Exception {
		BankTransferActivity screen = open();
		// The from-country spinner is only read, not set: its priority entry is expected to be
		// selected already, among 3 entries.
		assertEquals("Saudi Arabia", name(spinner(screen, R.id.fromCountrySpinner, 3)));
		// Index 1 is the first real entry after the placeholder. Each spinner is awaited before it
		// is set, since its list may load only after the earlier choice.
		spinner(screen, R.id.fromCountryBankSpinner, 3).setSelection(1, true);
		spinner(screen, R.id.toCountrySpinner, 2).setSelection(1, true);
		spinner(screen, R.id.toCountryBankSpinner, 1).setSelection(1, true);
		// Runs the main looper's pending tasks so work posted by the last selection, such as the
		// details dialog, is done before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private void send(BankTransferActivity screen, String amount) throws Exception {
		type(screen, R.id.amount, amount);
		screen.findViewById(R.id.bankTransferSubmit).performClick();
		// Ends once a toast exists or the latest alert dialog is not a ProgressDialog; with no
		// alert dialog at all, getLatestAlertDialog gives null, so a form refused without a
		// request ends the wait at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null
						|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
	}

	@Test
	public void referenceListsFillTheSpinnersAndAnAccountShowsItsDetailsAndAmountAfterFees() throws Exception {
		BankTransferActivity screen = choose();
		// Choosing the account is expected to have shown this dialog.
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertEquals("1234567890", ((TextView) details.findViewById(R.id.bankAccountNumber)).getText().toString());
		assertEquals("1.5%", ((TextView) details.findViewById(R.id.bankFees)).getText().toString());
		// The expected text uses a DecimalFormat in the default locale, so its decimal separator
		// matches what the screen prints.
		type(screen, R.id.amount, "100");
		// 100 less 1.5 % at rate 1, in the screen's language
		assertEquals(new DecimalFormat("#0.000").format(98.5) + " SAR",
				((TextView) screen.findViewById(R.id.customerAmount)).getText().toString());
		// a lone point is not a number yet: no amount
		type(screen, R.id.amount, ".");
		assertEquals(new DecimalFormat("#0.000").format(0) + " SAR",
				((TextView) screen.findViewById(R.id.customerAmount)).getText().toString());
	}

	@Test
	public void sendsCompleteFormsOnlyAndShowsTheReferenceOrTheServersMessage() throws Exception {
		BankTransferActivity screen = choose();
		// No account number has been typed yet, so the screen is expected to refuse the form.
		send(screen, "100");
		assertEquals(screen.getString(R.string.recharge__method_bank_transfer_required_data), ShadowToast.getTextOfLatestToast());

		type(screen, R.id.accountNumber, "SA0012345");
		// Clears the earlier toast so it cannot end the next wait at once.
		ShadowToast.reset();
		send(screen, "10");
		// The refusal of 10 is expected as a toast holding index 5 of the error array, not as an
		// alert.
		assertEquals(screen.getResources().getStringArray(R.array.bank_transfer_error_array)[5], ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		send(screen, "100");
		// The server's reference is "BT" and a running number, appended to the success text;
		// Pattern.quote keeps that text literal in the regex.
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.matches(Pattern.quote(screen.getString(R.string.recharge_method_bank_transfer_success_body)) + "BT\\d+"));
	}
}
