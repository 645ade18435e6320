/*
 * Asks the user for a mobile number, checks its format locally and sends it to the location-change
 * verification endpoint. A clean response, or the server's REDIRECT_TO_VERFICATION_CODE error,
 * opens LocationChangeVerificationCodeActivity with request code AUTH_CODE_OK, forwarding the
 * username and password extras this activity was started with. When that screen returns RESULT_OK,
 * onActivityResult finishes this one with RESULT_OK through goBackToCallerActivity.
 * REDIRECT_TO_HOME finishes with RESULT_OK directly, and other server errors show a dialog and
 * keep the screen open.
 */
package net.lanrerio.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.SenstiveData;
import net.lanrerio.utils.ViewUtils;

@SuppressWarnings("deprecation")
public class LocationChangeMobileActivity extends CommonActivity implements SenstiveData {

    // ////Constants////////
    private final static String MOBILE_REGEX = "([0]{2}[1-9]{1}[0-9]{9,12})";
    public final static String URL = "iphone/apiLocationChangeVerificationForm.html";
    /**
     * Request code for the verification-code screen; onActivityResult reacts only to this code.
     */
    public final static int AUTH_CODE_OK = 1;
    private final static String SCREEN_NAME = "location changed mobile number screen";
    /**
     * MOBILE_REGEX accepts digits only: two leading zeros, one digit from 1 to 9, then 9 to 12
     * more digits, so 12 to 15 characters in all. A number starting with "+" or with a single 0
     * fails.
     */
    private final static Pattern MOBILE_PATTERN = Pattern.compile(MOBILE_REGEX);

    // UI elements
    private EditText mobileNum;

    /** {@inheritDoc} */
    @Override
    public String[] getSenstiveParams() {
        // Same key that mobileVerfiy puts into the request map.
        return new String[] { "mobileNum" };
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_otp);
        setContentView(R.layout.location_change_mobile_verification);

        Button submitButton = (Button) findViewById(R.id.submit);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        mobileNum = (EditText) findViewById(R.id.mobile_num);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToCallerActivity(false);
            }
        });

        submitButton.setOnClickListener(new OnMobileVerifyButtonClickListner());
    }

    /** {@inheritDoc} */
    @Override
    protected String screenName() {
        return SCREEN_NAME;
    }

    /**
     * If the launching intent carries a "goToActivity" class, that activity is started and this
     * one finishes without setting a result, so loggedIn is ignored on that path. Otherwise the
     * result is RESULT_OK when loggedIn is true and RESULT_CANCELED when false.
     */
    private void goBackToCallerActivity(boolean loggedIn) {
        int result = loggedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Object goToActivity = extras.get("goToActivity");
            if (goToActivity != null) {
                // if there is an activity to go to
                Intent intent = new Intent(this, (Class<?>) goToActivity);
                startActivity(intent);

                finish();
                return;
            }
        }

        Intent intent = new Intent();
        setResult(result, intent);
        finish();
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, such as the user backing out of the verification
        // screen, leaves this screen open for another attempt.
        if (requestCode == AUTH_CODE_OK && resultCode == Activity.RESULT_OK) {
            goBackToCallerActivity(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        goBackToCallerActivity(false);
    }

    private void mobileVerfiy() {

        String mobileNumber = mobileNum.getText().toString();

        // A blank or whitespace-only entry is rejected before the format check.
        if ((mobileNumber == null) || (mobileNumber.trim().equals(""))) {
            ViewUtils.showAlertDialog(R.string.error_mobile_number_required, this);
        } else {
            // The trimmed value is matched, as it is what gets sent.
            Matcher matcher = MOBILE_PATTERN.matcher(mobileNumber.trim());
            if (!matcher.matches()) {
                ViewUtils.showAlertDialog(R.string.errors_mask_mobile, this);
            } else {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("mobileNum", mobileNumber.trim());
                // The trimmed number is the only request parameter; the task is built with
                // isLoginActivity true and a progress dialog.
                new MobileNumberVerifyAsyncTask(LocationChangeMobileActivity.this, URL, true, true, null, paramsMap, null)
                        .execute(null, null, null);
            }
        }
    }

    /**
     * Class to listen to button click and call mobileVerfiy method when a
     * button is clicked
     */
    private class OnMobileVerifyButtonClickListner implements View.OnClickListener {

        /** {@inheritDoc} */
        @Override
        public void onClick(View v) {
            mobileVerfiy();
        }
    }

    /**
     * Class to send the mobile number verification request to the server, It
     * extends CommonAsyncTask to implement the functions doAfterRequestResult
     */
    private class MobileNumberVerifyAsyncTask extends CommonAsyncTask {

        public MobileNumberVerifyAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog,
                String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
            super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
        }

        /** {@inheritDoc} */
        @Override
        protected void doAfterRequestResult() {
            // No error and REDIRECT_TO_VERFICATION_CODE take the same path; the forwarded
            // credentials come from this activity's own launching intent, not from the server
            // response.
            if (getError() == null)// result is ok, go to the verification code screen
            {
                Intent intent = new Intent(LocationChangeMobileActivity.this, LocationChangeVerificationCodeActivity.class);
                intent.putExtra("username", getIntent().getStringExtra("username"));
                intent.putExtra("password", getIntent().getStringExtra("password"));
                startActivityForResult(intent, AUTH_CODE_OK);

            } else if (getError() == OnecardErrorEnum.EMPTY_MOBILE_NUMBER) {
                ViewUtils.showAlertDialog(R.string.error_mobile_number_required, LocationChangeMobileActivity.this);

            } else if (getError() == OnecardErrorEnum.MAX_VERFICATION_LIMIT) {
                ViewUtils.showAlertDialog(R.string.errors_verificationCode_sent_limit, LocationChangeMobileActivity.this);

            } else if (getError() == OnecardErrorEnum.MOBILE_BLACK_LISTED) {
                // A blacklisted number shows the same message as a local format failure.
                ViewUtils.showAlertDialog(R.string.errors_mask_mobile, LocationChangeMobileActivity.this);

            } else if (getError() == OnecardErrorEnum.INVALID_MOBILE_NUMBER) {
                ViewUtils.showAlertDialog(R.string.errors_incorrect_mobile, LocationChangeMobileActivity.this);

            } else if (getError() == OnecardErrorEnum.SECURITY_USER_NOT_AUTHORIZED) {
                ViewUtils.showAlertDialog(R.string.error_user_not_authorized, LocationChangeMobileActivity.this);

            } else if (getError() == OnecardErrorEnum.SECURITY_USER_NOT_AUTHENTICATED) {
                ViewUtils.showAlertDialog(R.string.login_error_invalidusernameorpassword, LocationChangeMobileActivity.this);

            } else if (getError() == OnecardErrorEnum.REDIRECT_TO_VERFICATION_CODE) {
                Intent intent = new Intent(LocationChangeMobileActivity.this, LocationChangeVerificationCodeActivity.class);
                intent.putExtra("username", getIntent().getStringExtra("username"));
                intent.putExtra("password", getIntent().getStringExtra("password"));
                startActivityForResult(intent, AUTH_CODE_OK);

            } else if (getError() == OnecardErrorEnum.REDIRECT_TO_HOME) {
                // REDIRECT_TO_HOME skips the verification step and returns RESULT_OK straight to
                // the caller, bypassing any "goToActivity" extra.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                setResult(Activity.RESULT_OK, intent);

                finish();
            } else {
                // Any error not matched above shows the generic unknown-error message.
                showAlert(R.string.miscellaneous_error_unknown);
            }
        }
    }
}
