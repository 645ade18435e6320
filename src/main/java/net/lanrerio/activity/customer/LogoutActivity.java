/*
 * Ends the session: it requests the logout page without parsing the reply, then returns to
 * HomeActivity and finishes, whatever the request's outcome.
 */
package net.lanrerio.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import net.lanrerio.activity.others.HomeActivity;
import net.lanrerio.utils.CommonAsyncTask;

public class LogoutActivity extends Activity {

	private static final String URL = "logout.html";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flags in order: not a login screen, show progress, then dontHandleLogin false and
		// dontParseOutput true.
		new LogoutAsyncTask(this,URL,false,true,null,null,null,false,true).execute(null,null,null);
	}

	
	private class LogoutAsyncTask extends CommonAsyncTask{
		
		public LogoutAsyncTask(Activity caller, String requestUrl, boolean isLoginActivity, boolean showProgress, String xmlTagSelector,  Map<String, String> params, Intent requestCallerIntent, boolean dontHandleLogin, boolean dontParseOutput) {
			super(caller, requestUrl, isLoginActivity, showProgress, xmlTagSelector, params, requestCallerIntent,dontHandleLogin, dontParseOutput);
		}

		@Override
		protected void doAfterRequestResult() {
			Intent intent = new Intent(LogoutActivity.this, HomeActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought
			// forward and the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			LogoutActivity.this.finish();
		}
	}

}
