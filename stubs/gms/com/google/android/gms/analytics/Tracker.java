// A plain stand-in for Google Play services' analytics Tracker, called members only: it sends
// nothing, it keeps in memory the screen name each hit was sent under.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** The screen name of each hit sent, in order. */
    public final List<String> sentScreenNames = new ArrayList<>();

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only the screen name set on the tracker is recorded. The hit's own fields are ignored, while
     * Play services sends them merged with the tracker's.
     */
    public void send(Map<String, String> hit) {
        sentScreenNames.add(screenName);
    }
}
