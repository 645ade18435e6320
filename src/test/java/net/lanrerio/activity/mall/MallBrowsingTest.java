/*
 * Walks the mall lists from categories to merchants to products, checking row text, merchant logos
 * and each product's price and status, and checks that failed list requests leave empty lists. row
 * waits until the screen's adapter is set and then builds the requested row through getView. text
 * and open both call row, so every read and click waits for the server's reply first.
 */
package net.lanrerio.activity.mall;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MallBrowsingTest extends AppTestBase {

	private String text(final ListActivity screen, int row, int id) throws Exception {
		return ((TextView) row(screen, row).findViewById(id)).getText().toString();
	}

	/** Row i of the screen's list, once the server's reply has filled it. */
	private View row(final ListActivity screen, int row) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getListAdapter() != null;
			}
		});
		// getView with a null convertView builds a fresh row, so a row can be read without layout
		// or scrolling.
		return screen.getListAdapter().getView(row, null, screen.getListView());
	}

	private ListActivity open(ListActivity screen, int row) throws Exception {
		row(screen, row);
		// The row is built first so the list has loaded; the click starts the next screen, which
		// next creates and returns.
		screen.getListView().performItemClick(null, row, 0);
		return (ListActivity) next(screen);
	}

	private int logoWidth(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void browsesCategoriesMerchantsWithLogosAndProductsWithPriceAndStatus() throws Exception {
		ListActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		assertEquals("Games", text(categories, 0, R.id.list_name));
		// Two categories in all, with Games first.
		assertEquals(2, categories.getListAdapter().getCount());

		ListActivity merchants = open(categories, 0);
		assertEquals("Retro Realm", text(merchants, 1, R.id.list_name));
		// The merchants screen takes its action-bar title from the chosen category.
		assertEquals("Games", ((TextView) merchants.findViewById(R.id.actionbar_title)).getText().toString());
		// the server's 4-pixel logo; none: the 64-pixel default asset, read at 240 dpi
		assertEquals(4, logoWidth(row(merchants, 0), R.id.list_icon_image));
		assertEquals(43, logoWidth(row(merchants, 1), R.id.list_icon_image));

		ListActivity products = open(merchants, 0);
		// Prices show two decimals; an in-stock product has an empty status, an out-of-stock one
		// the app's out-of-stock string, and row 3 shows its own status text.
		assertEquals("10.00", text(products, 0, R.id.product_price));
		assertEquals("", text(products, 0, R.id.product_status));
		assertEquals(products.getString(R.string.product_buy_error_outofstock), text(products, 2, R.id.product_status));
		assertEquals("Coming soon", text(products, 3, R.id.product_status));
	}

	@Test
	public void failedListRequestsShowEmptyLists() throws Exception {
		// Category 99 is not one the server knows, yet the screen must still set an adapter, just
		// an empty one.
		Intent unknownCategory = new Intent().putExtra("categoryId", "99").putExtra("categoryName", "Gone");
		ListActivity merchants = Robolectric.buildActivity(MerchantActivity.class, unknownCategory).setup().get();
		finishRequests();
		assertEquals(0, merchants.getListAdapter().getCount());

		// With ONECARD_URL on a /gone path the whole request fails; the adapter must still exist
		// and be empty after finishRequests, or getCount would throw.
		OnecardApplication.ONECARD_URL = server.url() + "/gone";
		ListActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		finishRequests();
		assertEquals(0, categories.getListAdapter().getCount());
	}
}
