package net.lanrerio.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import net.lanrerio.AppTestBase;
import net.lanrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BankTransferTest extends AppTestBase {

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
				return spinner.getAdapter() != null && spinner.getAdapter().getCount() == n + 1;
			}
		});
		return spinner;
	}

	private String name(Spinner spinner) {
		return ((Map<?, ?>) spinner.getSelectedItem()).get("name").toString();
	}

	@Test
	public void referenceListsFillTheSpinnersAndAnAccountShowsItsDetails() throws Exception {
		BankTransferActivity screen = open();
		spinner(screen, R.id.toCountrySpinner, 2).setSelection(1);
		assertEquals("Saudi Arabia", name(spinner(screen, R.id.fromCountrySpinner, 3)));
		spinner(screen, R.id.fromCountryBankSpinner, 3);
		spinner(screen, R.id.toCountryBankSpinner, 1).setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("1234567890", ((TextView) details.findViewById(R.id.bankAccountNumber)).getText().toString());
		assertEquals("1.5%", ((TextView) details.findViewById(R.id.bankFees)).getText().toString());
		type(screen, R.id.amount, "100");
		assertEquals("98.500 SAR", ((TextView) screen.findViewById(R.id.customerAmount)).getText().toString());
	}
}
