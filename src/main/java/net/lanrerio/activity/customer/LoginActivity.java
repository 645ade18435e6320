/*
 * Signs a customer in: the typed username and password, with a hashed device id, are encrypted
 * into one "data" parameter and posted by LoginAsyncTask. On success it sets
 * OnecardApplication.IS_LOGGEDIN, saves login details to "loginSharedPrefs" and leaves via
 * goBackToCallerActivity with RESULT_OK. A location-change error instead opens
 * LocationChangeMobileActivity for a result, and onActivityResult completes the login when that
 * flow returns RESULT_OK. Other failures show alerts and keep the user on this screen.
 */
package net.lanrerio.activity.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.SenstiveData;
import net.lanrerio.utils.Utilities;

public class LoginActivity extends CommonActivity implements SenstiveData {

	private static final String SCREEN_NAME = "Login screen";
	private static final String URL = "iphone/iphoneUserLogin.html";
	/**
	 * Request code for the location-change flow started by LoginAsyncTask; onActivityResult
	 * matches on it.
	 */
	public static final int MOBILE_VERIFY_OK=3;

	private EditText userNameET;
	private EditText passwordET;
	private SharedPreferences prefs;
	private Intent locationChangeIntent;

	@Override
	public String[] getSenstiveParams() {
		// Names the same keys as the fields of the encoded payload built in
		// OnLoginButtonClickListner.
		return new String[]{"password","username"};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_login);
		setContentView(R.layout.login);
		
	
		Button loginButton = (Button)findViewById(R.id.login_submit);
		Button cancelButton = (Button)findViewById(R.id.login_cancel);
		userNameET = (EditText)findViewById(R.id.login_email);
		passwordET = (EditText)findViewById(R.id.login_password);
		
		prefs = getApplicationContext().getSharedPreferences("loginSharedPrefs", Context.MODE_PRIVATE);
		// Prefills the username saved after the last successful login; it is empty on first use.
		String username = prefs.getString("loginUserNameKey", "");
		userNameET.setText(username);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				goBackToCallerActivity(false);
			}
		});
		
		loginButton.setOnClickListener(new OnLoginButtonClickListner());
		
		TextView registerLink = (TextView)findViewById(R.id.login_register);
		registerLink.setOnClickListener(new RegisterOnClickListener());
		
		TextView forgotPasswordLink = (TextView)findViewById(R.id.login_forgotPassword);
		forgotPasswordLink.setOnClickListener(new ForgotPasswordOnClickListner());
		// Built once here and reused, so extras put on it by a later attempt overwrite the earlier
		// ones.
		locationChangeIntent= new Intent(this, LocationChangeMobileActivity.class);  		
	
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}	
	
	@Override
	public void onBackPressed() {
		goBackToCallerActivity(false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Any other request code or result, such as the flow being cancelled, is ignored and the
		// login form stays open.
		if(requestCode==MOBILE_VERIFY_OK && resultCode==Activity.RESULT_OK){
			goBackToCallerActivity(true);
		}
	}
	
	private class RegisterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
			startActivity(intent);
		}
	}
	
	private class ForgotPasswordOnClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
			startActivity(intent);
		}
	}
	
	private class OnLoginButtonClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			EditText usernameField = (EditText)findViewById(R.id.login_email);
			EditText passwordField = (EditText)findViewById(R.id.login_password);
			String username = usernameField.getText().toString();
			String password = passwordField.getText().toString();
			// The device id is hashed with Utilities.md5 before it is added to the payload.
			String deviceId = Utilities.md5(Utilities.getDeviceId(LoginActivity.this));
			StringBuilder data = new StringBuilder();
			// credentials and device id are encrypted with the public key and sent as a single parameter
			try {
				// Each value is URL-encoded before joining, so a username like "a b&c" becomes
				// "a+b%26c" and cannot break the key=value&... layout. The encrypted result is
				// URL-encoded again for transport.
				data.append("username=").append(URLEncoder.encode(username,"UTF-8")).append("&");
				data.append("password=").append(URLEncoder.encode(password, "UTF-8")).append("&");
				data.append("deviceId=").append(URLEncoder.encode(deviceId, "UTF-8"));
				PublicKey publicKey = Utilities.getPublicKey(LoginActivity.this);
				paramsMap.put("data", URLEncoder.encode(Utilities.encryptText(data.toString(), publicKey), "UTF-8") );
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// The payload is built before this check. With an empty username or password nothing
			// is sent and no message appears.
			if(!username.equals("") && !password.equals("")){				
				new LoginAsyncTask(LoginActivity.this,URL,true,true,"userData",paramsMap,null).execute(null,null,null);			
			}
		}		
	}
	
	private void goBackToCallerActivity(boolean loggedIn){
		Intent intent;
		int result; 
		
		if(loggedIn){
			result = RESULT_OK;
		}else{
			result = RESULT_CANCELED;
		}
		
		Bundle extras = getIntent().getExtras();
		// Unlike the verification screen, finish runs on both paths here, and the returned intent
		// carries FLAG_ACTIVITY_NO_HISTORY.
		if(extras!=null && extras.get("goToActivity")!=null){
			Object goToActivity = extras.get("goToActivity");
			if(goToActivity!=null){
				// The extra must be a Class object, or the cast throws ClassCastException.
				Class<?> goToActivityClass = (Class<?>)goToActivity;
				intent = new Intent(this, goToActivityClass);
				startActivity(intent);
			}			
		}else{			
			intent = new Intent();		
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			setResult(result, intent);
		}
		finish();
	}

	private class LoginAsyncTask extends CommonAsyncTask{
		
		public LoginAsyncTask(Activity caller, String requestUrl, boolean isLoginActivity, boolean showProgress, String xmlTagSelector,  Map<String, String> params, Intent requestCallerIntent) {
			super(caller, requestUrl, isLoginActivity, showProgress, xmlTagSelector, params, requestCallerIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			if(this.getError()==null){				
				Map<String, String> userData = getFirstTag();
				if (userData != null) {
					String isReseller = userData
							.get("isReseller");					
					if (isReseller != null
							&& isReseller
									.equalsIgnoreCase("true")) {
						// A reseller account gets the same invalid-credentials message as a wrong
						// password.
						showAlert(R.string.login_error_invalidusernameorpassword);
						return;
					}
				}
				OnecardApplication.IS_LOGGEDIN = true;				
				// finish does not end this method, so the preferences below are still written. The
				// username saved is the one currently in the field.
				goBackToCallerActivity(true);
				prefs= getSharedPreferences("loginSharedPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = prefs.edit();
				e.putString("loginUserNameKey", userNameET.getText().toString());
				// Any stored password entry is dropped, and the login time is saved in
				// milliseconds.
				e.remove("loginpasswordKey");
				e.putLong("loginLastLogin", System.currentTimeMillis());	
				if(userData!=null){
					e.putString("loginFullNameKey", userData.get("fullName"));
					e.putString("isTestKey", userData.get("isTest"));
				}
				e.commit();
			}else if(this.getError()==OnecardErrorEnum.SECURITY_USER_NEED_TO_COMPLETE_PROFILE ){
				showCompleteProfileAlert();
			}else if (this.getError()==OnecardErrorEnum.SECURITY_IP_LOCATION_CHANGE ){
				// The entered credentials go as extras to the location-change screen, whose
				// outcome arrives in onActivityResult under MOBILE_VERIFY_OK.
				locationChangeIntent.putExtra("username",userNameET.getText().toString());
				locationChangeIntent.putExtra("password",passwordET.getText().toString());
				startActivityForResult(locationChangeIntent,MOBILE_VERIFY_OK);	
			} else {
				showAlert(R.string.login_error_invalidusernameorpassword);				
			}
		}
	}
	
	/**
	 * The dialog cannot be dismissed with Back. Its positive button opens the web profile page in
	 * a browser, built as ONECARD_URL +
	 * "/customer/completeProfile.html?callerType=1&siteLanguage=" + APP_LANGUAGE. Cancel just
	 * closes the dialog and leaves the login form open.
	 */
	private void showCompleteProfileAlert(){				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
				.setMessage(R.string.login_error_complete_profile)
				.setNegativeButton(R.string.login_button_cancel, null)
				.setPositiveButton(R.string.login_error_complete_profile_go,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {					
								String url = OnecardApplication.ONECARD_URL
										+ "/" + "customer"
										+ "/" + "completeProfile.html"
										+ "?callerType=1&siteLanguage="
										+ OnecardApplication.APP_LANGUAGE;
								Intent completePrfileIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(completePrfileIntent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();		
	}
}
