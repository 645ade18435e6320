// A plain stand-in for Google Play services' GoogleAnalytics, called members only.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * The config resource is ignored here, while Play services reads the tracker's settings from
     * it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
