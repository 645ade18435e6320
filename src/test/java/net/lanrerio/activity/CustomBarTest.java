/*
 * Checks the shared action bar from one screen: its title text, the first screen name sent to the
 * tracker, and that each of the five bar buttons starts the expected activity. The tap helper
 * clicks a button and compares the class of the next started intent.
 */
package net.lanrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.customer.ProfileActivity;
import net.lanrerio.activity.mall.CategoryActivity;
import net.lanrerio.activity.others.HomeActivity;
import net.lanrerio.activity.others.MoreActivity;
import net.lanrerio.activity.recharge.RechargeListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomBarTest extends AppTestBase {

	private Intent tap(Activity screen, int button, Class<?> opened) {
		screen.findViewById(button).performClick();
		// getNextStartedActivity removes the intent from the queue, so each tap checks only the
		// activity its own click started.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(opened.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void barShowsTheTitleOpensTheFiveSectionsAndTheScreenViewIsSent() {
		RechargeListActivity screen = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
		assertEquals(screen.getString(R.string.title_recharge), ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals("Recharge list screen", ((OnecardApplication) screen.getApplication()).getDefaultTracker().sentScreenNames.get(0));

		// Home is the only button whose flags are checked: they must equal
		// FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tap(screen, R.id.actionbar_home, HomeActivity.class).getFlags());
		tap(screen, R.id.actionbar_mall, CategoryActivity.class);
		tap(screen, R.id.actionbar_others, MoreActivity.class);
		tap(screen, R.id.actionbar_profile, ProfileActivity.class);
		// Tapping recharge while on the recharge list still starts a new recharge list.
		tap(screen, R.id.actionbar_recharge, RechargeListActivity.class);
	}
}
