/*
 * Keeps process-wide state in static fields: the server URL, the chosen UI language, the login
 * flag and a count of started activities. On creation it switches to the test URL when test mode
 * is on, then loads the saved language and applies it to the resources. Activities report their
 * start and stop here, and a start made while none are counted logs the user out once the saved
 * login time is past the timeout.
 */
package net.lanrerio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import net.lanrerio.enumeration.LanguageEnum;

public class OnecardApplication extends Application {

    /**
     * Read only in onCreate; when true, ONECARD_URL is overwritten with ONECARD_TEST_URL for the
     * rest of the process.
     */
    public static boolean TEST_MODE = false;
	public static String ONECARD_TEST_URL = "https://www.ocstaging.net";
	public static String ONECARD_URL = "https://www.netader.com";
	public static LanguageEnum APP_LANGUAGE = LanguageEnum.ARABIC;
	public static boolean IS_LOGGEDIN = false;
    public static final String LOGIN_SHARED_PREF="loginSharedPrefs";
    public static final String LOGIN_LAST_TIME_SHARED_PREF_KEY="loginLastLogin";
    public static final String LOGIN_PRESSED_LAST_TIME_SHARED_PREF_KEY="loginPressedLas";
    public static final String LOGIN_FULLNAME_KEY="loginFullNameKey";
    public static final String LOGIN_USER_NAME_KEY="loginUserNameKey";
    public static final String IS_SUB_RESELLER="isSubReseller";

    public static final String LOGIN_PASSWORD_KEY="loginpasswordKey";
    public static final String IS_TEST_KEY="isTestKey";

    /**
     * Session length used by activityStarted; 60 minutes becomes 3,600,000 ms added to the saved
     * login time.
     */
    public static int localTimeOutIntervalInMinutes=60;
	public final static int INTEGRATED_TRANSACTION_VERSION = 8;
	
	/**
	 * Raised by activityStarted and lowered by activityStopped; zero means no activity is
	 * currently started.
	 */
	private static int sActiveActivities = 0;
    public static String LANGUAGE_SHARED_PREFERENCES="language";
    public static String LANGUAGE_SHARED_PREFERENCES_KEY="APP_LANGUAGE";
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(TEST_MODE)
			ONECARD_URL = ONECARD_TEST_URL;
        SharedPreferences sharedPref = this.getSharedPreferences(LANGUAGE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to the code of the current APP_LANGUAGE, Arabic unless changed, when no
        // language has been saved.
        APP_LANGUAGE = LanguageEnum.fromCode(sharedPref.getString(LANGUAGE_SHARED_PREFERENCES_KEY,APP_LANGUAGE.getCode()));
        forceLanguageReset();

	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the app language again after every configuration change, so the chosen language
        // stays in force.
        forceLanguageReset();
    }

    private void forceLanguageReset(){
        Configuration conf = getBaseContext().getResources().getConfiguration();
        final Locale locale = new Locale(APP_LANGUAGE.getCode());
        // Sets both the JVM default locale and the base context's resource configuration, so
        // resource lookups and locale-based formatting both follow APP_LANGUAGE.
        Locale.setDefault(locale);
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }

	public static LanguageEnum toggleLanguage(){
		// Only returns the opposite language; APP_LANGUAGE itself is not changed here.
		return APP_LANGUAGE == LanguageEnum.ARABIC?LanguageEnum.ENGLISH:LanguageEnum.ARABIC;
	}
	
	public static void logout(){
		IS_LOGGEDIN = false;
	}
    public static void activityStarted(Context ctx) {
        // The timeout check runs only when no activity was counted, so moving between running
        // screens never triggers it.
        if (sActiveActivities == 0) {
            SharedPreferences sharedPref = ctx.getSharedPreferences(
                    LOGIN_SHARED_PREF, Context.MODE_PRIVATE);
            long lastLoginTime=sharedPref.getLong(LOGIN_LAST_TIME_SHARED_PREF_KEY, 0);
            // Example: login saved at T with a 60-minute timeout, so a start after T + 3,600,000
            // ms logs out; with no saved time the default 0 makes any start expire the session.
            if(System.currentTimeMillis() > ((localTimeOutIntervalInMinutes * 60 * 1000 + lastLoginTime)))
                logout();
        }
        sActiveActivities++;
    }

    public static void activityStopped() {
        sActiveActivities--;
        if (sActiveActivities == 0) {

        }

    }

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized, so concurrent first callers share one Tracker built from
        // R.xml.global_tracker instead of each creating one.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

}
