/*
 * Loads one product by the productId extra, fills the details screen from the first product
 * record, and on Buy passes that record's fields plus the typed quantity to
 * PurchaseLoadingActivity. The request runs in a CommonAsyncTask that may open the login screen
 * instead of yielding a record; that screen's result comes back to onActivityResult, which either
 * repeats the request or closes this screen. The product field is written by the task and read
 * later by the Buy listener.
 */
package net.lanrerio.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.utils.CommonAsyncTask;

/**
 * Shows a product's current price and opens the purchase for the quantity entered.
 */
public class ProductDetailsActivity extends CommonActivity {
	private static final String SCREEN_NAME = "Product details screen";
	private static final String URL = "iphone/iphoneProductDetails.html";

	private Intent loginIntent;
	private Map<String, String> product;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry productName, productId and productImage extras, and
		// merchantId for the purchase.
		setTitle(getIntent().getExtras().getString("productName"));
		// Handed to the task, which uses it when a login is needed; that screen's result arrives
		// in onActivityResult.
		loginIntent = new Intent(this, LoginActivity.class);
		handleOnCreate();
	}

	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	private void handleOnCreate() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("productId", getIntent().getExtras().getString("productId"));
		// By CommonAsyncTask's parameter names: not the login screen, show a progress dialog, and
		// extract the "product" elements.
		new ProductDetailsAsyncTask(this, URL, false, true, "product", params, loginIntent).execute(null, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login screen returns here: a login reloads the details, a cancel closes them.
		if (resultCode == Activity.RESULT_OK) {
			// Repeats the whole request; the content view is set only once a record arrives.
			handleOnCreate();
		} else {
			finish();
		}
	}

	private class ProductDetailsAsyncTask extends CommonAsyncTask {
		public ProductDetailsAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			if (getError() != null) {
				// Any server error, not only an unsellable product, shows this message and closes
				// the screen.
				showAlert(R.string.integration_product_notsellable);
				finish();
				return;
			}
			// No product without an error: the login screen was opened instead.
			product = getFirstTag();
			if (product == null)
				return;
			// The layout is set only here, so until a record arrives none of the product views
			// exist.
			setContentView(R.layout.product_details);
			((TextView) findViewById(R.id.product_details_name)).setText(product.get("name"));
			((TextView) findViewById(R.id.product_details_price)).setText(product.get("price"));
			// The picture comes from the starting intent, not from the server record.
			updateProductImage((ImageView) findViewById(R.id.product_details_image), getIntent().getExtras().getString("productImage"));
			// Attached only after product has been set, so the listener never reads a null record.
			findViewById(R.id.product_details_buy).setOnClickListener(new OnBuyClickListener());
		}
	}

	private class OnBuyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int count;
			try {
				// An empty or non-numeric entry, such as "" or "2a", throws and shows the
				// fill-all-fields alert instead of starting the purchase.
				count = Integer.parseInt(((EditText) findViewById(R.id.product_details_count)).getText().toString());
			} catch (NumberFormatException e) {
				showAlert(R.string.common_error_fill_all_fields);
				return;
			}
			final Intent intent = new Intent(ProductDetailsActivity.this, PurchaseLoadingActivity.class);
			intent.putExtra("productId", product.get("id"));
			intent.putExtra("productName", product.get("name"));
			intent.putExtra("productCount", count);
			intent.putExtra("productPrice", product.get("price"));
			// Sent as a zone ID string such as "Europe/London", not as an offset.
			intent.putExtra("timeZone", TimeZone.getDefault().getID());
			intent.putExtra("merchantId", getIntent().getExtras().getString("merchantId"));
			startActivity(intent);
		}
	}

	// decodes the Base64 picture, falling back to the default asset when missing or invalid
	private void updateProductImage(ImageView productImage, String base64String) {
		// A null string or bad Base64 throws and lands in the catch, and decodeByteArray returns
		// null for bytes that are not an image; both cases fall through to the default picture.
		try {
			final byte[] data = Base64.decode(base64String, Base64.DEFAULT);
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				productImage.setImageBitmap(bitmap);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// try-with-resources closes the asset stream even when creating the drawable throws.
		try (InputStream asset = getAssets().open("merchants/merchant-default.png")) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// Marks the asset as drawn for high density (240 dpi), so createFromResourceStream
			// scales it to the screen's density.
			opts.inDensity = DisplayMetrics.DENSITY_HIGH;
			productImage.setImageDrawable(Drawable.createFromResourceStream(getResources(), null, asset, null, opts));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
