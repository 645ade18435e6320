/*
 * Requests the transaction list from the server with the device time zone as a parameter and shows
 * it as a styled list. onCreate and a RESULT_OK activity result both run handleOnCreate, which
 * starts a TransactionsAsyncTask. Its doAfterRequestResult callback replaces the content view and
 * stores the returned tag maps in the transactions field. It then either reveals the empty-state
 * view or binds a TransactionAdapter, which reads that same field to pick each row's background
 * and to rewrite the description text.
 */
package net.lanrerio.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.lanrerio.R;
import net.lanrerio.activity.CommonListActivity;
import net.lanrerio.utils.CommonAsyncTask;

public class TransactionsActivity extends CommonListActivity {
	private static final String SCREEN_NAME = "Transaction log screen";
	private static final String URL = "iphone/iphoneTransactionsList.html";

	private List<Map<String, String>> transactions;

	/**
	 * Built once in onCreate and handed to every request as its login intent; each call to
	 * handleOnCreate overwrites its timeZone extra.
	 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = new Intent(this, LoginActivity.class);
		handleOnCreate();
	}

	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	private void handleOnCreate() {
		Map<String, String> params = new HashMap<String, String>();
		// The zone ID, such as "Europe/Paris", goes both into the request parameters and onto the
		// login intent.
		params.put("timeZone", TimeZone.getDefault().getID());
		intent.putExtra("timeZone", TimeZone.getDefault().getID());
		new TransactionsAsyncTask(this, URL, false, true, "transaction", params, intent).execute(null, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK closes the screen, while RESULT_OK repeats the whole
		// request.
		if (resultCode != Activity.RESULT_OK) {
			finish();
		} else {
			handleOnCreate();
		}
	}
	
	private class TransactionsAsyncTask extends CommonAsyncTask {
		public TransactionsAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
			super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			setTitle(R.string.title_transactions);
			setContentView(R.layout.transaction_list);
			
			transactions = getTags();
			// A null list and an empty list are treated the same, and no adapter is bound in
			// either case.
			if (transactions == null || transactions.isEmpty()) {
				findViewById(R.id.transaction_empty).setVisibility(View.VISIBLE);
			} else {
				setListAdapter(new TransactionAdapter(activity, transactions,
						R.layout.transaction_menu_item, new String[] { "description", "balance", "date", "amount"}, 
						new int[] { R.id.transaction_description, R.id.transaction_balance, R.id.transaction_date, R.id.transaction_amount}));
			}
		}
	}

	private class TransactionAdapter extends SimpleAdapter {
		LayoutInflater inflater = null;

		public TransactionAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// set style of the element & display descriptions defined in html tags
	        View rowView = super.getView(position, convertView, parent);
	        // Position 0 is tested first, so a one-row list gets the top background rather than
	        // the bottom one.
	        if (position == 0) {
				rowView.setBackgroundResource(R.drawable.list_row_top_bg);
			}else if(position == transactions.size()-1) {
				rowView.setBackgroundResource(R.drawable.list_row_bottom_bg);
			} else {
				rowView.setBackgroundResource(R.drawable.list_row_bg);
			}
	        
	        TextView descTextView = (TextView) rowView.findViewById(R.id.transaction_description);
	        // The description is read from the transactions field, not from the adapter's own
	        // data, so both must be the same list.
	        String desc = transactions.get(position).get("description");
	        desc = desc.replaceAll("<span dir='ltr'>", "");
	        desc = desc.replaceAll("</span>", "");
	        // A left-to-right mark (U+200E) is placed after each colon with a space, so "Fee:12"
	        // becomes "Fee: " followed by the mark and "12", keeping the value in left-to-right
	        // order.
	        desc = desc.replaceAll(":", ": \u200E");
	        descTextView.setText(desc);
	        return rowView;
	    }
	}
}
