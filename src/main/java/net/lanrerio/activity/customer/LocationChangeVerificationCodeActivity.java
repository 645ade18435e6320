/*
 * Collects the one-time code sent after a login from a changed location, posts it to the server
 * and, on success, marks the app logged in and saves login details to the "loginSharedPrefs"
 * store. The submit button runs codeVerify, which starts VerificationCodeAsyncTask, and its
 * doAfterRequestResult turns the outcome into an alert or a call to goBackToCallerActivity. The
 * resend button runs ResendCodeAsyncTask in the same way. Cancel, Back and a successful check all
 * leave through goBackToCallerActivity, which either opens the activity named in the
 * "goToActivity" extra or returns a result to the caller.
 */
package net.lanrerio.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.SenstiveData;
import net.lanrerio.utils.ViewUtils;

public class LocationChangeVerificationCodeActivity extends CommonActivity implements SenstiveData {
	
	private static final String SCREEN_NAME = "location changed verification code screen";
	public static final String VERIFICATION_CODE_URL = "iphone/apiLocationChangeEnterMobileCodeVerification.html";
	public static final String RESEND_CODE_URL = "iphone/apiResendIPLocationChangeActivationSMS.html";

	private EditText verificationCode;
	private SharedPreferences prefs;

	@Override
	public String[] getSenstiveParams() {
		// Holds the same key that codeVerify puts into the parameter map, so renaming one requires
		// renaming the other.
		return new String[]{"verificationCode"};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_otp);		
		setContentView(R.layout.location_change_verification_code);		
		
		Button submitButton = (Button)findViewById(R.id.submit);
		Button resendButton = (Button)findViewById(R.id.resendCode);
		Button cancelButton = (Button)findViewById(R.id.cancel);
		verificationCode = (EditText)findViewById(R.id.verify_code);
		// Opened here, but reopened with the same name and mode after a successful check.
		prefs = getApplicationContext().getSharedPreferences(
				"loginSharedPrefs", Context.MODE_PRIVATE);
		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				goBackToCallerActivity(false);
			}
		});		
		submitButton.setOnClickListener(new OnSubmitButtonClickListner());
		resendButton.setOnClickListener(new OnResendButtonClickListner());	
		
	}
	
	@Override
	protected String screenName() {
		return SCREEN_NAME;
	}
	
	/**
	 * When the launching intent carries a "goToActivity" extra, that activity is started and this
	 * one finishes without setting a result, so the loggedIn flag has no effect on that path.
	 * Otherwise the caller gets RESULT_OK or RESULT_CANCELED with an empty intent.
	 */
	private void goBackToCallerActivity(boolean loggedIn){
		Intent intent;
		int result; 
		
		if(loggedIn){
			result = RESULT_OK;
		}else{
			result = RESULT_CANCELED;
		}
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			Object goToActivity = extras.get("goToActivity");
			if(goToActivity!=null){
				// The extra must hold a Class object; any other type makes this cast throw
				// ClassCastException.
				Class<?> goToActivityClass = (Class<?>)goToActivity;
				intent = new Intent(this, goToActivityClass);
				startActivity(intent);
				finish();
				return;
			}			
		}
		
		intent = new Intent();		
		setResult(result, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		goBackToCallerActivity(false);
	}	
	
	private void codeVerify(){	
		String verificationCodeStr=verificationCode.getText().toString();
		// Blank or whitespace-only input shows the required-code alert and sends nothing;
		// otherwise the trimmed text is sent, e.g. " 1234 " goes as "1234".
		if(verificationCodeStr!=null && !verificationCodeStr.trim().equals("")){
			Map<String, String> paramsMap = new HashMap<String, String>();					
			paramsMap.put("verificationCode",verificationCodeStr.trim());
			// The three flags fill secured, isLoginActivity and showProgress in that order, and
			// "userData" selects the response tag read later by getFirstTag.
			new VerificationCodeAsyncTask(this,VERIFICATION_CODE_URL,true,true,true,"userData",paramsMap,null).execute(null,null,null);			

		}else{	
			ViewUtils.showAlertDialog(R.string.otp_error_required_code,this);
		}
	}
	
	private void resendCode(){		
		// No parameters and no tag selector are sent; the server decides the outcome, which
		// ResendCodeAsyncTask reads through getError.
		new ResendCodeAsyncTask(this,RESEND_CODE_URL,true,true,null,null,null).execute(null,null,null);		
	}

	private class VerificationCodeAsyncTask extends CommonAsyncTask{
		
		public VerificationCodeAsyncTask(Activity caller, String requestUrl, boolean secured, boolean isLoginActivity, boolean showProgress, String xmlTagSelector,  Map<String, String> params, Intent requestCallerIntent) {
			super(caller, requestUrl, isLoginActivity, showProgress, xmlTagSelector, params, requestCallerIntent);
		}

		@Override
		protected void doAfterRequestResult() {
			if(this.getError()==null){	
				Map<String, String> userData= getFirstTag();
				// A reseller account is refused with an alert and stays on this screen; a null tag
				// map skips the check and counts as success.
				if (userData != null) {
					String isReseller = userData.get("isReseller");				
					if (isReseller != null	&& isReseller.equalsIgnoreCase("true")) {
						showAlert(R.string.common_app_notAuthorized);
						return;
					}
				}	
				OnecardApplication.IS_LOGGEDIN = true;
				// finish does not stop this method, so the preference writes below still run after
				// the screen is closed.
				goBackToCallerActivity(true);
				prefs= getSharedPreferences("loginSharedPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor e = prefs.edit();
				// The username comes from this activity's launching intent, not from a field on
				// this screen; the stored password entry is dropped and the login time is recorded
				// in milliseconds.
				e.putString("loginUserNameKey", getIntent().getStringExtra("username"));
				e.remove("loginpasswordKey");
				e.putLong("loginLastLogin", System.currentTimeMillis());		
				if(userData!=null){
					e.putString("loginFullNameKey", userData.get("fullName"));	
					e.putString("isTestKey", userData.get("isTest"));					
					e.putString("isSubReseller", userData .get("isSubReseller"));	
				}
				// commit writes synchronously. The three user fields are stored only when the
				// response had a user tag, so older values otherwise stay.
				e.commit();
				

			}else if(this.getError()==OnecardErrorEnum.SECURITY_MISSING_OTP_REQUIERED){
				ViewUtils.showAlertDialog(R.string.otp_error_missing_code,LocationChangeVerificationCodeActivity.this);
			
			} else if(this.getError()==OnecardErrorEnum.SECURITY_OTP_REQUIERED){
				showAlert(R.string.otp_error_required_code);   
			
			} else if(this.getError()==OnecardErrorEnum.SECURITY_INVALID_OTP_CODE){
				ViewUtils.showAlertDialog(R.string.otp_error_invalid_code,LocationChangeVerificationCodeActivity.this);
			
			} else if(this.getError()==OnecardErrorEnum.SECURITY_USER_NOT_AUTHORIZED){	
				ViewUtils.showAlertDialog(R.string.error_user_not_authorized,LocationChangeVerificationCodeActivity.this);
			
			}else if(this.getError()==OnecardErrorEnum.SECURITY_USER_NOT_AUTHENTICATED){
				ViewUtils.showAlertDialog(R.string.login_error_invalidusernameorpassword,LocationChangeVerificationCodeActivity.this);
			
			}else if(this.getError()==OnecardErrorEnum.INVALID_CODE){
				ViewUtils.showAlertDialog(R.string.otp_error_invalid_code,LocationChangeVerificationCodeActivity.this);
				
			}else{
				showAlert(R.string.miscellaneous_error_unknown);   
			}		
		}
	}
	
	private class ResendCodeAsyncTask extends CommonAsyncTask{
		
		public ResendCodeAsyncTask(Activity caller, String requestUrl, boolean isLoginActivity, boolean showProgress, String xmlTagSelector,  Map<String, String> params, Intent requestCallerIntent) {
			super(caller, requestUrl, isLoginActivity, showProgress, xmlTagSelector, params, requestCallerIntent);
		}
		
		@Override
		protected void doAfterRequestResult() {
			// Here getError carries the outcome even on success: RESEND_CODE is the success
			// signal, and both MAX_VERFICATION_LIMIT and HIDE_RESEND_BUTTON show the same
			// sent-limit message.
			if(this.getError()==OnecardErrorEnum.RESEND_CODE){				
				ViewUtils.showAlertDialog(R.string.otp_button_resend_success,LocationChangeVerificationCodeActivity.this);				
			}else if (this.getError()==OnecardErrorEnum.MAX_VERFICATION_LIMIT){							
				ViewUtils.showAlertDialog(R.string.errors_verificationCode_sent_limit,LocationChangeVerificationCodeActivity.this);
			}else if (this.getError()==OnecardErrorEnum.HIDE_RESEND_BUTTON){
				ViewUtils.showAlertDialog(R.string.errors_verificationCode_sent_limit,LocationChangeVerificationCodeActivity.this);
			}else if (this.getError()==OnecardErrorEnum.SMS_TIME_LIMIT){
				ViewUtils.showAlertDialog(R.string.errors_verificationCode_time_limit,LocationChangeVerificationCodeActivity.this);
			}else if(this.getError()==OnecardErrorEnum.REDIRECT_TO_HOME){
				Intent intent = new Intent();		
				setResult(RESULT_OK, intent);
				finish();			
			}else{
				showAlert(R.string.miscellaneous_error_unknown);			
			}				

		}
	}
	
	private class OnSubmitButtonClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			codeVerify();			
		}
	}
	
	private class OnResendButtonClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resendCode();			
		}
	}


}
