/*
 * Runs one request to the server off the main thread and turns the XML reply into either an error
 * code or a list of tag maps for a subclass to read in doAfterRequestResult. onPreExecute may show
 * a cancellable progress dialog; doInBackground checks login state, sends the request and parses
 * the reply; onPostExecute decides whether to call the subclass callback, dismisses the dialog
 * and, after any failure reported through the handler, returns to the home screen. Results and the
 * error stay in fields read through getTags, getFirstTag and getError.
 */
package net.lanrerio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.others.HomeActivity;
import net.lanrerio.enumeration.OnecardErrorEnum;

import org.xml.sax.SAXException;

/**
 * Providing common functionality to all network calls<br>
 */
public abstract class CommonAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Shared by every task and every caller of the static showAlert, so a new message replaces the
	 * text of the toast already created instead of making another one.
	 */
	private static Toast toast;

	protected String url;
	protected boolean isSecured;
	protected boolean isLoginActivity;
	protected Map<String, String> requestParams;
	protected Activity activity;
	protected boolean showProgressDialog;
	protected Intent loginIntent;

	/**
	 * Filled only when the reply parses with no error code; null otherwise.
	 */
	private List<Map<String, String>> tags;
	protected String tagToExtract;
	private boolean isPost = false;
	private ProgressDialog progressDialog;
	private OnecardErrorEnum error;
	protected boolean dontHandleLogin;
	/**
	 * Set by the handler when a network or parse failure was reported; it blocks the callback and
	 * sends the user back to the home screen.
	 */
	private boolean integrationFailed;
	protected boolean dontParseOutput;

	public CommonAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract,
			Map<String, String> requestParams, Intent loginIntent, boolean dontHandleLogin,boolean dontParseOutput) {
		this.activity = activity;
		this.url = url;
		this.isSecured = true;
		this.tagToExtract = tagToExtract;
		this.requestParams = requestParams;
		this.loginIntent = loginIntent;
		this.showProgressDialog = showProgressDialog;
		this.isLoginActivity = isLoginActivity;
		this.dontHandleLogin = dontHandleLogin;
		this.dontParseOutput = dontParseOutput;
		this.isPost = true;
	}

	public CommonAsyncTask(Activity activity, String url, boolean isLoginActivity, boolean showProgressDialog, String tagToExtract,
			Map<String, String> requestParams, Intent loginIntent) {
		this(activity, url, isLoginActivity, showProgressDialog, tagToExtract, requestParams, loginIntent, false, false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showProgressDialog) {
			// Indeterminate and cancellable; cancelling finishes the activity and cancels the task
			// with interruption.
			this.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, true);
			this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
					cancel(true);
				}
			});
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Without a login the request is not sent; the login screen is launched instead and the
		// not-logged-in error is recorded.
		if (!isLoginActivity && !OnecardApplication.IS_LOGGEDIN && loginIntent != null) {
			this.error = OnecardErrorEnum.SECURITY_USER_NOT_LOGGEDIN;
			activity.startActivityForResult(loginIntent, 0);
		}

		else {
			String xml = null;
			try {
				if (isPost)
					xml = HTTPUtils.executeHttpPostRequest(url, requestParams, isSecured, activity);
				else
					xml = HTTPUtils.executeHttpRequest(url, requestParams, isSecured, activity);
			}
			catch (URISyntaxException | ExecutionException | InterruptedException e) {
				// Failures are reported through the handler, which shows the string resource
				// passed as the message code and marks the integration as failed.
				handler.sendEmptyMessage(R.string.miscellaneous_error_unknown);
				error = OnecardErrorEnum.MISCELLANEOUS_UNKNOWN_ERROR;
			}
			catch (IOException e) {
				handler.sendEmptyMessage(R.string.miscellaneous_error_connection);
				Log.d("onecard-connection", e.getMessage());
			}
			if (xml != null && !dontParseOutput) {
				try {
					OnecardErrorEnum responseError = XMLUtils.getOnecardErrorCode(xml);
					if (responseError != null) {
						// A not-logged-in reply triggers the login screen instead of being stored,
						// so error stays as it was and tags stay null.
						if (!dontHandleLogin && isSecured && OnecardErrorEnum.SECURITY_USER_NOT_LOGGEDIN == responseError) {
							activity.startActivityForResult(loginIntent, 0);
						}
						else
							error = responseError;

					}
					else if (xml.contains("An Error Has Occurred")) {
						error = OnecardErrorEnum.MISCELLANEOUS_UNKNOWN_ERROR;
					}
					// No errors
					else
						tags = XMLUtils.extractTagsFromXML(xml, tagToExtract);
				}

				catch (ParserConfigurationException e) {
					handler.sendEmptyMessage(R.string.miscellaneous_error_unknown);
					Log.d("onecard-connection", e.getMessage());
				}

				catch (SAXException e) {
					handler.sendEmptyMessage(R.string.miscellaneous_error_unknown);
					Log.d("onecard-connection", e.getMessage());
				}

				catch (IOException e) {
					handler.sendEmptyMessage(R.string.miscellaneous_error_unknown);
					Log.d("onecard-connection", e.getMessage());
				}
			}
			else if (url.equals("logout.html")) {
				OnecardApplication.IS_LOGGEDIN = false;
				error = OnecardErrorEnum.SECURITY_USER_NOT_LOGGEDIN;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Example: a logout call leaves error as not-logged-in, so with isSecured true and
		// dontHandleLogin false this test fails and the next branch still runs the callback.
		if (!integrationFailed && (!isSecured || error != OnecardErrorEnum.SECURITY_USER_NOT_LOGGEDIN || dontHandleLogin)) {
			doAfterRequestResult();
		}
		else if (url.equals("logout.html")) {
			doAfterRequestResult();
		}
		if (showProgressDialog)
			progressDialog.dismiss();

		if (integrationFailed) {
			if (!(activity instanceof HomeActivity)) {
				Intent homeIntent = new Intent(activity, HomeActivity.class);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(homeIntent);
			}
		}
	}

	protected abstract void doAfterRequestResult();

	public Map<String, String> getFirstTag() {
		// Null both when nothing was extracted and when the extracted list is empty.
		return tags != null && !tags.isEmpty() ? tags.get(0) : null;
	}

	public List<Map<String, String>> getTags() {
		return tags;
	}

	public static void showAlert(String msg, Context context) {
		if (toast == null)
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setText(msg);
		toast.show();
	}

	public static void showAlert(int msgRid, Context context) {
		String msg = context.getString(msgRid);
		showAlert(msg, context);
	}

	protected void showAlert(String msg) {
		showAlert(msg, activity);
	}

	protected void showAlert(int msgRid) {
		showAlert(msgRid, activity);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showAlert(msg.what, activity);
			integrationFailed = true;
		}
	};

	public OnecardErrorEnum getError() {
		return error;
	}

}
