/*
 * Shows the signed-in customer's name, account number, balance and stars balance fetched from the
 * server. onCreate and every reload go through handleOnCreate, which starts ProfileAsyncTask, and
 * the layout and button listeners are set only when the response arrives. The buttons open
 * transactions, a password change for a result, or a logout confirmation that clears stored login
 * data and starts LogoutActivity.
 */
package net.lanrerio.activity.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.utils.CommonAsyncTask;

public class ProfileActivity extends CommonActivity {		

	private static final String SCREEN_NAME = "Profile screen";
	protected static String URL = "iphone/iphoneCheckBalance.html";
	private static final int CHANGE_PASSWORK_OK=3;
	
	/**
	 * Intent for LoginActivity, passed to each ProfileAsyncTask as its caller intent.
	 */
	protected Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = new Intent(this, LoginActivity.class);       
		handleOnCreate();	
	} 
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}
	
	protected void setLogoutClickListner(){
		Button logoutButton = (Button)findViewById(R.id.logout);		
		logoutButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showAlert();			
			}
		});
	}
	
	protected void setTransactionsClickListner(){
		Button transactionsButton = (Button)findViewById(R.id.transactions);		
		transactionsButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,TransactionsActivity.class);
				startActivity(intent);		
			}
		});
	}
	
	protected void setChangePasswordClickListener(){
		Button changePasswordButton = (Button)findViewById(R.id.change_password_button);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,ChangePasswordActivity.class);
				startActivityForResult(intent , CHANGE_PASSWORK_OK);				
			}
		});
	}
	
	/**
	 * Protected, so a subclass can change what the screen loads. It is also called again to
	 * refresh after a successful password change or any other OK result.
	 */
	protected void handleOnCreate(){
		new ProfileAsyncTask(this,URL,false,true,"user", null,intent ).execute(null,null,null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A password change is handled on its own: success shows a confirmation and reloads, while
		// any other result leaves the screen as it is.
		if(CHANGE_PASSWORK_OK == requestCode){
			if(resultCode == Activity.RESULT_OK){
				new AlertDialog.Builder(ProfileActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.confirm_success_change_password)
				.setPositiveButton(R.string.common_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).show();
				handleOnCreate();
			}
			return;
		}
		
		// For any other request code, a non-OK result closes this screen and OK reloads the
		// profile.
		if(resultCode!=Activity.RESULT_OK){		
			ProfileActivity.this.finish();
		}else{			
			handleOnCreate();		
		}		
	}
	
	private class ProfileAsyncTask extends CommonAsyncTask {

		public ProfileAsyncTask(Activity caller, String requestUrl,
				boolean isLoginActivity, boolean showProgress,
				String xmlTagSelector, Map<String, String> params,
				Intent requestCallerIntent) {
			super(caller, requestUrl, isLoginActivity, showProgress, xmlTagSelector, params,
					requestCallerIntent);
		}

		@Override
		protected void doAfterRequestResult() {			
			// The layout is replaced on every response without checking getError. The listener
			// setters can only find their buttons by id once this layout exists; called earlier,
			// findViewById would return null.
			setTitle(R.string.title_profile);				 
			setContentView(R.layout.profile);

			Map<String, String> userData = getFirstTag();
			populateViews(userData);
			setLogoutClickListner();
			setTransactionsClickListner();
			setChangePasswordClickListener();
		}
		
		private void populateViews(Map<String, String> userData){				
			// With no user tag, the views keep their layout defaults.
			if(userData!=null){
				TextView fullName = (TextView)findViewById(R.id.fullName);
				TextView currentBalance = (TextView)findViewById(R.id.currentBalance);
				TextView starsBalance = (TextView)findViewById(R.id.starsBalance);
				TextView accountNumber = (TextView)findViewById(R.id.accountNumber);
				
				fullName.setText(userData.get("fullName"));
				accountNumber.setText(userData.get("accountNumber"));
				currentBalance.setText(userData.get("balance"));
				starsBalance.setText(userData.get("starsBalance"));
			}
		}
		
	}
	
	private void showAlert(){			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.profile_logout_confirm)
		       .setCancelable(false)
		       .setPositiveButton(R.string.profile_logout, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        			// Only the password entry is blanked and the "loginPressedLas" time
		        			// reset to 0. The saved username stays, so the login screen still
		        			// prefills it, and this screen is not finished here.
		        			SharedPreferences prefs = ProfileActivity.this.getSharedPreferences("loginSharedPrefs",Context.MODE_PRIVATE);						
							SharedPreferences.Editor e = prefs.edit();
							e.putString("loginpasswordKey", "");
							e.putLong("loginPressedLas",0L);
							e.commit();
							Intent intent = new Intent(ProfileActivity.this, LogoutActivity.class);
							ProfileActivity.this.startActivity(intent);
		           }
		       }).setNegativeButton(R.string.login_button_cancel, null);
		builder.create().show();
	}
	
}
