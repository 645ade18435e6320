/*
 * Tests the prepaid card recharge under Robolectric. tapPrepaidCard taps row 1 of the recharge
 * list, form logs in first and takes the screen that row starts, and send submits a PIN, builds
 * the success screen from the intent the form started and passes a failed result back to the form.
 * The tests cover the logged-out redirect, a card that works once, keeping the result across turn,
 * and a PIN shared by two cards.
 */
package net.lanrerio.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.lanrerio.AppTestBase;
import net.lanrerio.R;
import net.lanrerio.activity.customer.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTestBase {

	private RechargeListActivity tapPrepaidCard() {
		RechargeListActivity list = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
		// Without a login this tap is expected to start LoginActivity rather than the form.
		list.getListView().performItemClick(null, 1, 0);
		return list;
	}

	/** Sends the form; a failed recharge's result goes back to the form, a good one's screen is returned. */
	private RechargingPrepaidSuccessActivity send(RechargingPrepaidActivity form, String pin) throws Exception {
		type(form, R.id.recharge_prepaid_pin, pin);
		form.findViewById(R.id.recharge_prepaid_submit).performClick();
		// Robolectric records started activities without launching them, so the success screen is
		// built by hand from that same intent.
		Intent sent = shadowOf(form).getNextStartedActivity();
		final RechargingPrepaidSuccessActivity result = Robolectric.buildActivity(RechargingPrepaidSuccessActivity.class, sent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait: a failed recharge finishes the screen, a good one
				// shows the balance view.
				return result.isFinishing() || result.findViewById(R.id.rechargePrepaidSuccess_balance) != null;
			}
		});
		if (result.isFinishing())
			shadowOf(form).receiveResult(sent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		return result;
	}

	private RechargingPrepaidActivity form() throws Exception {
		login("sam@example.com", "Passw0rd1");
		return (RechargingPrepaidActivity) next(tapPrepaidCard());
	}

	private String text(RechargingPrepaidSuccessActivity result, int id) {
		return ((TextView) result.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutListSendsToLogin() {
		Intent login = shadowOf(tapPrepaidCard()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void validPinShowsAmountAndNewBalanceAndOnlyOnce() throws Exception {
		RechargingPrepaidActivity form = form();
		RechargingPrepaidSuccessActivity result = send(form, "1111222233334444");
		// 50.00 added gives 150.00, so the customer's balance was 100.00 before.
		assertEquals("50.00", text(result, R.id.rechargePrepaidSuccess_amount));
		assertEquals("150.00", text(result, R.id.rechargePrepaidSuccess_balance));

		// The same PIN again: the card is already used, so the success screen finishes and its
		// error reaches the form, while the server's balance stays at 150.00.
		send(form, "1111222233334444");
		assertEquals(form.getString(R.string.charging_prepaid_error_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("150.00", server.balance("sam@example.com"));
	}

	@Test
	public void turningTheDeviceOnTheResultKeepsIt() throws Exception {
		RechargingPrepaidActivity form = form();
		type(form, R.id.recharge_prepaid_pin, "1111222233334444");
		form.findViewById(R.id.recharge_prepaid_submit).performClick();
		// Kept as a controller rather than going through send, so turn acts on this same screen.
		ActivityController<RechargingPrepaidSuccessActivity> result = Robolectric.buildActivity(RechargingPrepaidSuccessActivity.class,
				shadowOf(form).getNextStartedActivity()).setup();
		finishRequests();
		turn(result);
		finishRequests();
		// A screen that sent the PIN again would get the used-card error and finish; staying open
		// with 150.00 shows the first result was kept.
		assertFalse(result.get().isFinishing());
		assertEquals("150.00", text(result.get(), R.id.rechargePrepaidSuccess_balance));
	}

	@Test
	public void pinOfTwoCardsAsksForTheSerialThenRecharges() throws Exception {
		RechargingPrepaidActivity form = form();
		// 5555 is on two cards, so without a serial the recharge is refused and the form asks for
		// one.
		send(form, "5555");
		assertEquals(form.getString(R.string.recharge_prepaid_error_missingserial), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, form.findViewById(R.id.recharge_prepaid_serial_row).getVisibility());

		EditText serial = (EditText) form.findViewById(R.id.recharge_prepaid_serial);
		// Typed as key events from the virtual keyboard map, so the field receives keystrokes as
		// from a keyboard instead of a set text.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("SER0004".toCharArray()))
			serial.dispatchKeyEvent(key);
		assertEquals("SER0004", serial.getText().toString());
		// With the serial, one card matches the PIN (the server compares serials ignoring case)
		// and the recharge goes through.
		assertEquals("130.00", text(send(form, "5555"), R.id.rechargePrepaidSuccess_balance));
	}
}
