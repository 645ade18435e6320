package net.lanrerio.activity.others;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.Locale;

import net.lanrerio.OnecardApplication;

/**
 * Activity that is responsible to the language change.
 */
public class ChangeLanguageActivity extends Activity {
    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     * @param savedInstanceState
     *            The state of the activity that we want to save.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toggled value is stored globally first, so every later step here uses the new
        // language rather than the old one.
        OnecardApplication.APP_LANGUAGE = OnecardApplication.toggleLanguage();
        SharedPreferences languagePreferences;
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale must be lowercase, because getCode() may return an upper-case code.
        conf.locale = new Locale(OnecardApplication.APP_LANGUAGE.getCode()
                .toLowerCase());
        languagePreferences = getSharedPreferences(
                OnecardApplication.LANGUAGE_SHARED_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = languagePreferences.edit();
        editor.putString(OnecardApplication.LANGUAGE_SHARED_PREFERENCES_KEY,
                OnecardApplication.APP_LANGUAGE.getCode());
        // commit() writes synchronously, so the saved choice is already on disk when HomeActivity
        // starts.
        editor.commit();

        // The new locale only reaches resources once this call runs, so strings loaded afterwards
        // come out in the new language.
        res.updateConfiguration(conf, dm);
        // MoreActivity reloads itself only when it sees RESULT_OK.
        setResult(Activity.RESULT_OK);
        Intent intent = new Intent(this, HomeActivity.class);
        // setting flags to clear all the activities above the home activity in
        // the activities stack.
        // (don't reload them, just destroy)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}
