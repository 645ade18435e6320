/*
 * Lists a merchant's products under its logo and opens the details screen for an item that can be
 * bought. onCreate keeps the merchant extras and builds paramsMap from the category and merchant
 * ids. handleActivityOnCreate sends them in a ProdcutAsyncTask, whose callback shows the logo and
 * then either raises a blocking error dialog or fills each product's status and binds a
 * ProductAdapter. Taps start ProductDetailsActivity for a result with RETURN_CODE, and
 * onActivityResult answers by relaunching this screen with the same extras. The adapter reads
 * productList for each row's image and background.
 */
package net.lanrerio.activity.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonListActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;

public class ProductActivity extends CommonListActivity {
	private static final String SCREEN_NAME = "Products list screen";
	private static final String URL = "iphone/iphoneProductsList.html";
	/**
	 * Request code for the details screen; onActivityResult acts only when it gets back this
	 * value, 1.
	 */
	private static int RETURN_CODE = 0x1;

	private String merchantId;
	private String merchantName;
	private String merchantImage;
	private List<Map<String, String>> productList;
	/**
	 * Built once in onCreate and reused by every request this instance sends.
	 */
	private Map<String, String> paramsMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String categoryId = getIntent().getExtras().getString("categoryId");
		merchantId = getIntent().getExtras().getString("merchantId");
		merchantName = getIntent().getExtras().getString("merchantName");
		merchantImage = getIntent().getExtras().getString("merchantImage");
		
		paramsMap = new HashMap<String, String>();
		paramsMap.put("categoryId", categoryId);
		paramsMap.put("merchantId", merchantId);
		
		handleActivityOnCreate();
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}
	
	private void handleActivityOnCreate() {
		new ProdcutAsyncTask(this, URL, false, true, "product", paramsMap, null).execute(null, null, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the details screen restarts this screen with a fresh intent and finishes
		// this one, so the list reloads.
		if (requestCode == RETURN_CODE) {
			final Intent intent = new Intent(this, ProductActivity.class);
			intent.putExtra("categoryId", getIntent().getExtras().getString("categoryId"));
			intent.putExtra("merchantId", getIntent().getExtras().getString("merchantId"));
			intent.putExtra("merchantName", getIntent().getExtras().getString("merchantName"));
			intent.putExtra("merchantImage", getIntent().getExtras().getString("merchantImage"));
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Back and outside touches don't dismiss the dialog. Its only button cancels it and finishes
	 * the screen, so an error leaves no list behind.
	 */
	private void showErrorAlert(int errorMessageResId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessageResId).setCancelable(false)
		.setNegativeButton(R.string.login_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final Map<?, ?> tmpProduct = (Map<?, ?>) getListView().getItemAtPosition(position);
		final String productId = tmpProduct.get("id").toString();
		final String productName = tmpProduct.get("name").toString();
    	// A product opens only when its available value is exactly "true" or its productType is
    	// "3". So a product with available "false" and productType "1" shows the out-of-stock
    	// toast instead.
    	if ((tmpProduct.get("available") != null 
    			&& tmpProduct.get("available").equals("true"))
    			|| tmpProduct.get("productType").toString().equals("3")){
    		final Intent intent = new Intent(this, ProductDetailsActivity.class);
    		intent.putExtra("productId",productId);
    		intent.putExtra("productName", productName);
            intent.putExtra("merchantId", merchantId);
            // The image extra is added only when the map has one, so the details screen may
            // receive none.
            if(tmpProduct.get("image") != null)
            	intent.putExtra("productImage", tmpProduct.get("image").toString());
    		startActivityForResult(intent, RETURN_CODE);
    	} else {
    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.product_buy_error_outofstock), Toast.LENGTH_LONG).show();
    	}
	}

	private class ProdcutAsyncTask extends CommonAsyncTask {
		public ProdcutAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			setTitle(merchantName);
			setContentView(R.layout.product_list);
			final ImageView merchantLogo = (ImageView) findViewById(R.id.product_merchantLogo);
        	updateMerchantLogo(merchantLogo, merchantImage);
			productList = getTags();
			// A reported error takes precedence over any returned list: the alert is shown and no
			// adapter is bound.
			final OnecardErrorEnum error = getError();
			if(error != null) {
				showErrorAlert(R.string.integration_product_notsellable);
			} else {
				final ProductAdapter productAdapter = new ProductAdapter(
						ProductActivity.this, productList, R.layout.product_row,
						new String[] { "id", "name", "price", "status" }, 
						new int[] { R.id.product_id, R.id.product_name, R.id.product_price, R.id.product_status });
			
				// Statuses are written after the adapter is built but before it is bound, and
				// SimpleAdapter reads the maps when rows are drawn, so the new values appear.
				// Available products get an empty status. The others get the out-of-stock text
				// unless productType is "3", in which case they keep whatever status the server
				// sent.
				for (Map<String, String> productMap : productList) {
					if (productMap.get("available") != null
							&& productMap.get("available").equals("true")) {
						productMap.put("status", "");
					} else if (!productMap.get("productType").toString().equals("3")) {
						productMap.put("status", getResources().getString(R.string.product_buy_error_outofstock));
					}
				}
				setListAdapter(productAdapter);
			}
		}
	}
	
	private class ProductAdapter extends SimpleAdapter {

		public ProductAdapter(Context context, List<Map<String, String>> products,
				int rowViewId, String[] from, int[] to) {
			super(context, products, rowViewId, from, to);
	    }
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = super.getView(position, convertView, parent);
			Map<String, String> tmpProduct = productList.get(position);
			ImageView productLogo = (ImageView) rowView.findViewById(R.id.product_icon_image);
			
			updateProductLogo(productLogo, tmpProduct.get("image"));
	        
	        // A single product keeps its layout's background, and rows are matched to the first
	        // and last by map equality.
	        if (productList.size() > 1) {
	        	if (tmpProduct.equals(productList.get(0))) {
					rowView.setBackgroundResource(R.drawable.list_selector_top);
				} else if (tmpProduct.equals(productList.get(productList.size() - 1))) {
					rowView.setBackgroundResource(R.drawable.list_selector_bottom);
				} else {
					rowView.setBackgroundResource(R.drawable.list_selector);
				}
	        }
	        return rowView;
	    }
	}
	
	private void updateMerchantLogo(ImageView merchantLogo, String Base64String) {
		try {
			final byte[] data = Base64.decode(Base64String, Base64.DEFAULT);
			if(data.length > 1) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDensity = DisplayMetrics.DENSITY_HIGH;
				// The bytes are decoded with inDensity set to high density (240 dpi), so the logo
				// is sized as a high-density image rather than at its raw pixel count.
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				Drawable d = new BitmapDrawable(getResources(), bitmap);
				merchantLogo.setImageDrawable(d);
			} else {
				// Zero or one decoded byte counts as no logo, and so does a thrown exception
				// below; both show the bundled merchant default.
				merchantLogo.setImageDrawable(getDrawableFromAsset("merchants/merchant-default.png"));
			}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		try {
				merchantLogo.setImageDrawable(getDrawableFromAsset("merchants/merchant-default.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}
    }
	
	private Drawable getDrawableFromAsset(String strName) throws IOException {
	    AssetManager assetManager = getAssets();
	    InputStream istr = assetManager.open(strName);
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inDensity = DisplayMetrics.DENSITY_HIGH;
	    // The asset is treated as 240 dpi and scaled to the screen density, so on a 480 dpi screen
	    // a 50-pixel image is drawn 100 pixels wide.
	    Drawable drawable = Drawable.createFromResourceStream(getResources(), null, istr, strName, opts);
	    istr.close();
	    return drawable;
	}
	
	private void updateProductLogo(ImageView productLogo, String Base64String) {
		try {
			// There is no length check here. Only a thrown exception, such as from a null or
			// malformed Base64 string, triggers the fallback, and the fallback uses the merchant
			// default asset for products too.
			final byte[] data = Base64.decode(Base64String, Base64.DEFAULT);
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			Drawable d = new BitmapDrawable(getResources(), bitmap);
			productLogo.setImageDrawable(d);
    	} catch (Exception e) {
    		e.printStackTrace();
    		try {
				productLogo.setImageDrawable(getDrawableFromAsset("merchants/merchant-default.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}
    }
}
