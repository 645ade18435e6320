/*
 * Toggles the app language from the More screen and checks titles in Arabic and English. The
 * chosen language must survive an application restart under an Arabic device locale and apply to
 * other screens. toggle runs the round trip through ChangeLanguageActivity, and in reads strings
 * from a context set to one locale, so no translation is hard-coded. The static APP_LANGUAGE and
 * the default locale are shared across tests, so restoreLanguage resets both after each.
 */
package net.lanrerio.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import java.util.Locale;

import net.lanrerio.AppTestBase;
import net.lanrerio.OnecardApplication;
import net.lanrerio.R;
import net.lanrerio.activity.support.SupportMainActivity;
import net.lanrerio.enumeration.LanguageEnum;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LanguageTest extends AppTestBase {

	/**
	 * Captured when the test instance is created, before any switch changes the default.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLanguage() {
		OnecardApplication.APP_LANGUAGE = LanguageEnum.ARABIC;
		Locale.setDefault(locale);
	}

	@Test
	public void moreSecondRowSwitchesLanguageKeptForTheNextStart() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(in("ar", R.string.title_others), title(more));
		// Without this check the switches below would prove nothing if both locales had the same
		// title.
		assertNotEquals(in("ar", R.string.title_others), in("en", R.string.title_others));

		more = toggle(more);
		assertEquals(LanguageEnum.ENGLISH, OnecardApplication.APP_LANGUAGE);
		assertEquals(in("en", R.string.title_others), title(more));

		// Setting the static to Arabic and the qualifiers to ar, then running onCreate again,
		// shows that the stored English choice wins over both.
		OnecardApplication.APP_LANGUAGE = LanguageEnum.ARABIC;
		RuntimeEnvironment.setQualifiers("ar");
		((OnecardApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(LanguageEnum.ENGLISH, OnecardApplication.APP_LANGUAGE);
		SupportMainActivity support = Robolectric.buildActivity(SupportMainActivity.class).setup().get();
		assertEquals(in("en", R.string.b_support_main_add), ((TextView) support.findViewById(R.id.support_main_add)).getText().toString());

		more = toggle(more);
		assertEquals(LanguageEnum.ARABIC, OnecardApplication.APP_LANGUAGE);
		assertEquals(in("ar", R.string.title_others), title(more));
	}

	/** Taps the language row and hands its result back to the More screen, which restarts itself. */
	private MoreActivity toggle(MoreActivity more) {
		// Row 1 of the More list is the language row.
		more.getListView().performItemClick(null, 1, 1);
		Intent change = shadowOf(more).getNextStartedActivity();
		Activity changer = Robolectric.buildActivity(ChangeLanguageActivity.class, change).setup().get();
		// The changer must start HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(changer).getNextStartedActivity().getComponent().getClassName());
		// Only the result code is handed back, with no result intent.
		shadowOf(more).receiveResult(change, shadowOf(changer).getResultCode(), null);
		return (MoreActivity) next(more);
	}

	private String title(Activity a) {
		return ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString();
	}

	private String in(String language, int id) {
		Configuration conf = new Configuration();
		conf.setLocale(new Locale(language));
		Context c = RuntimeEnvironment.getApplication().createConfigurationContext(conf);
		return c.getString(id);
	}

}
