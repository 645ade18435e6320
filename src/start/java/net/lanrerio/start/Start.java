/*
 * Runs one Robolectric test from a plain main method: the Host test starts the local
 * OnecardServer, points the app's URLs at it, launches whatever activity the manifest names as
 * launcher, and waits for the news view to appear. It then lays the window out at 480 by 800,
 * draws it into a bitmap and saves that as a PNG; the exit code is 0 only when the test passed.
 */
package net.lanrerio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.server.OnecardServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: Robolectric creates OnecardApplication and the manifest's
 * launcher activity, against the server stand-in on this machine; prints what the home screen
 * shows and writes a picture of it to target/home.png.
 */
public class Start {

	public static void main(String[] args) {
		// JUnitCore runs the nested class, so the Robolectric runner, not this bare main thread,
		// sets up the Android environment.
		Result result = new JUnitCore().run(Host.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics mode makes Canvas drawing produce real pixels, which the picture written
	 * below needs.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {

		@Test
		public void start() throws Exception {
			OnecardServer server = OnecardServer.start();
			// Set before the activity is built, so its first request already goes to the local
			// server.
			OnecardApplication.TEST_MODE = true;
			OnecardApplication.ONECARD_TEST_URL = server.url();
			OnecardApplication.ONECARD_URL = server.url();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Resolving the class from the launch intent keeps this working whichever activity the
			// manifest marks as launcher.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity home = Robolectric.buildActivity(launcher, launch).setup().visible().get();
			TextView news = (TextView) home.findViewById(R.id.news);
			// Up to 1500 rounds of 10 ms, about 15 seconds plus idle time; idling the main looper
			// delivers results posted by background requests. If the view never shows, the loop
			// just ends and the current text is printed.
			for (int i = 0; i < 1500 && news.getVisibility() != View.VISIBLE; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			System.out.println("Home screen news: " + news.getText());
			View screen = home.getWindow().getDecorView();
			// EXACTLY specs force a 480 by 800 layout whatever size the views ask for, matching
			// the bitmap below.
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/home.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to target/home.png");
			server.stop();
		}
	}

}
