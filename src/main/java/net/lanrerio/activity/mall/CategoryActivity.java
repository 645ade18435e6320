/*
 * Shows the mall's categories fetched from the server and opens the merchant screen for the tapped
 * one. onCreate starts a CategoryAsyncTask with no request parameters. Its callback stores the
 * returned maps in the static categoryList and binds a CategorySimpleAdapter, which reads that
 * field to choose each row's top, middle or bottom background. A click passes the row's id and
 * name to MerchantActivity as the categoryId and categoryName extras.
 */
package net.lanrerio.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonListActivity;
import net.lanrerio.utils.CommonAsyncTask;

public class CategoryActivity extends CommonListActivity {
	private static final String SCREEN_NAME = "Categories screen";
	private static final String URL = "iphone/iphoneCategoriesList.html";
	/**
	 * Static, so every instance of this screen shares it, and a newer load replaces what older
	 * adapters read.
	 */
	private static List<Map<String, String>> categoryList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CategoryAsyncTask(this, URL, false, true, "category", null, null).execute(null, null, null);
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item is the map bound at that position, so id and name are the server's values for
		// that row.
		Map<?, ?> tmpCategory = (Map<?, ?>) getListView().getItemAtPosition(position);
		String catId = tmpCategory.get("id").toString();
		String catName = tmpCategory.get("name").toString();
		Intent intent = new Intent(this, MerchantActivity.class);
		intent.putExtra("categoryId", catId);
		intent.putExtra("categoryName", catName);
		startActivity(intent);
	}
	
	private class CategoryAsyncTask extends CommonAsyncTask {
		public CategoryAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			setTitle(R.string.title_mall);
			setContentView(R.layout.common_list);
		
			categoryList = getTags();
			// A failed request gives no list; the screen shows an empty one.
			if (categoryList == null)
				categoryList = new ArrayList<Map<String, String>>();
			setListAdapter(new CategorySimpleAdapter(CategoryActivity.this, categoryList,
					R.layout.category_row, new String[] { "id", "name"}, 
					new int[] { R.id.list_id, R.id.list_name}));
		}
	}

	private class CategorySimpleAdapter extends SimpleAdapter {
		public CategorySimpleAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = super.getView(position, convertView, parent);
			// Rows are matched by map equality, not by position. A row whose map equals the first
			// one gets the top background, and for a one-row list that test wins over the bottom
			// one.
			if (categoryList.get(0).equals(categoryList.get(position))) {
				rowView.setBackgroundResource(R.drawable.list_selector_top);
			} else if (categoryList.get(categoryList.size() - 1).equals(categoryList.get(position))) {
				rowView.setBackgroundResource(R.drawable.list_selector_bottom);
			} else {
				rowView.setBackgroundResource(R.drawable.list_selector);
			}
			return rowView;
	   	}
	}
}
