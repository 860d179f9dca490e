// Stand-in for play-services-analytics' Tracker: writes every hit it is sent (with the screen name set at
// the time under "&cd") to the device log (tag "GAv4"); nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null && !hit.containsKey("&cd")) hit.put("&cd", screenName);
        Log.d("GAv4", "tracker " + configResId + " hit " + hit);
    }
}
