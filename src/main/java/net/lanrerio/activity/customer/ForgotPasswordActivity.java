package net.lanrerio.activity.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.SenstiveData;

/**
 * 
 * 
 * Activity to send forgot password request and takes the user name as a
 * parameter
 * 
 */
@SuppressWarnings("deprecation")
public class ForgotPasswordActivity extends CommonActivity implements SenstiveData {

    private final static String URL = "iphone/apiForgotPassword.html";

    private final static String SCREEN_NAME = "Forgot password screen";

    /** {@inheritDoc} */
    @Override
    public String[] getSenstiveParams() {
        // Must match the "username" key put into the parameter map in the send listener.
        return new String[] { "username" };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_forgot_password);
        setContentView(R.layout.forgot_password);

        Button sendButton = (Button) findViewById(R.id.forgot_password_send);

        sendButton.setOnClickListener(new OnSendButtonClickListner());
    }

    /** {@inheritDoc} */
    @Override
    protected String screenName() {
        return SCREEN_NAME;
    }

    /**
     * Used to show alerts
     * 
     * @param msgRid
     *            - the message Resource ID
     */
    private void showResultAlert(int msgRid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside it, only through its single negative
        // button.
        builder.setCancelable(false).setMessage(msgRid).setNegativeButton(R.string.login_button_cancel, null);

        builder.create().show();
    }

    /**
     * Class to listen to button click and to send the forgot password request
     * when send button is clicked
     */
    private class OnSendButtonClickListner implements View.OnClickListener {
        /** {@inheritDoc} */
        @Override
        public void onClick(View v) {
            Map<String, String> paramsMap = new HashMap<String, String>();

            EditText emailField = (EditText) findViewById(R.id.forgot_password_email);
            String email = emailField.getText().toString().trim();

            // Empty or whitespace-only input is ignored silently: no request is sent and no alert
            // is shown.
            if (!email.equals("")) {
                paramsMap.put("username", email);
                new ForgotPasswordAsyncTask(ForgotPasswordActivity.this, URL, false, true, null, paramsMap, null)
                        .execute(null, null, null);
            }
        }
    }

    /**
     * Class to execute forgot password request with the server, It extends
     * CommonAsyncTask to implement the functions doAfterRequestResult
     */
    private class ForgotPasswordAsyncTask extends CommonAsyncTask {

        public ForgotPasswordAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog,
                String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
            super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
        }

        /** {@inheritDoc} */
        @Override
        protected void doAfterRequestResult() {
            if (getError() == null)// result is ok, show success message
            {
                // Success and an unknown username show the same success message, so the screen
                // does not reveal whether the account exists.
                showResultAlert(R.string.forgot_password_success);
            } else if (getError() == OnecardErrorEnum.MISCELLENEOUS_USERNAME_NOT_EXIST) {
                showResultAlert(R.string.forgot_password_success);
            } else {
                showAlert(R.string.miscellaneous_error_unknown);
            }
        }

    }
}
