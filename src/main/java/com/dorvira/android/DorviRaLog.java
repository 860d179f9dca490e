/*
 * Static logging front end that routes messages to android.util.Log when the engine's configured
 * level and area mask allow them. Levels are single bits, but they are compared numerically with
 * logLevel(), so they work as a threshold. Every call goes through engine(), which means logging
 * throws before createEngine has run.
 */
package com.dorvira.android;

import android.util.Log;

public class DorviRaLog {

    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_WARNING = LOG_LEVEL_ERROR << 1;
    public static final int LOG_LEVEL_INFO = LOG_LEVEL_WARNING << 1;
    public static final int LOG_LEVEL_VERBOSE = LOG_LEVEL_INFO << 1;

    /**
     * Count of the four level constants above.
     */
    public static final int LOG_LEVELS = 4;

    public static void e(final int module, final String text) {
        e(module, DorviRaEngine.DORVIRA_SDK_TAG, text);
    }

    public static void i(final int module, final String text) {
        i(module, DorviRaEngine.DORVIRA_SDK_TAG, text);
    }

    public static void w(final int module, final String text) {
        w(module, DorviRaEngine.DORVIRA_SDK_TAG, text);
    }

    public static void v(final int module, final String text) {
        v(module, DorviRaEngine.DORVIRA_SDK_TAG, text);
    }

    public static void e(final int module, final String className, final String text) {
        log(module, LOG_LEVEL_ERROR, className, text);
    }

    public static void i(final int module, final String className, final String text) {
        log(module, LOG_LEVEL_INFO, className, text);
    }

    public static void w(final int module, final String className, final String text) {
        log(module, LOG_LEVEL_WARNING, className, text);
    }

    public static void v(final int module, final String className, final String text) {
        log(module, LOG_LEVEL_VERBOSE, className, text);
    }

    private static void log(final int module, final int level, final String className, final String text) {

        // With logLevel() set to 4 (INFO), error (1), warning (2) and info (4) pass and verbose
        // (8) is dropped.
        if (DorviRaEngine.engine().logLevel() >= level) {

            // Errors skip the area check, so an error is printed whenever it passes the level
            // test.
            if (level == LOG_LEVEL_ERROR) {
                Log.e(className, text);
            } else if ((DorviRaEngine.engine().logAreas() & module) != 0x0) {

                // The Android priority depends only on the area, not on the requested level. A
                // module value with more than one bit set matches no case and falls to the info
                // default.
                switch (module) {

                    case DorviRaEngine.LOG_MEDIA:
                        Log.w(className, text);
                        break;

                    case DorviRaEngine.LOG_IO:
                        Log.d(className, text);
                        break;

                    case DorviRaEngine.LOG_FSM:
                        Log.i(className, text);
                        break;

                    default:
                        Log.i(className, text);
                        break;
                }
            }
        }
    }
}
