package net.lanrerio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.util.concurrent.Callable;

import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.server.OnecardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts a fresh server stand-in for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected OnecardServer server;

	@Before
	public void startServer() {
		server = OnecardServer.start();
		OnecardApplication.TEST_MODE = true;
		OnecardApplication.ONECARD_TEST_URL = server.url();
		OnecardApplication.ONECARD_URL = server.url();
		// Reset so every test starts logged out.
		OnecardApplication.IS_LOGGEDIN = false;
		// Gives the device id a known value.
		setDevice("device-1");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void setDevice(String androidId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/** Runs the main looper until the condition holds: the server's replies arrive on background threads. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fails after 15 s; the condition is checked before each idle.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits until every request queued so far has ended and its result has been handled. */
	protected void finishRequests() throws Exception {
		// An array, because the lambda may only capture effectively final locals.
		boolean[] done = {false};
		// The serial executor runs tasks one by one, so the marker runs after every AsyncTask
		// queued before it through execute().
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitUntil(() -> done[0]);
		// A last idle delivers the result the final task posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the device to landscape while the screen is shown. */
	protected void turn(ActivityController<?> screen) {
		Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The controller recreates the activity unless it handles the change itself.
		screen.configurationChange(landscape);
	}

	/** Builds the activity the given one started last. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		// Setup takes the activity through create to resume with the captured intent.
		return Robolectric.buildActivity((Class<? extends Activity>) className(intent), intent).setup().get();
	}

	private Class<?> className(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen, as a customer does. */
	protected void login(String username, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, username);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_submit).performClick();
		// A login that never finishes fails after 15 s.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

}
