/*
 * Checks how screens react to failed requests: an unreachable server gives an unknown-error toast
 * and a return to HomeActivity, and a session the server does not hold opens LoginActivity.
 */
package net.lanrerio.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.customer.LoginActivity;
import net.lanrerio.activity.customer.ProfileActivity;
import net.lanrerio.activity.mall.CategoryActivity;
import net.lanrerio.activity.others.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommonAsyncTaskTest extends AppTestBase {

	@Test
	public void unreachableServerIsToldAndLeadsHome() throws Exception {
		// Stopped before the screen starts, so its first request cannot connect.
		server.stop();
		CategoryActivity mall = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		// peek leaves the intent queued for the getNext call below.
		waitUntil(() -> shadowOf(mall).peekNextStartedActivity() != null);
		assertEquals(mall.getString(R.string.miscellaneous_error_unknown), ShadowToast.getTextOfLatestToast());
		Intent home = shadowOf(mall).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Equality means CLEAR_TOP is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void sessionTheServerDoesNotKnowOpensLogin() throws Exception {
		// Marks the app logged in with no login made, so the server holds no session for the
		// profile's request.
		OnecardApplication.IS_LOGGEDIN = true;
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

}
