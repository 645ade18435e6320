/*
 * Lists the merchants of one category with their logos and opens the product screen for the tapped
 * merchant. onCreate reads the categoryId and categoryName extras and sends categoryId as the
 * request parameter. The MerchantAsyncTask callback titles the screen with the category name,
 * stores the returned maps in merchantList and binds a MerchantAdapter. That adapter reads
 * merchantList to decode each row's Base64 logo through updateMerchantLogo and to choose the row
 * background. A click forwards the category id together with the merchant's id, name and Base64
 * image string to ProductActivity.
 */
package net.lanrerio.activity.mall;

import android.app.Activity;
import android.content.Context;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonListActivity;
import net.lanrerio.utils.CommonAsyncTask;

public class MerchantActivity extends CommonListActivity {
	private static final String SCREEN_NAME = "Merchants screen";
	private static final String URL = "iphone/iphoneMerchantsList.html";

	private String categoryId;
	private String categoryName;
	private List<Map<String, String>> merchantList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> params = new HashMap<String, String>();
		// Both extras are put by CategoryActivity's click handler; categoryId is kept so it can be
		// forwarded to the product screen.
		categoryId = getIntent().getExtras().getString("categoryId");
		categoryName = getIntent().getExtras().getString("categoryName");
		params.put("categoryId", categoryId);
		new MerchantAsyncTask(this, URL, false, true, "merchant", params, null).execute(null, null, null);
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map<?, ?> tmpMerchant = (Map<?, ?>) getListView().getItemAtPosition(position);
		String merchantId = tmpMerchant.get("id").toString();
		String merchantName = tmpMerchant.get("name").toString();
		
		final Intent intent = new Intent(this, ProductActivity.class);
		intent.putExtra("categoryId", this.categoryId);
		intent.putExtra("merchantId", merchantId);
		intent.putExtra("merchantName", merchantName);
        // The logo is passed as its Base64 text, and the product screen decodes it again for its
        // header.
        intent.putExtra("merchantImage", tmpMerchant.get("image").toString());
		
		startActivity(intent);
	}

	private class MerchantAsyncTask extends CommonAsyncTask {
		public MerchantAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			setTitle(categoryName);
			setContentView(R.layout.common_list);
			merchantList = getTags();
			// A failed request gives no list; the screen shows an empty one.
			if (merchantList == null)
				merchantList = new ArrayList<Map<String, String>>();
			final MerchantAdapter merchantAdapter = new MerchantAdapter(MerchantActivity.this, merchantList,
					R.layout.merchant_row, new String[] { "id", "name"},
					new int[] { R.id.list_id, R.id.list_name });
			setListAdapter(merchantAdapter);
		}
	}
	
	private class MerchantAdapter extends SimpleAdapter {
		public MerchantAdapter(Context context, List<Map<String, String>> merchants,
				int rowViewId, String[] from, int[] to) {
			super(context, merchants, rowViewId, from, to);
	    }
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = super.getView(position, convertView, parent);
			Map<String, String> tmpMerchant = merchantList.get(position);
			ImageView merchantLogo = (ImageView) rowView.findViewById(R.id.list_icon_image);
			
	        updateMerchantLogo(merchantLogo, tmpMerchant.get("image"));
	        // With a single merchant no background is set, so the row keeps what its layout gives
	        // it. With two or more, maps are matched by equality against the first and the last.
	        if (merchantList.size() > 1) {
				if (merchantList.get(position).equals(merchantList.get(0))) {
					rowView.setBackgroundResource(R.drawable.list_selector_top);
				} else if (merchantList.get(position).equals(merchantList.get(merchantList.size()-1))) {
					rowView.setBackgroundResource(R.drawable.list_selector_bottom);
				} else {
					rowView.setBackgroundResource(R.drawable.list_selector);
				}
	        }
	        return rowView;
	    }
	}
	
	// decodes the Base64 logo, falling back to the default asset when empty or invalid
	private void updateMerchantLogo(ImageView merchantLogo, String Base64String) {
		try {
			final byte[] data = Base64.decode(Base64String, Base64.DEFAULT);
			// A decoded array of zero or one byte counts as no logo and shows the bundled default
			// instead.
			if(data.length > 1) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				final Drawable d = new BitmapDrawable(getResources(), bitmap);
				merchantLogo.setImageDrawable(d);
			} else {
				merchantLogo.setImageDrawable(getDrawableFromAsset("merchants/merchant-default.png"));
			}
    		
    	} catch (Exception e) {
    		// A null or malformed Base64 string throws and lands here, and it also gets the
    		// default. If the asset itself can't be opened, the ImageView is left unchanged.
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
	    // Marks the asset as drawn for high density (240 dpi), so it is scaled to the screen's
	    // density, for example doubled in size on a 480 dpi screen.
	    opts.inDensity = DisplayMetrics.DENSITY_HIGH;
	    Drawable drawable = Drawable.createFromResourceStream(getResources(), null, istr, strName, opts);
	    istr.close();
	    return drawable;
	}
}
