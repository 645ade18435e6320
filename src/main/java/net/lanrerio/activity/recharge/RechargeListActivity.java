/*
 * Shows a two-row menu of recharge methods and sends a logged-in user to the screen for the chosen
 * one. onCreate builds each row as a map with "id" and "name" keys, stores the rows in the static
 * rechargeList, and hands them to RechargeSimpleAdapter, which reads that same list to pick each
 * row's background. A tap first checks OnecardApplication.IS_LOGGEDIN: without it, the tap starts
 * LoginActivity; with it, the row's "id" chooses BankTransferActivity ("1") or
 * RechargingPrepaidActivity ("2"), passing id and name as extras.
 */
package net.lanrerio.activity.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonListActivity;
import net.lanrerio.activity.customer.LoginActivity;

public class RechargeListActivity extends CommonListActivity {
	private static final String SCREEN_NAME = "Recharge list screen";
	private static final int LOGIN_REQUEST_CODE = 0;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
	 * fresh two-row list, and the adapter always reads whichever list is current.
	 */
	private static List<Map<String, String>> rechargeList;
	
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setTitle(R.string.title_recharge);
	    setContentView(R.layout.common_list);
	    
	    // The "id" values are compared as strings in onListItemClick, so changing them here means
	    // changing those checks too.
	    Map<String, String> rechargeBankTransferMap = new HashMap<String, String>();
	    rechargeBankTransferMap.put("id", "1");
	    rechargeBankTransferMap.put("name", getString(R.string.recharge__method_bank_transfer));

	    Map<String, String> rechargePrepaidCardMap = new HashMap<String, String>();
	    rechargePrepaidCardMap.put("id", "2");
	    rechargePrepaidCardMap.put("name", getString(R.string.recharge_prepaid_title) );
	    
	    rechargeList = new ArrayList<Map<String,String>>();
	    rechargeList.add(rechargeBankTransferMap);
	    rechargeList.add(rechargePrepaidCardMap);
	    
	    // The from and to arrays pair up by index: "id" goes into R.id.list_id and "name" into
	    // R.id.list_name of each recharge_row view.
	    setListAdapter(new RechargeSimpleAdapter(
	    		this, 
	    		rechargeList,
	    		R.layout.recharge_row,
	    		new String[] { "id", "name" },
	    		new int[] {R.id.list_id, R.id.list_name}
		));
	    
	    // Built once and reused for every tap made while logged out.
	    intent = new Intent(this, LoginActivity.class);
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (!OnecardApplication.IS_LOGGEDIN) {
			// The tapped position is not stored, so after logging in the user has to tap the row
			// again.
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} else {
			// getItemAtPosition returns one of the rechargeList maps; lookups with the String keys
			// "id" and "name" still work after this unchecked cast.
			@SuppressWarnings("unchecked")
			Map<CharSequence, CharSequence> tmpCategory = (Map<CharSequence, CharSequence>)
																	getListView().getItemAtPosition(position);
			String rechargeId = tmpCategory.get("id").toString();
			String rechargeName = tmpCategory.get("name").toString();
			// Any id other than "1" or "2" falls through both checks and the tap does nothing.
			if (rechargeId.equals("1")) {
				Intent intent = new Intent(this, BankTransferActivity.class);
				intent.putExtra("rechargeId", rechargeId);
				intent.putExtra("rechargeName", rechargeName);
				startActivity(intent);
			} else if(rechargeId.equals("2")) {
				Intent intent = new Intent(this, RechargingPrepaidActivity.class);
				intent.putExtra("rechargeId", rechargeId);
				intent.putExtra("rechargeName", rechargeName);
				startActivity(intent);
			}			
		}
	}
	
	/*******************************************************************
	 *   H E L P E R S
	 ******************************************************************/
    private class RechargeSimpleAdapter extends SimpleAdapter {
        
        public RechargeSimpleAdapter(
        		Context context, 
        		List<Map<String, String>> data, 
        		int resource, 
        		String[] from, 
        		int[] to) {
            super(context, data, resource,
                  from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);
            // Rows are matched by map content, not position: row 0 gets the top selector and the
            // last row the bottom one, so with the two rows here no row uses the plain selector,
            // and a one-row list takes only the top branch.
            if (rechargeList.get(0).equals(rechargeList.get(position))) {
            	rowView.setBackgroundResource(R.drawable.list_selector_top);
            } else if (rechargeList.get(rechargeList.size()-1).equals(rechargeList.get(position))) {
            	rowView.setBackgroundResource(R.drawable.list_selector_bottom);
            	
            } else {
            	rowView.setBackgroundResource(R.drawable.list_selector);
            }
            return rowView;
        }
    }
}
