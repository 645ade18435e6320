/*
 * Buys products in the mall against the test server. The details screen sends a logged-out
 * customer to login first, and a purchase passes through a loading screen to the receipt. Refused
 * purchases leave stock and balance untouched, rotating the loading screen still buys only once,
 * and share sends the product link. products walks Games to the first merchant, details opens a
 * product directly, and buy types a count and follows the loading screen to its next screen or its
 * finish.
 */
package net.lanrerio.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.lanrerio.AppTestBase;
import net.lanrerio.R;
import net.lanrerio.activity.customer.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {

	/**
	 * Returns the screen only once its adapter is set, so callers click rows of a loaded list.
	 */
	private ListActivity loaded(final ListActivity screen) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getListAdapter() != null;
			}
		});
		return screen;
	}

	/**
	 * The cast is unchecked: the caller names the screen type it expects from the row it clicks.
	 */
	private <T extends Activity> T open(ListActivity screen, int row) throws Exception {
		loaded(screen).getListView().performItemClick(null, row, 0);
		return (T) next(screen);
	}

	/** Games, then Pixel Arcade: its products list. */
	private ListActivity products() throws Exception {
		return open(open(Robolectric.buildActivity(CategoryActivity.class).setup().get(), 0), 0);
	}

	private void waitFor(final Activity screen, final int id) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(id) != null;
			}
		});
	}

	/** The details screen as the products list opens it, shown once the server answered. */
	private ProductDetailsActivity details(String productId) throws Exception {
		// Opens with merchant 11 and an empty image; only productId differs between callers.
		Intent intent = new Intent().putExtra("productId", productId).putExtra("productName", "Card").putExtra("merchantId", "11")
				.putExtra("productImage", "");
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
		waitFor(details, R.id.product_details_buy);
		return details;
	}

	/** Buys the quantity typed and waits for the purchase screen. */
	private Activity buy(ProductDetailsActivity details, String count) throws Exception {
		type(details, R.id.product_details_count, count);
		details.findViewById(R.id.product_details_buy).performClick();
		// The buy click starts a loading screen, which either finishes itself on a refused
		// purchase or starts the receipt; whichever comes first ends the wait.
		final Activity loading = next(details);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return loading.isFinishing() || shadowOf(loading).peekNextStartedActivity() != null;
			}
		});
		// Returns the receipt when one was started, else the finished loading screen so its toast
		// can be checked.
		return shadowOf(loading).peekNextStartedActivity() != null ? next(loading) : loading;
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutCustomerBuysThroughTheMall() throws Exception {
		// Without a login the details screen starts the login screen instead of showing the
		// product.
		final ProductDetailsActivity details = open(products(), 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(details).peekNextStartedActivity() != null;
			}
		});
		final Activity login = next(details);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.login_email, "sam@example.com");
		type(login, R.id.login_password, "Passw0rd1");
		login.findViewById(R.id.login_submit).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Handing back the login result is what makes the details screen load the product and show
		// its buy button.
		shadowOf(details).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(details, R.id.product_details_buy);
		assertEquals("Arcade Card 10", text(details, R.id.product_details_name));
		assertEquals("10.00", text(details, R.id.product_details_price));
		assertNotNull(((ImageView) details.findViewById(R.id.product_details_image)).getDrawable());

		// Buying 2 at 10.00 each takes stock from 5 to 3 and the balance from 100.00 to 80.00.
		Activity receipt = buy(details, "2");
		assertTrue(receipt instanceof ProductPurchaseActivity);
		assertTrue(text(receipt, R.id.productSuccess_serial).startsWith("SN101"));
		// The secret must be three groups of four digits joined by dashes.
		assertTrue(text(receipt, R.id.productSuccess_secret).matches("\\d{4}-\\d{4}-\\d{4}"));
		assertEquals(3, server.stock("101"));
		assertEquals("80.00", server.balance("sam@example.com"));
	}

	@Test
	public void outOfStockProductShowsItsToast() throws Exception {
		ListActivity products = loaded(products());
		// Row 2 is the out-of-stock product, so the click only shows the toast and starts no
		// screen.
		products.getListView().performItemClick(null, 2, 0);
		assertEquals(products.getString(R.string.product_buy_error_outofstock), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(products).getNextStartedActivity());
	}

	@Test
	public void refusedPurchasesShowTheirErrorAndTakeNothing() throws Exception {
		login("lina@example.com", "Passw0rd2");
		// This account cannot pay for product 101, so the loading screen finishes with the
		// insufficient-balance toast.
		Activity loading = buy(details("101"), "1");
		assertTrue(loading.isFinishing());
		assertEquals(loading.getString(R.string.product_buy_error_insufficientbalance), ShadowToast.getTextOfLatestToast());

		login("sam@example.com", "Passw0rd1");
		// A count of 0 is refused with the unknown error; after both refusals the stock is still 5
		// and the balance 100.00.
		assertTrue(buy(details("101"), "0").isFinishing());
		assertEquals(loading.getString(R.string.product_buy_error_unknown), ShadowToast.getTextOfLatestToast());
		assertEquals(5, server.stock("101"));
		assertEquals("100.00", server.balance("sam@example.com"));
	}

	@Test
	public void turningTheDeviceWhileBuyingBuysOnce() throws Exception {
		login("sam@example.com", "Passw0rd1");
		ProductDetailsActivity details = details("101");
		type(details, R.id.product_details_count, "1");
		details.findViewById(R.id.product_details_buy).performClick();
		// The loading screen is built from the intent the details screen started, so the test
		// holds its controller and can rotate it.
		ActivityController<PurchaseLoadingActivity> loading = Robolectric.buildActivity(PurchaseLoadingActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		// turn recreates the loading screen mid-request; finishRequests runs twice so that a
		// second purchase, had one been sent, would also have reached the server before counting.
		turn(loading);
		finishRequests();
		finishRequests();
		assertTrue(next(loading.get()) instanceof ProductPurchaseActivity);
		// One card bought: stock 5 to 4 and balance 100.00 to 90.00, so the purchase went through
		// exactly once.
		assertEquals(4, server.stock("101"));
		assertEquals("90.00", server.balance("sam@example.com"));
	}

	@Test
	public void shareSendsTheProductLink() throws Exception {
		login("sam@example.com", "Passw0rd1");
		Activity receipt = buy(details("101"), "1");
		receipt.findViewById(R.id.product_success_share).performClick();
		// The share click starts a chooser whose EXTRA_INTENT holds the send intent carrying the
		// text.
		Intent send = shadowOf(receipt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text must end with the product name and a link built from the server URL, productId
		// 101 and merchant 11.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				" Arcade Card 10 " + server.url() + "/customer/products.html?productId=101&localMerchantId=11"));
	}
}
