/*
 * Checks that the home screen shows the header of the server's newest news item once it loads, and
 * that tapping it opens that item's page in a browser through ACTION_VIEW.
 */
package net.lanrerio.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.lanrerio.AppTestBase;
import net.lanrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void showsServersNewsAndOpensItInBrowser() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final TextView news = (TextView) home.findViewById(R.id.news);
		// The news view turning VISIBLE marks the server's reply as shown.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return news.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(server.newestNews().get("header"), news.getText().toString());

		news.performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The link starts with the server address, callerType=1 and the newest item's id; further
		// parameters may follow.
		assertTrue(browser.getDataString().startsWith(server.url() + "/customer/customerNews.html?callerType=1&newsId="
				+ server.newestNews().get("id")));
	}

}
