// Stand-in for the unserved Crashlytics SDK's com.crashlytics.android.Crashlytics: a Fabric kit whose user
// details, log lines and caught exceptions go to the device log (tag "Crashlytics"); nothing is sent
// anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static String userEmail = "";
    private static String userName = "";
    private static String userIdentifier = "";

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal for user '" + userIdentifier + "' (" + userName + ", " + userEmail + ")", throwable);
    }
}
