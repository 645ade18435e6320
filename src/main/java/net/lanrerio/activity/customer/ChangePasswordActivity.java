/*
 * Lets the user replace their password. onCreate binds the three password fields and two buttons,
 * and a tap on submit runs changePassword, which checks the fields locally before anything is
 * sent. Only input that is non-blank, matches PASSWORD_PATTERN and has equal new and confirmation
 * values is sent, both as plain map entries and as an encrypted, URL-encoded form string under
 * "data". The server's answer arrives in ChangePasswordAsyncTask.doAfterRequestResult, which
 * either returns RESULT_OK to the caller or shows an error dialog and keeps the screen open.
 * Cancel and back both leave through goBackToCallerActivity.
 */
package net.lanrerio.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanrerio.R;
import net.lanrerio.activity.CommonActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;
import net.lanrerio.utils.CommonAsyncTask;
import net.lanrerio.utils.SenstiveData;
import net.lanrerio.utils.Utilities;
import net.lanrerio.utils.ViewUtils;

/**
 * 
 * 
 * Activity to change the user's password
 * 
 */
@SuppressWarnings("deprecation")
public class ChangePasswordActivity extends CommonActivity implements SenstiveData {
    /**
     * Requires at least one digit, at least one uppercase letter, no whitespace anywhere and a
     * length of eight or more. For example "Secret12" matches, "secret12" fails for lack of an
     * uppercase letter and "Secret 12" fails on the space.
     */
    private final static String PASSWORD_REGEX = "(?=.*\\d)(?=.*[a-z]{0,})(?=.*[A-Z])(?!.*\\s).{8,}";

    private final static String SCREEN_NAME = "One time passowrd screen";
    private final static Pattern PASSWORD_PATTERN = Pattern.compile(PASSWORD_REGEX);

    public final static String URL = "iphone//iphoneChangePassword.html";

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    /**
     * Text of the dialog shown when the new password fails the pattern; it is filled only in
     * onCreate, so changePassword relies on onCreate having run and nothing else should append to
     * it or the rules would repeat.
     */
    private StringBuilder passwordValidtion = new StringBuilder();

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_change_password);

        setContentView(R.layout.change_password);

        Button submitButton = (Button) findViewById(R.id.submit);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        oldPassword = (EditText) findViewById(R.id.old_password_edit_text);
        newPassword = (EditText) findViewById(R.id.new_password_edit_text);
        confirmPassword = (EditText) findViewById(R.id.confirm_password_edit_text);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToCallerActivity(false);
            }
        });

        submitButton.setOnClickListener(new OnSubmitButtonClickListner());

        // Joins six string resources with newlines so the full rule list appears in one dialog
        // without being rebuilt on each failed attempt.
        passwordValidtion.append(getString(R.string.change_password_validation));
        passwordValidtion.append("\n");
        passwordValidtion.append(getString(R.string.change_password_validation_def1));
        passwordValidtion.append("\n");
        passwordValidtion.append(getString(R.string.change_password_validation_def2));
        passwordValidtion.append("\n");
        passwordValidtion.append(getString(R.string.change_password_validation_def3));
        passwordValidtion.append("\n");
        passwordValidtion.append(getString(R.string.change_password_validation_def4));
        passwordValidtion.append("\n");
        passwordValidtion.append(getString(R.string.change_password_validation_def5));
    }

    /** {@inheritDoc} */
    @Override
    public String[] getSenstiveParams() {
        // These are the same keys changePassword puts into the request map in plain text; the
        // encrypted "data" entry is not among them.
        return new String[] { "oldPassword", "newPassword", "confirmPassword" };
    }

    /** {@inheritDoc} */
    @Override
    protected String screenName() {
        return SCREEN_NAME;
    }

    /**
     * loggedIn only picks the result code on the path with no extras. If the launching intent has
     * extras with a "goToActivity" class, that activity is started; if it has extras without that
     * key, no result is set and the caller gets the default RESULT_CANCELED. Every path ends in
     * finish(), and both callers in this class pass false.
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
            }
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            setResult(result, intent);
        }
        finish();
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        goBackToCallerActivity(false);
    }

    private void changePassword() {
        String oldPasswordStr = oldPassword.getText().toString();
        String newPasswordStr = newPassword.getText().toString();
        String confirmPasswordStr = confirmPassword.getText().toString();
        // Blank or whitespace-only input in any field stops here with one generic dialog, before
        // the pattern is tested.
        if ((oldPasswordStr == null) || (oldPasswordStr.trim().equals("")) || (newPasswordStr == null)
                || (newPasswordStr.trim().equals("")) || (confirmPasswordStr == null)
                || (confirmPasswordStr.trim().equals(""))) {

            ViewUtils.showAlertDialog(R.string.change_password_required_data, this);
        } else {
            // The untrimmed text is matched; since the pattern rejects any whitespace, a new
            // password that passes has nothing to trim, and the confirmation is the same once it
            // equals it.
            Matcher matcher = PASSWORD_PATTERN.matcher(newPasswordStr);
            if (!matcher.matches()) {
                ViewUtils.showAlertDialog(passwordValidtion.toString(), this);
            } else if (!newPasswordStr.equals(confirmPasswordStr)) {
                ViewUtils.showAlertDialog(R.string.error_changePassword_confirmPassword, this);
            } else {

                // The map carries the plain trimmed values plus "data"; all four entries go to the
                // task as request parameters.
                Map<String, String> paramsMap = new HashMap<String, String>();

                paramsMap.put("oldPassword", oldPasswordStr.trim());
                paramsMap.put("newPassword", newPasswordStr.trim());
                paramsMap.put("confirmPassword", confirmPasswordStr.trim());
                // Builds a form-encoded string such as oldPassword=a%26b&newPassword=...; each
                // value is encoded first so an '&' or '=' inside a password cannot split the
                // fields.
                StringBuilder data = new StringBuilder();
                try {
                    data.append("oldPassword=").append(URLEncoder.encode(oldPasswordStr.trim(), "UTF-8")).append("&");
                    data.append("newPassword=").append(URLEncoder.encode(newPasswordStr.trim(), "UTF-8")).append("&");
                    data.append("confirmPassword=").append(URLEncoder.encode(confirmPasswordStr.trim(), "UTF-8"));

                    PublicKey publicKey = Utilities.getPublicKey(this);
                    // The ciphertext from encryptText is URL-encoded again so it travels as a
                    // single parameter value.
                    paramsMap.put("data", URLEncoder.encode(Utilities.encryptText(data.toString(), publicKey), "UTF-8"));
                } catch (Exception e) {
                    // A failure while encoding, loading the key or encrypting shows the
                    // unknown-error dialog and returns, so no request is sent.
                    e.printStackTrace();
                    ViewUtils.showAlertDialog(R.string.miscellaneous_error_unknown, this);
                    return;
                }

                // Arguments follow the CommonAsyncTask constructor in order: URL, isLoginActivity
                // true, progress dialog shown, no tag to extract, paramsMap, no login intent.
                new ChangePasswordAsyncTask(this, URL, true, true, null, paramsMap, null).execute(null, null, null);
            }
        }
    }

    /**
     * Class to listen to button click and call changePassword method when a
     * button is clicked
     */
    private class OnSubmitButtonClickListner implements View.OnClickListener {

        /** {@inheritDoc} */
        @Override
        public void onClick(View v) {
            changePassword();
        }
    }

    /**
     * Class to change password request with the server, It extends
     * CommonAsyncTask to implement the functions doAfterRequestResult
     */
    private class ChangePasswordAsyncTask extends CommonAsyncTask {

        public ChangePasswordAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog,
                String tagToExtract, Map<String, String> requestParams, Intent loginIntent) {
            super(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent);
        }

        @Override
        protected void doAfterRequestResult() {
            // Success returns RESULT_OK straight to the caller and finishes; this path never looks
            // at the "goToActivity" extra.
            if (getError() == null) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                setResult(Activity.RESULT_OK, intent);

                finish();
            } else if (getError() == OnecardErrorEnum.NEW_PASSWORD_SAME_OLD_PASSWORD) {
                ViewUtils.showAlertDialog(R.string.error_new_password_same_to_old_password, ChangePasswordActivity.this);

            } else if (getError() == OnecardErrorEnum.NEW_PASSWORD_NOT_MATCH_CONFIRM_PASSWORD) {
                ViewUtils.showAlertDialog(R.string.error_changePassword_confirmPassword, ChangePasswordActivity.this);
            } else if (getError() == OnecardErrorEnum.INVALID_PASSWORD) {
                // INVALID_PASSWORD and WRONG_PASSWORD show the same wrong-password message; every
                // error branch leaves the activity open so the user can try again.
                ViewUtils.showAlertDialog(R.string.error_password_wrong, ChangePasswordActivity.this);
            } else if (getError() == OnecardErrorEnum.CHANGE_PASSWORD_WARNING) {
                ViewUtils.showAlertDialog(R.string.error_changePassword_warning, ChangePasswordActivity.this);
            } else if (getError() == OnecardErrorEnum.WRONG_PASSWORD) {
                ViewUtils.showAlertDialog(R.string.error_password_wrong, ChangePasswordActivity.this);
            } else {
                // Errors not matched above fall back to showAlert with the unknown-error text.
                showAlert(R.string.miscellaneous_error_unknown);
            }
        }
    }
}
