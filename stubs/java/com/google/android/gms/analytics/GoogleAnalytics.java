// Stand-in for play-services-analytics' GoogleAnalytics (the served 16/17 artifacts need unserved impl
// parts): hands out Trackers that keep their hits locally; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** A new tracker for the tracker configuration resource configResId (an XML resource). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
